/*
 * Fetches the signed-in user's details for a client id and access token, then reports either a
 * UserInfo or an OAuthError through the caller's callback. Each public method first validates its
 * arguments synchronously, then builds a request map holding client_id and access_token and hands
 * it to NetApis with a listener. The listener handles three outcomes: a null response becomes a
 * network error, a nonzero code becomes an error carrying that code and message, and code 0 is
 * read into a UserInfo. The open-info path reads openId, nickname and avatar. The full user-info
 * path also reads email and mobile.
 */
package cn.dradaria.oauthsdk;

import android.text.TextUtils;

import cn.dradaria.oauthsdk.api.NetApis;
import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.api.NetResponseListener;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserManagerProxy implements IUserInfoManager{
    
    @Override
    public void getUserOpenInfo(String client_id, String access_token,
            OAuthUseInfoCallBack callBack) {
        // Validation throws before any request is made, so for bad arguments the callback is never
        // called and the exception reaches the caller instead.
        checkUserParams(client_id, access_token);
        openInfo(client_id, access_token, callBack);
    }
    
    @Override
    public void getUserInfo(String client_id, String accesstoken, OAuthUseInfoCallBack callBack) {
        checkUserParams(client_id, accesstoken);
        userInfo(client_id, accesstoken, callBack);
    }
    
    /**
     * TextUtils.isEmpty is true for both null and "", so either one is rejected. For example,
     * client_id "" throws IllegalArgumentException with the message "client_id is null".
     */
    private void checkUserParams(String client_id, String accesstoken){
        if (TextUtils.isEmpty(client_id)){
            throw new IllegalArgumentException("client_id is null");
        }
        if (TextUtils.isEmpty(accesstoken)){
            throw new IllegalArgumentException("accesstoken is null");
        }
    }
    

    private void openInfo(String client_id, String access_token, final
            OAuthUseInfoCallBack callBack){
        // These two entries form the whole request sent to NetApis.
        Map<String,String> map = new LinkedHashMap<String, String>();
        map.put("client_id", client_id);
        map.put("access_token", access_token);
 
        NetApis.getInstance().getOpenUserInfo(new NetResponseListener<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                // A null response is treated as a transport failure. The return stops
                // result.getCode() from being called on null.
                if (result == null){
                    OAuthError oAuthError = new OAuthError("network_error","network_error");
                    callBack.onError(oAuthError);
                    return;
                } 
                int response_code = result.getCode();
                // Only code 0 counts as success. Any other code, such as 401, becomes
                // OAuthError("401", the response message).
                if (response_code != 0) {
                    String error_description = result.getMessage();
                    OAuthError oAuthError = new OAuthError(String.valueOf(response_code),error_description);
                    callBack.onError(oAuthError);
                } else {
                    // Each field is cast to String, so a value of another type throws
                    // ClassCastException and is reported as a "json exception" error. The callback
                    // call is inside the try, so an exception thrown from onUserInfo is reported
                    // the same way.
                    try { 
                        UserInfo userInfo = new UserInfo();
                        String openid = (String) result.get("openId");
                        userInfo.setOpenId(openid);
                        String nickname = (String) result.get("nickname");
                        userInfo.setNickName(nickname);
                        String avatar = (String) result.get("avatar");
                        userInfo.setAvatar(avatar);
                        callBack.onUserInfo(userInfo);  
                    } catch (Exception e) {
                        e.printStackTrace();
                        OAuthError oAuthError = new OAuthError("json exception","json exception");
                        callBack.onError(oAuthError);
                    }
                } 
            }
        }, map);
    }

    private void userInfo(String client_id, String access_token, final
            OAuthUseInfoCallBack callBack){
        // Sends the same two request entries as openInfo, but through the getUserInfo endpoint.
        Map<String,String> map = new LinkedHashMap<String, String>();
        map.put("client_id", client_id);
        map.put("access_token", access_token);
 
        NetApis.getInstance().getUserInfo(new NetResponseListener<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                if (result == null){
                    OAuthError oAuthError = new OAuthError("network_error","network_error");
                    callBack.onError(oAuthError);
                    return;
                } 
                int response_code = result.getCode();
                if (response_code != 0) {
                    String error_description = result.getMessage();
                    OAuthError oAuthError = new OAuthError(String.valueOf(response_code),error_description);
                    callBack.onError(oAuthError);
                } else {
                    try { 
                        UserInfo userInfo = new UserInfo();
                        String openid = (String) result.get("openId");
                        userInfo.setOpenId(openid);
                        String nickname = (String) result.get("nickname");
                        userInfo.setNickName(nickname);
                        String avatar = (String) result.get("avatar");
                        userInfo.setAvatar(avatar);
                        // This path reads everything openInfo reads, plus email and mobile.
                        String email = (String) result.get("email");
                        userInfo.setEmail(email);
                        String mobile = (String) result.get("mobile");
                        userInfo.setMobile(mobile);
                        callBack.onUserInfo(userInfo);  
                    } catch (Exception e) {
                        e.printStackTrace();
                        OAuthError oAuthError = new OAuthError("json exception","json exception");
                        callBack.onError(oAuthError);
                    }
                } 
            }
        }, map);
    }

}
