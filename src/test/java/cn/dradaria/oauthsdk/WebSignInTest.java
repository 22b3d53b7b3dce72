/*
 * Tests the manager's web sign-in on a Robolectric activity. Each call either starts
 * WebOAuthActivity or reports an error at once. Example.device is then called on the App before
 * its token or error is read. Checks include what a grant yields, how errors and the back key
 * arrive, and which domain the authorize page loads.
 */
package cn.dradaria.oauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.ui.WebUtil;

import example.Example;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebSignInTest extends StandInTestBase {

    @Test
    public void implicitTokenComesFromTheRedirectFragment() {
        manager.webOAuthImplicitToken(app, activity);
        Example.device(app, false);
        // OAuthServer.random formats a 128-bit number with %032x, zero-padded, so a token is
        // always exactly 32 hex digits. 3600 is the expires_in that authorize writes into the
        // fragment.
        assertEquals(32, app.token.getAccessToken().length());
        assertEquals("3600", app.token.getExpireIn());
        assertEquals("basic", app.token.getScope());
        assertEquals("s1", app.token.getState());
    }

    @Test
    public void authorizationCodeComesFromTheRedirectQuery() {
        manager.webOAuthorizationCode(app, activity);
        Example.device(app, false);
        // The code grant redirects with only code and state in the query, so no access token is
        // set.
        assertEquals(32, app.token.getCode().length());
        assertEquals("s1", app.token.getState());
        assertNull(app.token.getAccessToken());
    }

    @Test
    public void errorRedirectsReachOnErrorWithTypeAndState() {
        // With an unknown client id, authorize redirects with error 3000, and the state still
        // comes back with it.
        manager("unknown", REDIRECT).webOAuthImplicitToken(app, activity);
        Example.device(app, false);
        assertEquals("3000 s1", app.error.getErrorType() + " " + app.error.getState());

        Example.App codeApp = new Example.App();
        // A known client with a redirect uri other than its registered one gets 3008.
        manager("demo", "https://other.app/cb").webOAuthorizationCode(codeApp, activity);
        Example.device(codeApp, false);
        assertEquals("3008 s1", codeApp.error.getErrorType() + " " + codeApp.error.getState());
        // Holds only if arrived has exactly one entry: get(0) throws on an empty list, and a
        // longer list prints more. So the error must be reported once.
        assertEquals("[" + codeApp.arrived.get(0) + "]", codeApp.arrived.toString());

        Example.App deniedApp = new Example.App();
        manager.webOAuthImplicitToken(deniedApp, activity);
        // Builds the WebOAuthActivity from the intent the manager started. It then hands the
        // page's WebViewClient a redirect whose fragment carries access_denied, as after a user
        // refuses.
        Activity web = Robolectric.buildActivity(WebOAuthActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = Example.webView(web);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                REDIRECT + "#error=access_denied&state=s1");
        // Runs the work posted to the main looper, so the callback and finish have happened before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("access_denied s1",
                deniedApp.error.getErrorType() + " " + deniedApp.error.getState());
        assertTrue(web.isFinishing());
    }

    @Test
    public void backKeyOnTheAuthorizePageCancels() {
        manager.webOAuthImplicitToken(app, activity);
        // With true, the test expects 3010 login_cancel instead of a token.
        Example.device(app, true);
        assertEquals("3010 login_cancel",
                app.error.getErrorType() + " " + app.error.getErrorDescription());
    }

    @Test
    public void offlineReportsNetworkErrorAndOpensNothing() {
        // With no active network, the test expects network_error at once, with no Example.device
        // call, and no activity started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        manager.webOAuthorizationCode(app, activity);
        assertEquals("network_error", app.error.getErrorType());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyClientIdOrRedirectUriThrows() {
        // This local manager shadows the inherited field. Both an empty client id and an empty
        // redirect uri must throw before any activity starts, which the check after the loop
        // confirms.
        for (OAuthManager manager : new OAuthManager[] {manager("", REDIRECT), manager("demo", "")}) {
            try {
                manager.webOAuthImplicitToken(app, activity);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void environmentPicksTheDomainOfTheWebPage() {
        // The test expects that with no domain set, the TEST environment decides the domain of the
        // authorize URL the page loads.
        NetConfig.setURLDomain(null);
        NetConfig.setEnvironment(NetConfig.Environment.TEST);
        manager.webOAuthImplicitToken(app, activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebOAuthActivity.class, started).setup().get();
        String url = shadowOf(Example.webView(web)).getLastLoadedUrl();
        // Passing url as the message shows the loaded address when the check fails.
        assertTrue(url, url.startsWith(NetConfig.URL_DOMAIN_TEST + "/oauth2/authorize?"));
    }

    @Test
    public void oauthInfoEncodeEncodesClientIdAndRedirectUriInPlace() {
        OAuthInfo info = new OAuthInfo.Builder().setClientId("a b")
                .setRedirectUri("https://x.app/cb?y=1").build();
        // Changes the fields of info itself. Form encoding turns the space into + and each
        // reserved character of the uri into a %XX escape.
        WebUtil.oauthInfoEncode(info);
        assertEquals("a+b", info.getClientId());
        assertEquals("https%3A%2F%2Fx.app%2Fcb%3Fy%3D1", info.getRedirectUri());
    }
}
