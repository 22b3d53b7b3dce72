package cn.dradaria.oauthsdk.response;

/**
 * The app's callback for the sign-in flows of OAuthManager.
 */
public interface OAuthTokenCallBack extends OAuthCallBack {
}
