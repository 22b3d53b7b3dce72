/*
 * Runs one SDK flow end to end under Robolectric, chosen by system properties. The test method run
 * reads the settings, starts OAuthServer and points NetConfig at it, and builds the OAuthManager
 * and the app's screen. It then sets up the device with phone and calls the manager through
 * run(job, ...). device then idles the main looper and hands every started activity to launch,
 * which sends WebOAuthActivity to browse and taps or backs out of AccountIntroActivity. An App's
 * arrived list is both the printed log and the signal that ends the wait, and NetConfig's domain
 * is global state that is reset in finally.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dradaria.accounts.AccountIntroActivity;
import cn.dradaria.accounts.details.certification.CertificationActivity;
import cn.dradaria.accounts.service.NBService;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthManager;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;
import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;
import cn.dradaria.oauthsdk.utils.PackageUtils;
import cn.dradaria.oauthsdk.utils.ParamsKey;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauthserver.OAuthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The example: a calling app that uses the SDK as an app does, run under Robolectric, which also
 * plays the device parts Robolectric lacks (the browser and the activity manager). It starts the
 * OAuth server stand-in and points the SDK at it, and installs the accounts app stand-in as the
 * phone's state asks. One job a run; the README gives the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The calling app's screen: prints the results of the activities it starts. */
    public static class AppActivity extends Activity {
        /**
         * Kept apart from the App that run creates, so a result delivered by receiveResult in the
         * certification job is printed here and never counted by device's wait.
         */
        public final App app = new App();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reached in the certification job when run feeds the launched screen's result code
            // and intent back to this activity through receiveResult.
            app.arrive("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        }
    }

    /** The calling app's callbacks: each prints what arrives. */
    public static class App implements OAuthTokenCallBack, OAuthUseInfoCallBack,
            WebSynLoginCallBack {
        /**
         * device stops at the first entry, so tests read the first line or the whole list, e.g.
         * "[onError app no support]".
         */
        public final List<String> arrived = new ArrayList<String>();
        /**
         * Null until onSuccess(OAuthToken) runs; the open_info and user_info jobs read the access
         * token from here after signing in.
         */
        public OAuthToken token;
        public OAuthError error;
        public UserInfo user;

        public void arrive(String line) {
            System.out.println("[app] " + line);
            arrived.add(line);
        }

        /**
         * Overload from OAuthTokenCallBack; the SDK picks between it and onSuccess(String) by
         * argument type.
         */
        public void onSuccess(OAuthToken token) {
            this.token = token;
            arrive("onSuccess access_token=" + token.getAccessToken() + " expires_in="
                    + token.getExpireIn() + " scope=" + token.getScope() + " code="
                    + token.getCode() + " state=" + token.getState());
        }

        /**
         * Serves both OAuthCallBack and OAuthUseInfoCallBack, which declare the same signature, so
         * sign-in and profile errors land in one field.
         */
        public void onError(OAuthError error) {
            this.error = error;
            arrive("onError type=" + error.getErrorType() + " description="
                    + error.getErrorDescription() + " state=" + error.getState());
        }

        /**
         * Like onError(OAuthError), this one method satisfies both OAuthCallBack and
         * OAuthUseInfoCallBack.
         */
        public void onUserInfo(UserInfo user) {
            this.user = user;
            arrive("onUserInfo openId=" + user.getOpenId() + " nickname=" + user.getNickName()
                    + " avatar=" + user.getAvatar() + " email=" + user.getEmail() + " mobile="
                    + user.getMobile());
        }

        /**
         * Overload from WebSynLoginCallBack; it keeps no field, so tests read the URL from
         * arrived.
         */
        public void onSuccess(String synUrl) {
            arrive("onSuccess syn_url=" + synUrl);
        }

        public void onError(String error) {
            arrive("onError " + error);
        }
    }

    /**
     * Each setting comes from a -D system property, e.g. -Djob=code, and takes the fallback when
     * the property is absent.
     */
    private static String prop(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    @Test
    public void run() throws Exception {
        String job = prop("job", "token");
        String clientId = prop("client_id", "demo-app");
        String redirectUri = prop("redirect_uri", "https://demo.app/callback");
        Map<String, String> profile = new HashMap<String, String>();
        // Fills the server's single user profile: openId defaults to "10001", and each other field
        // to "demo-" plus its name, e.g. "demo-email".
        for (String field : new String[] {"openId", "nickname", "avatar", "email", "mobile"}) {
            profile.put(field, prop(field, field.equals("openId") ? "10001" : "demo-" + field));
        }
        // The server knows exactly one client; server_client_id and server_redirect_uri default to
        // the app's own values, so setting them lets a run give the server a client that differs
        // from the one the app sends.
        OAuthServer server = new OAuthServer(Collections.singletonMap(
                prop("server_client_id", clientId), prop("server_redirect_uri", redirectUri)),
                profile);
        // HttpPostGet builds every URL from NetConfig.getURLDOMAIN(), so this sends the SDK's HTTP
        // requests to the server started above.
        NetConfig.setURLDomain(server.url());
        System.out.println("[example] OAuth server stand-in at " + server.url());
        try {
            // Boolean.getBoolean is true only when the property is set to "true" in any case, so
            // skip_confirm is off by default.
            OAuthManager manager = new OAuthManager(new OAuthInfo.Builder()
                    .setClientId(clientId)
                    .setRedirectUri(redirectUri)
                    .setScope(prop("scope", "basic"))
                    .setState(prop("state", "xyz"))
                    .setSkipConfirm(Boolean.getBoolean("skip_confirm"))
                    .build());
            // setup takes the activity through create, start and resume, so it can start other
            // activities and receive results.
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            if ("off".equals(prop("network", "on"))) {
                // With no active network info, ConnectivityManager reports no connection to the
                // SDK.
                shadowOf((ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            String accountsApp = prop("accounts_app", "none");
            // "none" becomes 0, meaning not installed; any other value is parsed as the
            // versionCode, e.g. "520". A non-number throws NumberFormatException, which the catch
            // below prints. get_accounts grants the permission unless it is exactly "denied", and
            // it defaults to "".
            phone(accountsApp.equals("none") ? 0 : Integer.parseInt(accountsApp),
                    Boolean.getBoolean("signed_in"), !"denied".equals(prop("get_accounts", "")),
                    clientId, redirectUri);
            run(job, manager, activity, clientId);
        } catch (RuntimeException e) {
            System.out.println("[app] exception: " + e);
        } finally {
            // The domain is static, so it is cleared before the server stops; otherwise later code
            // in the same JVM would still point at it.
            NetConfig.setURLDomain(null);
            server.stop();
        }
    }

    /**
     * Starts the job on manager with a fresh App. Every job but certification then waits in device
     * for that App's first callback and reports the service bindings.
     */
    private static void run(String job, OAuthManager manager, AppActivity activity,
                            String clientId) throws Exception {
        App app = new App();
        // Certification hands no callback to the SDK and starts its screen for a result. This
        // branch launches that screen itself, without back, and delivers the screen's result code
        // and intent to activity by hand.
        if (job.equals("certification")) {
            try {
                manager.jumptoCertificationActivity(activity);
            } catch (CetificationLackingException e) {
                app.arrive("exception: " + e);
                return;
            }
            ShadowActivity.IntentForResult started = shadowOf(activity)
                    .getNextStartedActivityForResult();
            Activity screen = launch(started.intent, false);
            shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
            return;
        } else if (job.equals("sso")) {
            manager.ssOAuthCode(app, activity);
        } else if (job.equals("synlogin")) {
            manager.appWebSynlogin(prop("web_url", "https://shop.demo.app/"), app, activity);
        } else if (job.equals("token")) {
            manager.webOAuthImplicitToken(app, activity);
        } else if (job.equals("code")) {
            manager.webOAuthorizationCode(app, activity);
        } else if (job.equals("open_info") || job.equals("user_info")) {
            // Both profile jobs need an access token: either -Daccess_token, or a sign-in first
            // through the implicit web flow. That sign-in uses its own App, so its callback
            // doesn't end the wait for the profile request; a failed sign-in passes "" on.
            String accessToken = System.getProperty("access_token");
            if (accessToken == null) {
                System.out.println("[example] signing in on the web page for an access token");
                App signIn = new App();
                manager.webOAuthImplicitToken(signIn, activity);
                device(signIn, false);
                accessToken = signIn.token == null ? "" : signIn.token.getAccessToken();
            }
            if (job.equals("open_info")) {
                manager.getUserOpenInfo(clientId, accessToken, app);
            } else {
                manager.getUserInfo(clientId, accessToken, app);
            }
        } else {
            throw new IllegalArgumentException("unknown job " + job);
        }
        // With -Dback=true, device presses back on the page or sign-in screen instead of
        // completing it.
        device(app, Boolean.getBoolean("back"));
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // Compares bindings with releases; the signed-in service path is expected to unbind its
        // one connection after the callback.
        System.out.println("[device] service connections bound " + device.getBoundServiceConnections()
                .size() + ", released " + device.getUnboundServiceConnections().size());
    }

    /**
     * The phone's part: installs the accounts app stand-in at versionCode (0: not installed),
     * signs its account in, grants GET_ACCOUNTS or not, and binds NBService's component to the
     * stand-in's binder. Activities that no installed app declares can't be started.
     */
    public static void phone(int versionCode, boolean signedIn, boolean getAccounts,
                             String clientId, String redirectUri) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication device = shadowOf(application);
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        // Enforcement is switched on here, so WebOAuthActivity has to be declared on the next
        // line, or even the web flow couldn't start.
        device.checkActivities(true);
        packages.addActivityIfNotPresent(new ComponentName(application, WebOAuthActivity.class));
        if (getAccounts) {
            device.grantPermissions(Manifest.permission.GET_ACCOUNTS);
        } else {
            // Denial goes through AppOps with MODE_IGNORED for this uid and package; the tests
            // expect the SDK then to take the web page even at version 450.
            shadowOf((AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE))
                    .setMode(AppOpsManager.OPSTR_GET_ACCOUNTS, Process.myUid(),
                            application.getPackageName(), AppOpsManager.MODE_IGNORED);
        }
        System.out.println("[device] accounts app " + (versionCode == 0 ? "not installed"
                : "version " + versionCode + (signedIn ? ", signed in" : ", signed out"))
                + (getAccounts ? "" : ", GET_ACCOUNTS denied"));
        if (versionCode == 0) {
            // With no app, only the permission setup above applies: no package, activities or
            // service binding exist.
            return;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PackageUtils.NUBIA_ACCOUNTS_PACKNAME;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package manager then reports this versionCode for the accounts app's package, the
        // value the tests vary (449, 450, 507, 508, 520).
        packages.installPackage(info);
        // Both screens are reached by action rather than by class, so each gets an intent filter
        // for its ParamsKey action.
        addActivity(packages, AccountIntroActivity.class, ParamsKey.ACTION_OAUTH);
        addActivity(packages, CertificationActivity.class, ParamsKey.CERTIFICATION_ACTION);
        // A bindService call for this component gets the binder of an NBService created in this
        // process, so the SDK's binder calls run locally.
        device.setComponentNameAndServiceForBindService(
                new ComponentName(info.packageName, NBService.class.getName()),
                Robolectric.setupService(NBService.class).onBind(null));
        if (signedIn) {
            // Signing in needs the package installed first, and uses the same client and redirect
            // URI the server knows.
            AccountIntroActivity.signIn(application, clientId, redirectUri);
        }
    }

    /**
     * The device: runs the main looper, where the SDK's background work reports, and launches the
     * activities the SDK starts, until a callback arrives or 10 s pass. With back, the user
     * presses the back key on the web page or on the accounts app's sign-in screen, else signs in.
     */
    public static void device(App app, boolean back) {
        // A 10000 ms deadline, so a flow that never calls back ends the loop instead of hanging
        // the run.
        long end = System.currentTimeMillis() + 10000;
        while (app.arrived.isEmpty() && System.currentTimeMillis() < end) {
            // Runs tasks posted to the main thread, including the SDK's callbacks from its
            // background work, which would otherwise never run.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next queued start, if any; each launched activity may start another, which
            // a later pass picks up.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next, back);
            } else {
                try {
                    // Gives background threads, such as HTTP requests, 10 ms to progress before
                    // the looper is idled again.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early without a callback and without the message
                    // below.
                    return;
                }
            }
        }
        if (app.arrived.isEmpty()) {
            System.out.println("[example] no callback arrived");
        }
    }

    /** Declares one of the accounts app's activities with its action, as its manifest does. */
    private static void addActivity(ShadowPackageManager packages, Class<?> activity,
                                    String action) {
        ComponentName name = new ComponentName(PackageUtils.NUBIA_ACCOUNTS_PACKNAME,
                activity.getName());
        packages.addActivityIfNotPresent(name);
        // The filter makes an intent with this action resolve to this component, as the accounts
        // app's manifest declaration would.
        packages.addIntentFilterForActivity(name, new IntentFilter(action));
    }

    /** The activity manager: starts the activity the intent names. */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent, boolean back) {
        // The activity is created from the class named in the intent's component, with the intent
        // passed on so it can read its extras.
        String name = intent.getComponent().getClassName();
        System.out.println("[device] starts " + name);
        try {
            Activity activity = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(name), intent).setup().get();
            if (activity instanceof WebOAuthActivity) {
                browse(activity, back);
            } else if (activity instanceof AccountIntroActivity && back) {
                System.out.println("[device] back key");
                activity.onBackPressed();
            } else if (activity instanceof AccountIntroActivity) {
                System.out.println("[device] taps Sign in");
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                        .performClick();
            }
            return activity;
        } catch (Exception e) {
            // The reflection and browse failures become one unchecked exception, which run's catch
            // prints.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The browser of WebOAuthActivity's WebView: fetches the page it was asked to load and hands
     * the server's redirect to its WebViewClient, or presses the back key on the page.
     */
    private static void browse(Activity activity, boolean back) throws Exception {
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("[browser] loads " + url);
        // Called as a real WebView would call it, before any response arrives, so the client sees
        // the page start.
        client.onPageStarted(webView, url, null);
        if (back) {
            // Finishes the page first, so the back key arrives on a loaded page, then sends it
            // through the activity's onKeyDown.
            client.onPageFinished(webView, url);
            System.out.println("[browser] back key");
            activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects must not be followed: the server's 3xx Location header carries the redirect
        // URI with the result, and reading a header sends the request.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        System.out.println("[browser] " + connection.getResponseCode() + " to " + location);
        connection.disconnect();
        // The client gets the redirect as a navigation; if it doesn't take it, a real WebView
        // would load it, so this only prints it.
        if (location != null && !client.shouldOverrideUrlLoading(webView, location)) {
            System.out.println("[browser] loads " + location);
        }
    }

    /** The WebView that WebOAuthActivity shows. */
    public static WebView webView(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Depends on WebOAuthActivity's layout: the content's first child is a ViewGroup whose own
        // first child is the WebView, or the casts throw.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }
}
