/*
 * Public facade that checks its arguments and then forwards each call to an OAuthManagerProxy
 * built from the given OAuthInfo. The three token flows need a non-null, non-finishing activity
 * and an available network. Without a network they report an OAuthError through the callback
 * instead of starting. Certification checks only the activity, and sync login checks the activity
 * and the callback. The user-info calls are forwarded without checks.
 */
package cn.dradaria.oauthsdk;

import android.app.Activity;

import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;
import cn.dradaria.oauthsdk.utils.NetUtils;

public class OAuthManager implements IOAuthManager {

    /**
     * Assigned once in the constructor and never reassigned here.
     */
    private IOAuthManager mStub;

    public OAuthManager(OAuthInfo oauthInfo) {
        mStub = new OAuthManagerProxy(oauthInfo);
    }

    @Override
    public void webOAuthImplicitToken(OAuthTokenCallBack back, Activity activity) {
        if (!checkParams(back, activity)) return;
        if (null != mStub) {
            mStub.webOAuthImplicitToken(back, activity);
        }
    }

    @Override
    public void webOAuthorizationCode(OAuthTokenCallBack back, Activity activity) {
        if (!checkParams(back, activity)) return;
        if (null != mStub) {
            mStub.webOAuthorizationCode(back, activity);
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
     * Throws IllegalArgumentException for a null or finishing activity. When NetUtils reports no
     * network it calls back.onError with type "network_error" and returns false, so the caller
     * skips delegation. Otherwise it returns true.
     */
    private boolean checkParams(OAuthTokenCallBack back, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException(
                    "activity should not be null and should be running");
        }
        if (!NetUtils.isNetworkAvailable(activity.getApplicationContext())) {
            back.onError(new OAuthError(
                    "network_error",
                    "no available network"));
            return false;
        }
        return true;
    }

    @Override
    public void ssOAuthCode(OAuthTokenCallBack back, Activity activity) {
        if (!checkParams(back, activity)) return;
        if (null != mStub) {
            mStub.ssOAuthCode(back, activity);
        }
    }

    @Override
    public void jumptoCertificationActivity(Activity activity) throws CetificationLackingException {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException(
                    "activity should not be null and should be running");
        }
        if (null != mStub) {
            mStub.jumptoCertificationActivity(activity);
        }
    }

    @Override
    public void appWebSynlogin(String webUrl, WebSynLoginCallBack callBack, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException(
                    "activity should not be null and should be running");
        }
        // The callback is checked here because the proxy calls callBack.onError directly when the
        // device lacks sync-login support.
        if (callBack == null) {
            throw new IllegalArgumentException("callback is null");
        }

        if (null != mStub) {
            mStub.appWebSynlogin(webUrl, callBack, activity);
        }
    }
}
