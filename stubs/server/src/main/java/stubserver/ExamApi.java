/* Part of the server replacement (stand-in): the requests of 002_soldenor: exams, exercises, surveys. */
package stubserver;

final class ExamApi {
    private ExamApi() {}

    static void register(StubServer s) {
    }
}
