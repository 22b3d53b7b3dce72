/*
 * Stand-in for the sign-in screen of the phone's accounts app (cn.dradaria.accounts), which is
 * another app and can't be had here. Its Sign in button signs the account in with the OAuth server
 * and answers the SDK's oauth_response with the account's access token; leaving it with the back
 * key answers an empty bundle.
 */
package cn.dradaria.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.response.OAuthResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AccountIntroActivity extends Activity {

    public static final String ACCOUNT_TYPE = "com.ztemt";
    public static final String TOKEN_TYPE = "oauth_access_token";

    private OAuthResponse mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResponse = getIntent().getParcelableExtra("oauth_response");
        Button button = new Button(this);
        button.setText("Sign in");
        button.setOnClickListener(view -> new Thread(() -> {
            final Bundle answer = new Bundle();
            try {
                answer.putString(TOKEN_TYPE, signIn(this, getIntent().getStringExtra("client_id"),
                        getIntent().getStringExtra("redirect_uri")));
            } catch (IOException e) {
                System.out.println("[accounts app] sign-in failed: " + e);
            }
            runOnUiThread(() -> answer(answer));
        }).start());
        setContentView(button);
    }

    @Override
    public void onBackPressed() {
        answer(new Bundle());
    }

    private void answer(Bundle bundle) {
        System.out.println("[accounts app] AccountIntroActivity answers onCode " + bundle);
        mResponse.onCode(bundle);
        finish();
    }

    /**
     * Signs the account in with the OAuth server, on behalf of the given client, and keeps the
     * access token with the account. Returns the token, or null when the server refused.
     */
    public static String signIn(Context context, String clientId, String redirectUri)
            throws IOException {
        URL url = new URL(NetConfig.getURLDOMAIN() + NetConfig.AUTHORIZE + "?response_type=token"
                + "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
                + "&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        int start = location == null ? -1 : location.indexOf("#access_token=");
        if (start < 0) {
            return null;
        }
        String token = location.substring(start + 14).split("&")[0];
        Account account = new Account("demo-user", ACCOUNT_TYPE);
        AccountManager accounts = AccountManager.get(context);
        accounts.addAccountExplicitly(account, null, null);
        accounts.setAuthToken(account, TOKEN_TYPE, token);
        System.out.println("[accounts app] signed in " + account.name);
        return token;
    }
}
