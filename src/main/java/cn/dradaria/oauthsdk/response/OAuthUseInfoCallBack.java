/*
 * Not an OAuthCallBack, but it shares two signatures with it, so one class can implement both with
 * one onUserInfo and one onError.
 */
package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.UserInfo;

/**
 * The app's callback for the profile requests of OAuthManager.
 */
public interface OAuthUseInfoCallBack {

    public void onUserInfo(UserInfo info);

    public void onError(OAuthError error);
}
