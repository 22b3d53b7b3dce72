/*
 * Runs the OAuth flows. The implicit-token and authorization-code flows open WebOAuthActivity with
 * the OAuthInfo and an OAuthResponse that wraps a CallBackAdapter. ssOAuthCode first tries the
 * installed accounts app. Depending on the package checks, it opens that app's login screen, or
 * binds its service, gets an access token and exchanges it for a code at /oauth2/code, or falls
 * back to the web screen. Each flow stores the activity and a new ServiceRequestHandler in fields,
 * and destroy clears them once the adapter reports success or error.
 */
package cn.dradaria.oauthsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.binder.IBinderService;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;
import cn.dradaria.oauthsdk.aidl.ServiceAsyncRequest;
import cn.dradaria.oauthsdk.aidl.ServiceRequestHandler;
import cn.dradaria.oauthsdk.api.HttpPostGet;
import cn.dradaria.oauthsdk.api.NetApis;
import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.api.NetResponseListener;
import cn.dradaria.oauthsdk.response.OAuthCallBack;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.utils.BundleUtils;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;
import cn.dradaria.oauthsdk.utils.ErrorMsg;
import cn.dradaria.oauthsdk.utils.PackageUtils;
import cn.dradaria.oauthsdk.utils.ParamsKey;
import cn.dradaria.oauthsdk.utils.SDKLogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * OAuth 代理类
 *
 */
public class OAuthManagerProxy implements IOAuthManager {

    /**
     * The same object the caller passed in; the flows rewrite its response type in place.
     */
    private OAuthInfo mOAuthInfo;
    /**
     * The latest response wrapper. requestOAuth replaces it, and the service request reads it back
     * through the outer instance.
     */
    private OAuthResponse mOAuthResponse;
    /**
     * Set at the start of each flow and cleared by destroy. goToWebOAuthActivity and onCode read
     * this field, so they depend on a flow having set it.
     */
    private Activity mActivity;
    private ServiceRequestHandler mServiceHandler;
    /**
     * User-info calls go to a UserManagerProxy created once in the constructor.
     */
    private IUserInfoManager mStub;

    public OAuthManagerProxy(OAuthInfo oauthInfo) {
        mOAuthInfo = oauthInfo;
        mStub = new UserManagerProxy();
    }

    @Override
    public void webOAuthImplicitToken(OAuthTokenCallBack back, Activity activity) {
        // This checks only the OAuthInfo. When called through OAuthManager, the activity and
        // network have already been checked.
        checkParams(mOAuthInfo, back, activity);
        // Forces the implicit grant whatever response type the builder set.
        mOAuthInfo.setResponseType("token");
        mActivity = activity;
        // Created from the application context for each call; destroy releases it when the adapter
        // finishes.
        mServiceHandler = new ServiceRequestHandler(mActivity.getApplicationContext());
        OAuthCallBackAdapter adpater = new CallBackAdapter(mOAuthInfo, back);
        // The response wraps the adapter and is sent to WebOAuthActivity as a Parcelable extra, so
        // results from the web screen come back through the adapter.
        mOAuthResponse = new OAuthResponse(adpater);
        goToWebOAuthActivity(mOAuthInfo, mOAuthResponse);
    }

    @Override
    public void webOAuthorizationCode(OAuthTokenCallBack back, Activity activity) {
        checkParams(mOAuthInfo, back, activity);
        // Same steps as the implicit flow, except the response type is "code".
        mOAuthInfo.setResponseType("code");
        mActivity = activity;
        mServiceHandler = new ServiceRequestHandler(mActivity.getApplicationContext());
        OAuthCallBackAdapter adpater = new CallBackAdapter(mOAuthInfo, back);
        mOAuthResponse = new OAuthResponse(adpater);
        goToWebOAuthActivity(mOAuthInfo, mOAuthResponse);
    }


    @Override
    public void ssOAuthCode(OAuthTokenCallBack back, Activity activity) {
        checkParams(mOAuthInfo, back, activity);
        mOAuthInfo.setResponseType("code");
        mActivity = activity;
        mServiceHandler = new ServiceRequestHandler(mActivity.getApplicationContext());
        // Unlike the web flows, this tries the installed accounts app before falling back to the
        // web screen.
        requestOAuth(back);
    }

