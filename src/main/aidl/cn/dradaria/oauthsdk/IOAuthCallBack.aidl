package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

/**
 * The app's callback, carried to the accounts app and to WebOAuthActivity inside OAuthResponse.
 */
interface IOAuthCallBack {
    void onError(in OAuthError error);

    void onSuccess(in OAuthToken token);

    void onUserInfo(in UserInfo info);

    void onCode(in Bundle bundle);

    void onToken(in Bundle bundle);
}
