/*
 * Reports the sync-login URL on success, or an error as a plain string, e.g. "app no support".
 */
package cn.dradaria.oauthsdk.response;

/**
 * The app's callback for OAuthManager.appWebSynlogin.
 */
public interface WebSynLoginCallBack {

    public void onSuccess(String synUrl);

    public void onError(String error);
}
