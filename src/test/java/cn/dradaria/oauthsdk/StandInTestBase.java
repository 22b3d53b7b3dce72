/*
 * Before each test, starts a fresh server and screen and points the SDK at the server; after it,
 * undoes NetConfig's global changes and stops the server. Subclasses only call manager methods and
 * check app.
 */
package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.api.NetConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import example.Example;
import oauthserver.OAuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calling app's side of the tests: the OAuth server stand-in, which knows the client "demo"
 * and one user, the SDK pointed at it, and the app's screen and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    static final String REDIRECT = "https://demo.app/cb";
    OAuthServer server;
    Example.AppActivity activity;
    /**
     * Built when the instance is created, before start runs; JUnit creates a new instance for
     * every test, so manager and app are never shared between tests.
     */
    final OAuthManager manager = manager("demo", REDIRECT);
    final Example.App app = new Example.App();

    @Before
    public void start() throws Exception {
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("openId", "42");
        profile.put("nickname", "Ann");
        profile.put("avatar", "http://a/1.png");
        profile.put("email", "ann@x.cn");
        profile.put("mobile", "13800000000");
        // The server knows one client, "demo" with REDIRECT, and one user with these profile
        // values.
        server = new OAuthServer(Collections.singletonMap("demo", REDIRECT), profile);
        NetConfig.setURLDomain(server.url());
        // Created after the domain is set, so anything the screen sends already goes to this
        // server.
        activity = Robolectric.buildActivity(Example.AppActivity.class).setup().get();
    }

    @After
    public void stop() {
        NetConfig.setURLDomain(null);
        // Also resets the environment to RELEASE in case a test changed it, since NetConfig is
        // static and outlives the test.
        NetConfig.setEnvironment(NetConfig.Environment.RELEASE);
        server.stop();
    }

    static OAuthManager manager(String clientId, String redirectUri) {
        // Every test's manager asks for scope "basic" and state "s1", the state that assertCode
        // expects back.
        return new OAuthManager(new OAuthInfo.Builder().setClientId(clientId)
                .setRedirectUri(redirectUri).setScope("basic").setState("s1").build());
    }
}
