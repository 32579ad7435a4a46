/* Part of the server replacement (stand-in): the requests of 002_soldenor: courses, news, comments, search, contacts. */
package stubserver;

final class CourseApi {
    private CourseApi() {}

    static void register(StubServer s) {
    }
}
