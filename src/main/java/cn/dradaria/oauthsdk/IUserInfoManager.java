/*
 * Declares two asynchronous user-info lookups, each taking a client id and an access token and
 * reporting through an OAuthUseInfoCallBack.
 */
package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;

/**
 *
 * 使用OAuth 接口集合
 *
 */
public interface IUserInfoManager {


    public void getUserOpenInfo(final String client_id, final String accesstoken,
                                final OAuthUseInfoCallBack callback);

    public void getUserInfo(final String client_id, final String accesstoken,
                            final OAuthUseInfoCallBack callback);
}
