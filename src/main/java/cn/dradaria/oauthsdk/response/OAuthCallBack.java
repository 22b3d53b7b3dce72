/*
 * Three outcomes in one callback: an error, a token, or a profile; OAuthTokenCallBack extends it,
 * and OAuthCallBackAdapter holds one.
 */
package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

/**
 * Receives the outcome of an OAuth flow.
 */
public interface OAuthCallBack {

    public void onError(OAuthError error);

    public void onSuccess(OAuthToken token);

    public void onUserInfo(UserInfo info);
}
