/*
 * Checks which route OAuthManager takes for the accounts app's version, sign-in state and
 * GET_ACCOUNTS permission, as set by Example.phone, and that each route ends in the expected
 * callback. Each test builds the device, calls one manager entry point, and then either inspects
 * the started activity or lets Example.device drive the flow. The server, manager, screen and App
 * come from StandInTestBase.
 */
package cn.dradaria.oauthsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.dradaria.accounts.AccountIntroActivity;
import cn.dradaria.accounts.details.certification.CertificationActivity;
import cn.dradaria.accounts.service.NBService;
import cn.dradaria.binder.IBinderService;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;

import example.Example;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AccountsAppTest extends StandInTestBase {

    private void phone(int versionCode, boolean signedIn, boolean getAccounts) throws Exception {
        // Always uses the client "demo" and REDIRECT, the one client the base class's server
        // knows.
        Example.phone(versionCode, signedIn, getAccounts, "demo", REDIRECT);
    }

    private String startedActivity() {
        // Peeks rather than pops, so the intent stays queued for Example.device to launch
        // afterwards; null when nothing was started.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private void assertCode() {
        // A sign-in code is expected to be 32 characters long and to come back with the "s1" state
        // that StandInTestBase sets.
        assertEquals(32, app.token.getCode().length());
        assertEquals("s1", app.token.getState());
    }

    @Test
    public void withoutTheAppTheWebPageGivesTheCode() throws Exception {
        // Version 0 means not installed, so the SDK is expected to open its own WebOAuthActivity.
        phone(0, false, true);
        manager.ssOAuthCode(app, activity);
        assertEquals(WebOAuthActivity.class.getName(), startedActivity());
        Example.device(app, false);
        assertCode();
    }

    @Test
    public void signedOutTheAppsSignInScreenGivesTheCode() throws Exception {
        // At version 450, signed out, the accounts app's sign-in screen is expected instead of the
        // web page.
        phone(450, false, true);
        manager.ssOAuthCode(app, activity);
        assertEquals(AccountIntroActivity.class.getName(), startedActivity());
        Example.device(app, false);
        assertCode();
    }

    @Test
    public void signedInTheAppsServiceGivesTheCodeAndIsReleased() throws Exception {
        phone(520, true, true);
        manager.ssOAuthCode(app, activity);
        Example.device(app, false);
        assertCode();
        // Signed in at 520, the code comes from the bound service with no screen started, and
        // afterwards exactly one connection has been unbound.
        assertEquals(null, startedActivity());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getUnboundServiceConnections().size());
    }

    @Test
    public void certificationStartsTheAppsScreenForResult() throws Exception {
        phone(500, false, true);
        manager.jumptoCertificationActivity(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity)
                .getNextStartedActivityForResult();
        // The certification screen is expected to be started for a result with request code 10001.
        assertEquals(10001, started.requestCode);
        assertEquals(CertificationActivity.class.getName(),
                started.intent.getComponent().getClassName());
    }

    @Test
    public void webSynloginGivesTheSynUrl() throws Exception {
        phone(508, true, true);
        manager.appWebSynlogin("https://shop.demo.app/", app, activity);
        Example.device(app, false);
        // The first line is also the failure message; the expected URL is the web URL with an
        // access_token query parameter.
        assertTrue(app.arrived.get(0),
                app.arrived.get(0).startsWith("onSuccess syn_url=https://shop.demo.app/?access_token="));
    }

    @Test
    public void oldAppOrNoAccountPermissionTakesTheWebPage() throws Exception {
        phone(449, false, true);
        manager.ssOAuthCode(app, activity);
        assertEquals(WebOAuthActivity.class.getName(), startedActivity());

        // Clears the first start, so the next peek sees only what the second call starts.
        shadowOf(activity).clearNextStartedActivities();
        // 450 would show the sign-in screen, but with GET_ACCOUNTS denied the web page is expected
        // again, as it is at 449.
        phone(450, false, false);
        manager.ssOAuthCode(app, activity);
        assertEquals(WebOAuthActivity.class.getName(), startedActivity());
    }

    @Test
    public void leavingTheSignInScreenCancels() throws Exception {
        phone(450, false, true);
        manager.ssOAuthCode(app, activity);
        Example.device(app, true);
        // Pressing back on the sign-in screen is expected to give error 3010, "login_cancel".
        assertEquals("3010 login_cancel",
                app.error.getErrorType() + " " + app.error.getErrorDescription());
    }

    @Test
    public void serverErrorOnTheCodeReachesOnError() throws Exception {
        phone(520, true, true);
        AccountManager accounts = AccountManager.get(activity);
        Account account = accounts.getAccountsByType("com.ztemt")[0];
        // Replaces the stored token with one the server never issued, so the service's request
        // fails and the error has to reach onError.
        accounts.setAuthToken(account, AccountIntroActivity.TOKEN_TYPE, "revoked");
        manager.ssOAuthCode(app, activity);
        Example.device(app, false);
        assertEquals("3006 access_token无效或过期",
                app.error.getErrorType() + " " + app.error.getErrorDescription());
    }

    @Test
    public void failingBinderCallFallsBackToTheWebPage() throws Exception {
        phone(520, true, true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("cn.dradaria.accounts", NBService.class.getName()),
                new IBinderService.Stub() {
                    @Override
                    public IBinder queryBinder(int code) throws RemoteException {
                        throw new RemoteException("accounts app died");
                    }
                });
        manager.ssOAuthCode(app, activity);
        Example.device(app, false);
        assertCode();
    }

    @Test
    public void webSynloginErrors() throws Exception {
        phone(507, true, true);
        manager.appWebSynlogin("https://shop.demo.app/", app, activity);
        // At 507 the error arrives during the call itself, since it is checked before any looper
        // runs.
        assertEquals("[onError app no support]", app.arrived.toString());

        Example.App signedOut = new Example.App();
        AccountManager accounts = AccountManager.get(activity);
        // The signed-in account from the 507 setup would remain, since phone only adds accounts;
        // removing it makes the 508 device really signed out.
        accounts.removeAccountExplicitly(accounts.getAccountsByType("com.ztemt")[0]);
        phone(508, false, true);
        manager.appWebSynlogin("https://shop.demo.app/", signedOut, activity);
        Example.device(signedOut, false);
        assertEquals("[onError no account signed in]", signedOut.arrived.toString());
    }

    @Test
    public void certificationWithoutTheAppThrows() throws Exception {
        // With no app installed, the certification jump is expected to throw instead of starting
        // anything.
        phone(0, false, true);
        try {
            manager.jumptoCertificationActivity(activity);
            fail();
        } catch (CetificationLackingException expected) {
        }
    }
}
