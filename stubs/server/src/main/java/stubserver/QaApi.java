/* Part of the server replacement (stand-in): the requests of 002_soldenor: questions and answers. */
package stubserver;

final class QaApi {
    private QaApi() {}

    static void register(StubServer s) {
    }
}