    @Override
    public void jumptoCertificationActivity(Activity activity) throws CetificationLackingException {
        // Names an explicit component in the accounts app, so only that activity can receive the
        // intent. The action is set as well.
        Intent intent = new Intent();
        intent.setClassName("cn.dradaria.accounts",
                "cn.dradaria.accounts.details.certification.CertificationActivity");
        intent.setAction("cn.dradaria.account.CERTIFICATION_ACTION");
        try {
            // The caller receives REQUEST_TOKEN_CERTIFICATION in onActivityResult. Any failure to
            // start, such as ActivityNotFoundException, becomes CetificationLackingException.
            activity.startActivityForResult(intent, ParamsKey.REQUEST_TOKEN_CERTIFICATION);
        } catch (Exception ex) {
            throw new CetificationLackingException();
        }
    }


    /**
     * Throws IllegalArgumentException for a null OAuthInfo or an empty client id or redirect URI.
     * Scope and state may be empty or null, and the callback and activity are not checked here.
     */
    private void checkParams(OAuthInfo oAuthInfo, OAuthTokenCallBack back, Activity activity) {
        if (oAuthInfo == null)
            throw new IllegalArgumentException("oauthinfo is null");
        if (TextUtils.isEmpty(oAuthInfo.getClientId()))
            throw new IllegalArgumentException("client_id is null");
        if (TextUtils.isEmpty(oAuthInfo.getRedirectUri()))
            throw new IllegalArgumentException("redirect_uri is empty");
    }

