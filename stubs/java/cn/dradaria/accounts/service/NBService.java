/*
 * Stand-in for NBService of the phone's accounts app (cn.dradaria.accounts), which is another app
 * and can't be had here. queryBinder(0) gives its OAuth service, which answers from the account
 * signed in on the phone.
 */
package cn.dradaria.accounts.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dradaria.accounts.AccountIntroActivity;
import cn.dradaria.binder.IBinderService;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;

public class NBService extends Service {

    private final IOAuthAccountService.Stub mOAuthService = new IOAuthAccountService.Stub() {

        @Override
        public void getCode(Bundle inBundle, Bundle outBundle) {
            String token = accountToken();
            System.out.println("[accounts app] getCode for " + inBundle.getString("client_id")
                    + ": " + (token == null ? "no account signed in" : "the account's token"));
            if (token != null) {
                outBundle.putString(AccountIntroActivity.TOKEN_TYPE, token);
            }
        }

        @Override
        public void appWebSynlogin(Bundle inBundle, Bundle outBundle) {
            String webUrl = inBundle.getString("web_url");
            String token = accountToken();
            if (token == null) {
                outBundle.putString("error", "no account signed in");
            } else if (TextUtils.isEmpty(webUrl)) {
                outBundle.putString("error", "web_url is empty");
            } else {
                outBundle.putString("syn_url", webUrl + (webUrl.contains("?") ? "&" : "?")
                        + "access_token=" + token);
            }
        }
    };

    private final IBinderService.Stub mBinder = new IBinderService.Stub() {

        @Override
        public IBinder queryBinder(int code) {
            System.out.println("[accounts app] NBService queryBinder(" + code + ")");
            return code == 0 ? mOAuthService : null;
        }
    };

    private String accountToken() {
        AccountManager accounts = AccountManager.get(this);
        Account[] signedIn = accounts.getAccountsByType(AccountIntroActivity.ACCOUNT_TYPE);
        return signedIn.length == 0 ? null
                : accounts.peekAuthToken(signedIn[0], AccountIntroActivity.TOKEN_TYPE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
