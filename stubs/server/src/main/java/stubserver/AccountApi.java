/* Part of the server replacement (stand-in): the requests of 002_soldenor: login, sessions, SMS codes, settings, my info, categories. */
package stubserver;

import org.json.JSONObject;

final class AccountApi {
    private AccountApi() {}

    static void register(StubServer s) {
        // user, password -> sid; a wrong password or an unknown user gives EUserOrPassError (-10)
        s.route("/api/login", r -> {
            JSONObject u = StubServer.findUser(r.param("user"));
            if (u == null || !u.getString("password").equals(r.param("password"))) {
                r.json(-10);
                return;
            }
            r.json(0, new JSONObject().put("sid", s.openSession(u)));
        });
    }
}
