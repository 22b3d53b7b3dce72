/*
 * Stores the app's OAuthCallBack in mOAuthBack for subclasses that implement the IOAuthCallBack
 * methods to call.
 */
package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.response.OAuthCallBack;

/**
 * Binder side of IOAuthCallBack that hands the results on to the app's callback.
 */
public abstract class OAuthCallBackAdapter extends IOAuthCallBack.Stub {

    protected OAuthCallBack mOAuthBack;

    public OAuthCallBackAdapter(OAuthCallBack back) {
        mOAuthBack = back;
    }
}
