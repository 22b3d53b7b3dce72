/*
 * Shows the server's authorize page in a WebView and turns the redirect that comes back into a
 * token or an error for the caller. onCreate builds the views, reads the OAuthResponse and
 * OAuthInfo from the Intent extras and loads the authorize URL built by WebUtil.
 * AuthorizeWebViewClient watches navigation. A URL starting with the redirect URI is read as an
 * implicit-grant fragment when the response type is "token", and as a code query otherwise; the
 * result goes to OAuthResponse and the activity finishes. A failed load swaps the WebView for a
 * tap-to-retry layer, and Back either steps back in the WebView or reports a cancel.
 */
package cn.dradaria.oauthsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.utils.CookiesUtils;
import cn.dradaria.oauthsdk.utils.ErrorMsg;
import cn.dradaria.oauthsdk.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class WebOAuthActivity extends Activity {

    private static final String TAG = WebOAuthActivity.class.getSimpleName();

    private WebView mWebView;
    private OAuthResponse mResponse;
    private OAuthInfo mOAuthInfo;
    private RelativeLayout mRefreshRL;
    /**
     * Set by onReceivedError and read by the next onHideErrorUI, which shows the retry layer and
     * clears this flag.
     */
    private boolean isLoadError = false;
    /**
     * True while the current page lies under the authorize URL; in that state Back reports a
     * cancel instead of going back.
     */
    private boolean isBackCanFinish = false;
    /**
     * Cached authorize URL prefix, built from the current domain on first use.
     */
    private String mLoadHeaderStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist first because loading uses mWebView, and parseIntent must run before
        // loadWebUrl because the URL is built from mOAuthInfo.
        initWebView();
        parseIntent();
        loadWebUrl();
        // Only fills mLoadHeaderStr early; oauthHeader would build the same value on demand
        // anyway.
        initString();
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    private void initWebView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(params);
        frameLayout.setFitsSystemWindows(true);

        // Added to the FrameLayout before the retry layer, so that layer draws on top when it is
        // shown.
        mWebView = new ProcessWebView(this);
        mWebView.setLayoutParams(params);
        frameLayout.addView(mWebView);

        mRefreshRL = new RelativeLayout(this);
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRefreshRL.setLayoutParams(lp1);

        TextView textView = new TextView(this);
        textView.setText("网络出错，点击页面刷新重试");
        textView.setTextSize(20);
        // A tap anywhere on the full-size layer reloads the authorize page, but only when NetUtils
        // reports a network; otherwise a toast is shown.
        mRefreshRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetworkAvailable(WebOAuthActivity.this)) {
                    Toast.makeText(WebOAuthActivity.this, "网络出错,请确认网络是否正常", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadWebUrl();
            }
        });
        mRefreshRL.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshRL.setVerticalGravity(Gravity.CENTER);
        mRefreshRL.setHorizontalGravity(Gravity.CENTER);
        // Stays hidden until a load error is seen.
        mRefreshRL.setVisibility(View.INVISIBLE);
        frameLayout.addView(mRefreshRL);

        setContentView(frameLayout);

        WebSettings wvSettings = mWebView.getSettings();

        wvSettings.setJavaScriptEnabled(true);

        // With caching off, every login fetches fresh pages.
        wvSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSettings.setAppCacheEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Refuses HTTP resources inside HTTPS pages.
            wvSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Remote debugging of page content is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mWebView.setWebViewClient(new AuthorizeWebViewClient());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (null == bundle) {
            // Without extras nothing is delivered, because mResponse stays null.
            finish();
            return;
        }

        // These keys must match the ones used by whoever starts this activity.
        mResponse = bundle.getParcelable("oauth_response");
        mOAuthInfo = (OAuthInfo) bundle.getSerializable("oauthinfo");
    }

    private void loadWebUrl() {
        refreshWebView();
    }

    private void initString() {
        if (TextUtils.isEmpty(mLoadHeaderStr)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(NetConfig.getURLDOMAIN());
            stringBuffer.append("/oauth2/authorize");
            mLoadHeaderStr = stringBuffer.toString();
        }
    }

    /**
     * Prefix that identifies the authorize page; onPageFinished compares each finished URL against
     * it.
     */
    private String oauthHeader() {
        if (TextUtils.isEmpty(mLoadHeaderStr)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(NetConfig.getURLDOMAIN());
            stringBuffer.append("/oauth2/authorize");
            mLoadHeaderStr = stringBuffer.toString();
        }
        return mLoadHeaderStr;
    }

    class AuthorizeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url=" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished url=" + url);

            // An authorize URL with any query string starts with this prefix, so Back on it
            // cancels the login; on any later page Back goes back in the WebView.
            if (url.startsWith(oauthHeader())) {
                isBackCanFinish = true;
            } else {
                isBackCanFinish = false;
            }
            // Runs after every finished load, so it shows the retry layer after an error and
            // restores the WebView after a good load.
            onHideErrorUI();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading");

            // With no OAuthInfo, and for any URL outside the redirect URI, the WebView loads
            // normally.
            String redirectUri = null == mOAuthInfo ? null : mOAuthInfo.getRedirectUri();
            if (null == mOAuthInfo || !url.startsWith(redirectUri)) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Response type "token" means the result is in the URL fragment; any other type is
            // read as an authorization code in the query.
            if (mOAuthInfo.getResponseType().equals("token")) {
                handleImplictOARepsonse(url);
            } else {
                handleCodeOARepsonse(url);
            }
            // Returning true stops the WebView from loading the redirect URI itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError failingUrl=" + failingUrl);
            isLoadError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(TAG, "onReceivedSslError");
            // A certificate problem always cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 网页不在地址头下，点击返回就返回当前页面
            if (!isBackCanFinish && mWebView.canGoBack()) {
                mWebView.goBack();
                return false;
            } else {
                // Error 3010, login_cancel, is reported and the activity finishes.
                OAuthError oAuthError = new OAuthError(ErrorMsg.ERROR_3010, ErrorMsg.ERROR_3010_MSG);
                handleOAuthError(oAuthError);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * e.g. "redirect#access_token=abc&state=s" yields the fragment "access_token=abc&state=s",
     * which becomes a token map; a URL with no "#", or one that ends in "#", falls through to the
     * query-parameter branch.
     */
    private void handleImplictOARepsonse(String url) {
        String responseStr = null;
        if (!TextUtils.isEmpty(url)) {
            int responseInt = url.indexOf("#") + 1;
            if (responseInt > 0 && responseInt < url.length())
                responseStr = url.substring(responseInt);
        }
        if (!TextUtils.isEmpty(responseStr)) {
            // The check looks anywhere in the fragment, so the error branch is taken only when the
            // text "access_token" is absent.
            boolean hasAccessToken = responseStr.contains("access_token");
            // A fragment without access_token carries the error, e.g. when the user denies access.
            if (hasAccessToken) {
                try {
                    Map<String, String> map = WebUtil.splitResponseParams(responseStr);
                    OAuthToken token = new OAuthToken(map);
                    handleOAuthToken(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    OAuthError error = new OAuthError("response_error", e.getMessage());
                    handleOAuthError(error);
                }
            } else {
                try {
                    Map<String, String> map = WebUtil.splitResponseParams(responseStr);
                    handleOAuthError(new OAuthError(map.get("error"), map.get("error_description"),
                            map.get("state")));
                } catch (Exception e) {
                    e.printStackTrace();
                    handleOAuthError(new OAuthError("response_error", e.getMessage()));
                }
            }
        } else {
            // With no usable fragment the error is read from the query string, and missing keys
            // give null values.
            Uri uri = Uri.parse(url);
            String errorType = uri.getQueryParameter("error");
            String errorMsg = uri.getQueryParameter("error_description");
            String state =  uri.getQueryParameter("state");
            OAuthError error = new OAuthError(errorType, errorMsg, state);
            handleOAuthError(error);
        }
    }

    /**
     * e.g. "...?code=xyz&state=s" yields the token map {code=xyz, state=s}; a missing or empty
     * code reports the query's error and error_description along with the state.
     */
    private void handleCodeOARepsonse(String url) {
        Log.d(TAG, "handleCodeResponse");
        Uri backUri = Uri.parse(url);
        String code = backUri.getQueryParameter("code");
        String state =  backUri.getQueryParameter("state");
        if (!TextUtils.isEmpty(code)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("code", code);
            map.put("state", state);

            OAuthToken token = new OAuthToken(map);
            handleOAuthToken(token);
        } else {
            String errorType = backUri.getQueryParameter("error");
            String errorDescription = backUri.getQueryParameter("error_description");
            OAuthError oAuthError = new OAuthError(errorType, errorDescription, state);
            handleOAuthError(oAuthError);
        }
    }

    /**
     * Delivers the callback first and then finishes; the screen closes even when no OAuthResponse
     * was passed.
     */
    private void handleOAuthError(OAuthError error) {
        Log.d(TAG, "error");
        if (null != mResponse)
            mResponse.onError(error);
        finish();
    }

    /**
     * Same order as handleOAuthError: callback first, then finish.
     */
    private void handleOAuthToken(OAuthToken token) {
        Log.d(TAG, "token");
        if (null != mResponse)
            mResponse.onSuccess(token);
        finish();
    }

    /**
     * The URL is rebuilt from mOAuthInfo on each call, so a retry picks up the current domain; a
     * null OAuthInfo gives a null URL.
     */
    private void refreshWebView() {
        String url = WebUtil.getWebUrlWithOAuhtInfo(mOAuthInfo);
        Log.d(TAG, "url=" + url);
        mWebView.loadUrl(url);
    }

    /**
     * Toggles visibility: after an error the retry layer replaces the WebView; otherwise the
     * WebView is shown and the layer hidden.
     */
    protected void onHideErrorUI() {
        if (isLoadError) {
            if (null != mRefreshRL) {
                mRefreshRL.setVisibility(View.VISIBLE);
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.INVISIBLE);
            }

            isLoadError = false;
        } else {
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }

            if (null !=  mRefreshRL) {
                mRefreshRL.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // CookiesUtils.clearCookies runs before the WebView is destroyed, and the references are
        // then dropped.
        CookiesUtils.clearCookies(WebOAuthActivity.this);
        mWebView.destroy();
        mWebView = null;
        mOAuthInfo = null;
        mResponse = null;
        super.onDestroy();
    }

}
