/*
 * Declares the OAuth entry points: the implicit-token and authorization-code web flows, a code
 * flow through the installed accounts app, opening its certification screen and web sync login. It
 * also inherits the two user-info lookups from IUserInfoManager.
 */
package cn.dradaria.oauthsdk;

import android.app.Activity;

import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;

/**
 * 使用OAuth 接口集合
 *
 */
public interface IOAuthManager extends IUserInfoManager {

    public void webOAuthImplicitToken(OAuthTokenCallBack back, Activity activity);

    public void webOAuthorizationCode(OAuthTokenCallBack back, Activity activity);

    public void ssOAuthCode(OAuthTokenCallBack back, Activity activity);

    public void jumptoCertificationActivity(Activity activity) throws CetificationLackingException;

    public void appWebSynlogin(String webUrl,
                               WebSynLoginCallBack callBack, Activity activity);
}
