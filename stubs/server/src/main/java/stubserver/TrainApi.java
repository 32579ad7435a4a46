/* Part of the server replacement (stand-in): the requests of 002_soldenor: trainings, sign-in, social. */
package stubserver;

final class TrainApi {
    private TrainApi() {}

    static void register(StubServer s) {
    }
}
