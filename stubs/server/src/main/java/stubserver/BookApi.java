/* Part of the server replacement (stand-in): the requests of 001_com. */
package stubserver;

final class BookApi {
    private BookApi() {}

    static void register(StubServer s) {
    }
}
