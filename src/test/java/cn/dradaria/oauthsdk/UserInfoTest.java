/*
 * Tests the manager's open-info and user-info calls. Before each test, an implicit web sign-in
 * runs on its own Example.App, and the access token it yields is kept. Each test then calls the
 * manager with that token and calls Example.device on the App. Only after that does it read
 * app.user or app.error. The expected values match what OAuthServer's profile and checked answer.
 */
package cn.dradaria.oauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.dradaria.oauthsdk.api.NetConfig;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import example.Example;

import org.junit.Before;
import org.junit.Test;

public class UserInfoTest extends StandInTestBase {

    /**
     * Set by signIn before every test, so each test uses a token freshly issued by that sign-in.
     */
    private String accessToken;

    @Before
    public void signIn() {
        // A separate App takes the sign-in result, so app, which the tests assert on, holds only
        // the profile call's outcome.
        Example.App signIn = new Example.App();
        manager.webOAuthImplicitToken(signIn, activity);
        Example.device(signIn, false);
        accessToken = signIn.token.getAccessToken();
    }

    @Test
    public void openInfoGivesTheOpenProfile() {
        manager.getUserOpenInfo("demo", accessToken, app);
        Example.device(app, false);
        assertEquals("42 Ann http://a/1.png", app.user.getOpenId() + " "
                + app.user.getNickName() + " " + app.user.getAvatar());
        // Open info carries no email, so the field stays null.
        assertNull(app.user.getEmail());
    }

    @Test
    public void userInfoAddsEmailAndMobile() {
        manager.getUserInfo("demo", accessToken, app);
        Example.device(app, false);
        assertEquals("42 Ann ann@x.cn 13800000000", app.user.getOpenId() + " "
                + app.user.getNickName() + " " + app.user.getEmail() + " "
                + app.user.getMobile());
    }

    @Test
    public void serverErrorsReachOnErrorWithTheServersMessage() {
        // OAuthServer never issued this token, so checked answers 3006 with its message, and both
        // are expected unchanged on the error.
        manager.getUserOpenInfo("demo", "not-a-token", app);
        Example.device(app, false);
        assertEquals("3006 access_token无效或过期",
                app.error.getErrorType() + " " + app.error.getErrorDescription());

        // A fresh App, so the first call's error can't satisfy the second assertion; an unknown
        // client id gets 3000 from checked.
        Example.App other = new Example.App();
        manager.getUserInfo("unknown", accessToken, other);
        Example.device(other, false);
        assertEquals("3000", other.error.getErrorType());
    }

    @Test
    public void badRepliesGiveAnErrorNotACrash() throws Exception {
        // Port 0 lets the system pick a free loopback port. The handler answers 200 with an HTML
        // page instead of a JSON reply.
        HttpServer html = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        NetConfig.setURLDomain("http://" + html.getAddress().getAddress().getHostAddress()
                + ":" + html.getAddress().getPort());
        manager.getUserOpenInfo("demo", accessToken, app);
        Example.device(app, false);
        // Stopped before asserting, so a failing assertion leaves no server running; the port it
        // held then has nothing listening.
        html.stop(0);
        // A successful HTTP status with a body that isn't JSON is expected to give error type -2
        // rather than an exception.
        assertEquals("-2", app.error.getErrorType());

        // The server is gone: nothing answers on its port.
        Example.App dead = new Example.App();
        // NetConfig still names the stopped server's port, so the request can't connect; the
        // expected type is network_error, not -2.
        manager.getUserInfo("demo", accessToken, dead);
        Example.device(dead, false);
        assertEquals("network_error", dead.error.getErrorType());
    }

    @Test
    public void emptyArgumentsThrow() {
        // The cases are an empty client id, then a null access token. fail() throws
        // AssertionError, which the catch below doesn't take, so a call that returns normally
        // fails the test.
        String[][] cases = {{"", accessToken}, {"demo", null}};
        for (String[] args : cases) {
            try {
                manager.getUserOpenInfo(args[0], args[1], app);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
