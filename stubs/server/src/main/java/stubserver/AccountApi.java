/* Part of the server replacement (stand-in): the requests of 002_soldenor: login, sessions, SMS codes, settings, my info, categories. */
package stubserver;

final class AccountApi {
    private AccountApi() {}

    static void register(StubServer s) {
    }
}