    /**
     * Chooses a path from PackageUtils checks on the application context. If either the version
     * check or the permission check fails, it opens the web screen. If both pass and no account is
     * logged in, it opens the accounts app login screen. If both pass and an account is logged in,
     * a service request exchanges the account token for a code.
     */
    private void requestOAuth(OAuthCallBack callBack) {
        // Replaces mOAuthResponse so the login screen and the service request report through this
        // call's callback.
        OAuthCallBackAdapter adpater = new CallBackAdapter(mOAuthInfo, callBack);
        mOAuthResponse = new OAuthResponse(adpater);

        // Captured as a final local so the anonymous request below can use it after this method
        // returns; the mActivity field may later be nulled by destroy.
        final Activity activity = mActivity;
        Context context = mActivity.getApplicationContext();
        boolean isNubiaSupportOAuthVersion = PackageUtils.isNubiaSupportOAuthVersion(context);
        boolean isCheckAccountPermission = PackageUtils.isCheckAccountPermisson(context);
        if (isNubiaSupportOAuthVersion && isCheckAccountPermission) {
            boolean isAccountLogin = PackageUtils.isAccountLogin(context);
            if (!isAccountLogin) {
                // The login screen gets the OAuthInfo fields as a Bundle, plus the response it
                // uses to report back.
                Bundle inBundle = BundleUtils.genInBundleOAuthInfo(mOAuthInfo);
                startApkLogin(activity, mOAuthResponse, inBundle);
            } else {
                // 已经安装nubia account，并且已经登录
                ServiceAsyncRequest serviceAsyncRequest = new ServiceAsyncRequest() {
                    // Reads info and the response through the outer instance when the request
                    // runs, not when the request was created.
                    @Override
                    protected void processRequest(IBinderService service) {
                        final OAuthInfo info = OAuthManagerProxy.this.mOAuthInfo;
                        final OAuthResponse oauthResponse = OAuthManagerProxy.this.mOAuthResponse;

                        final Bundle inBundle = BundleUtils.genInBundleOAuthInfo(info);
                        final Bundle outBundle = new Bundle();
                        try {
                            IBinder oauthBinder = service
                                    .queryBinder(0);
                            IOAuthAccountService oauthService =
                                    IOAuthAccountService.Stub
                                            .asInterface(oauthBinder);
                            // getCode fills outBundle in place, and only its "oauth_access_token"
                            // entry is read.
                            oauthService.getCode(inBundle, outBundle);
                            String oauth_access_token = "";
                            if (outBundle != null) {
                                oauth_access_token = outBundle.getString(
                                        "oauth_access_token", "");
                            }

                            // 没有获取到Token，需要重新登录
                            if (TextUtils.isEmpty(oauth_access_token)) {
                                Bundle bundle = BundleUtils
                                        .genInBundleOAuthInfo(info);
                                OAuthManagerProxy.this.startApkLogin(activity,
                                        oauthResponse,
                                        bundle);
                            } else {
                                //获取到Token值的，走通用的获取code接口，
                                final Map<String, String> map = new LinkedHashMap<String, String>();
                                // LinkedHashMap keeps the insertion order: access_token,
                                // client_id, scope, state. Scope and state are null if the builder
                                // never set them.
                                map.put("access_token",
                                        oauth_access_token);
                                map.put("client_id", info.getClientId());
                                map.put("scope", info.getScope());
                                map.put("state", info.getState());

                                // A failed post is only logged, so result stays null and goes to
                                // NetResponse.parse. A null parse result is reported as
                                // "network_error".
                                String result = null;
                                try {
                                    result = HttpPostGet.doPost(
                                            "/oauth2/code",
                                            map);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                NetResponse netResposne = NetResponse.parse(result);
                                if (netResposne == null) {
                                    OAuthError oAuthError = new OAuthError(
                                            "network_error",
                                            "network_error");
                                    activity.runOnUiThread(new Runable(
                                            oauthResponse, null, oAuthError));
                                    return;
                                }

                                int response_code = netResposne.getCode();

                                // Success needs code 0 and a response object. For example, code 0
                                // with {"code":"abc","state":"s1"} gives an OAuthToken holding
                                // both entries, while code 0 without "state" gives a token with
                                // only the code.
                                if (response_code == 0
                                        && netResposne.getResponse() != null) {
                                    try {
                                        String code = netResposne.getResponse().getString("code");
                                        Map<String, String> repsonse_map =
                                                new LinkedHashMap<String, String>();
                                        repsonse_map.put("code", code);
                                        if (netResposne.getResponse().has("state")) {
                                            String state = netResposne.getResponse()
                                                    .getString("state");
                                            repsonse_map.put("state", state);
                                        }
                                        OAuthToken oAuthToken = new OAuthToken(repsonse_map);
                                        activity.runOnUiThread(new Runable(oauthResponse,
                                                oAuthToken,
                                                null));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        OAuthError oAuthError = new OAuthError(
                                                "json exception",
                                                "json exception");
                                        activity.runOnUiThread(new Runable(
                                                oauthResponse, null, oAuthError));
                                    }
                                } else {
                                    // Any other code becomes the error type as text, for example
                                    // 2001 becomes "2001", with the server message as the
                                    // description.
                                    OAuthError error = new OAuthError(
                                            String.valueOf(response_code),
                                            netResposne.getMessage());
                                    activity.runOnUiThread(new Runable(oauthResponse,
                                            null,
                                            error));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 出现异常时走Web授权流程。
                            OAuthManagerProxy.this.goToWebOAuthActivity(info, oauthResponse);
                        }
                    }
                };
                // Hands the request to the ServiceRequestHandler, which supplies the
                // IBinderService passed to processRequest.
                mServiceHandler.sendRequest(serviceAsyncRequest);
            }
        } else {
            //走web授权。
            goToWebOAuthActivity(mOAuthInfo, mOAuthResponse);
        }
    }


    /**
     * Forwards results to the wrapped callback, mOAuthBack, and calls destroy after success or
     * error, which ends the flow's hold on the activity and service handler.
     */
    class CallBackAdapter extends OAuthCallBackAdapter {

        private OAuthInfo mInfo;

        public CallBackAdapter(OAuthInfo info,
                               OAuthCallBack back) {
            super(back);
            // Only this two-argument constructor sets mInfo, which onCode reads.
            mInfo = info;
        }

        public CallBackAdapter(OAuthCallBack back) {
            super(back);
        }

        @Override
        public void onError(OAuthError error) throws RemoteException {
            mOAuthBack.onError(error);
            OAuthManagerProxy.this.destroy();
        }

        @Override
        public void onSuccess(OAuthToken token) throws RemoteException {
            mOAuthBack.onSuccess(token);
            OAuthManagerProxy.this.destroy();

        }

        @Override
        public void onToken(Bundle outBundle) throws RemoteException {

        }

        @Override
        public void onUserInfo(UserInfo info) throws RemoteException {
            // User info is forwarded without calling destroy, so the flow's activity and handler
            // stay in place.
            mOAuthBack.onUserInfo(info);
        }

        /**
         * Handles an access token returned in a Bundle. A missing or empty token is reported as
         * ERROR_3010. Otherwise the same /oauth2/code exchange as the service path runs through
         * NetApis.getCode.
         */
        @Override
        public void onCode(Bundle outBundle) throws RemoteException {

            if (outBundle == null ||
                    TextUtils.isEmpty(outBundle.getString(
                            "oauth_access_token", ""))) {
                OAuthError error = new OAuthError(ErrorMsg.ERROR_3010, ErrorMsg.ERROR_3010_MSG);
                mActivity.runOnUiThread(new Runable(mOAuthBack, null, error));
            } else {
                String oauth_access_token =
                        outBundle.getString(
                                "oauth_access_token", "");
                final Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("access_token", oauth_access_token);
                map.put("client_id", mInfo.getClientId());
                map.put("scope", mInfo.getScope());
                map.put("state", mInfo.getState());
                // NetApis.getCode is started from the UI thread, and its listener still posts each
                // outcome through runOnUiThread.
                OAuthManagerProxy.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetApis.getInstance().getCode(new NetResponseListener<NetResponse>() {
                            @Override
                            public void onResult(NetResponse result) {
                                if (result == null) {
                                    OAuthError oAuthError = new OAuthError(
                                            "network_error",
                                            "network_error");
                                    mActivity.runOnUiThread(new Runable(
                                            mOAuthBack, null, oAuthError));
                                    return;
                                }

                                int response_code = result.getCode();

                                if (response_code == 0
                                        && result.getResponse() != null) {
                                    try {
                                        // Values are read with result.get and cast to String. A
                                        // value that is not a String fails the cast and is
                                        // reported as a "json exception" error.
                                        String code = (String) result.get("code");
                                        Map<String, String> map =
                                                new LinkedHashMap<String, String>();
                                        map.put("code", code);

                                        // State is put into the map even when the response lacks
                                        // it; the service path checks has("state") instead.
                                        String state = (String) result.get("state");
                                        map.put("state", state);
                                        OAuthToken oAuthToken = new OAuthToken(map);
                                        mActivity.runOnUiThread(new Runable(mOAuthBack, oAuthToken,
                                                null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        OAuthError oAuthError = new OAuthError("json exception",
                                                "json exception");
                                        mActivity.runOnUiThread(new Runable(mOAuthBack, null,
                                                oAuthError));
                                    }
                                } else {
                                    OAuthError error =
                                            new OAuthError(String.valueOf(response_code),
                                                    result.getMessage());
                                    mActivity.runOnUiThread(new Runable(mOAuthBack, null,
                                            error));
                                }
                            }
                        }, map);
                    }
                });
            }
        }
    }

    /**
     * When run, delivers one outcome to the callback: the token if it is non-null, otherwise the
     * error. If both are null, nothing is called. It is posted with runOnUiThread so callbacks
     * arrive on the UI thread.
     */
    class Runable<T extends OAuthCallBack> implements Runnable {

        private T mCallBack;
        private OAuthToken mOAuthToken;
        private OAuthError mError;

        public Runable(T callBack, OAuthToken oAuthToken, OAuthError error) {
            mCallBack = callBack;
            mOAuthToken = oAuthToken;
            mError = error;
        }

        public void run() {
            if (mOAuthToken != null) {
                mCallBack.onSuccess(mOAuthToken);
            } else if (mError != null) {
                mCallBack.onError(mError);
            }
        }
    }

    /**
     * Starts WebOAuthActivity with the OAuthInfo under "oauthinfo" and the response under
     * "oauth_response". The result comes back through the response rather than onActivityResult,
     * and this uses mActivity, so a flow must have set it first.
     */
    private void goToWebOAuthActivity(OAuthInfo info,
                                      OAuthResponse response) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("oauthinfo", info);
        bundle.putParcelable("oauth_response", response);
        intent.putExtras(bundle);
        intent.setClass(mActivity, WebOAuthActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Drops the activity reference and releases the service handler. The handler field keeps its
     * value until the next flow replaces it.
     */
    private void destroy() {
        if (mActivity != null) mActivity = null;
        if (mServiceHandler != null) {
            mServiceHandler.release();
        }
    }

    @Override
    public void getUserOpenInfo(String client_id, String accesstoken,
                                OAuthUseInfoCallBack callback) {
        if (null != mStub) {
            mStub.getUserOpenInfo(client_id, accesstoken, callback);
        }
    }

    @Override
    public void getUserInfo(String client_id, String accesstoken, OAuthUseInfoCallBack callback) {
        if (null != mStub) {
            mStub.getUserInfo(client_id, accesstoken, callback);
        }
    }

    /**
     * Opens the accounts app's intro activity with the caller's package name, the SDK version and
     * the OAuth fields. The response extra lets that app report back to this flow. A null inBundle
     * still sends the package name and version as separate extras.
     */
    private void startApkLogin(Activity activity,
                                      final OAuthResponse response,
                                      Bundle inBundle) {
        Intent intent = new Intent();
        intent.setAction("cn.dradaria.account.OAUTH_ACTION");
        intent.putExtra("packagename", activity.getPackageName());
        // The version is sent both as an extra and inside inBundle.
        intent.putExtra("SDK_VERSION", NetConfig.OAUTH_SDK_VERSION);
        if (inBundle != null) {
            inBundle.putString("packagename", activity.getPackageName());
            inBundle.putString("SDK_VERSION", NetConfig.OAUTH_SDK_VERSION);
            intent.putExtras(inBundle);
        }
        intent.setClassName("cn.dradaria.accounts",
                "cn.dradaria.accounts.AccountIntroActivity");
        intent.putExtra("oauth_response", response);
        activity.startActivity(intent);
    }

    /**
     * Asks the accounts service to turn webUrl into a sync-login URL. If PackageUtils reports no
     * support, it calls onError("app no support") at once and sends no request. Otherwise the
     * service result reaches the callback on the UI thread through WebSynLoginRunable.
     */
    @Override
    public void appWebSynlogin(final String webUrl, final WebSynLoginCallBack callBack,
                               final Activity activity) {
        mServiceHandler = new ServiceRequestHandler(activity.getApplicationContext());
        if (!PackageUtils.isNubiaSupportWebSynLogin(activity)) {
            callBack.onError("app no support");
            return;
        }

        ServiceAsyncRequest serviceAsyncRequest = new ServiceAsyncRequest() {
            @Override
            protected void processRequest(IBinderService service) {
                try {
                    SDKLogUtils.d("webUrl", webUrl);
                    IBinder oauthBinder = service
                            .queryBinder(0);
                    IOAuthAccountService oauthService =
                            IOAuthAccountService.Stub
                                    .asInterface(oauthBinder);
                    Bundle inBundle = new Bundle();
                    inBundle.putString("web_url", webUrl);
                    Bundle outBundle = new Bundle();
                    oauthService.appWebSynlogin(inBundle, outBundle);

                    String synUrl = "";
                    if (outBundle != null) {
                        synUrl = outBundle.getString("syn_url", "");
                    }
                    // The error text is read only when no sync URL came back. For example, syn_url
                    // "" with error "x" leads to onError("x").
                    String errerMg = "";
                    if (TextUtils.isEmpty(synUrl)) {
                        if (outBundle != null) {
                            errerMg = outBundle.getString("error", "");
                        }
                    }
                    SDKLogUtils.d("synUrl", synUrl);
                    SDKLogUtils.d("errerMg", errerMg);

                    activity.runOnUiThread(new WebSynLoginRunable(callBack, synUrl, errerMg));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception the sync URL is empty, so the callback gets onError with
                    // the exception text.
                    activity.runOnUiThread(new WebSynLoginRunable(callBack, "", e.toString()));
                }
            }
        };
        mServiceHandler.sendRequest(serviceAsyncRequest);
    }

    /**
     * Picks the outcome from the URL alone: an empty or null URL leads to onError with the
     * message, which may itself be empty, and any other URL leads to onSuccess with that URL.
     */
    class WebSynLoginRunable implements Runnable {

        private String mSynUrl;
        private String mErrerMsg;
        private WebSynLoginCallBack mCallBack;

        public WebSynLoginRunable(WebSynLoginCallBack callBack, String synUrl, String errerMsg) {
            mSynUrl = synUrl;
            mErrerMsg = errerMsg;
            mCallBack = callBack;
        }

        public void run() {
            if (TextUtils.isEmpty(mSynUrl)) {
                mCallBack.onError(mErrerMsg);
            } else {
                mCallBack.onSuccess(mSynUrl);
            }
        }
    }
}
