/*
 * Sends an OAuthResponse through a Parcel while it wraps a binder to a CallBackAdapter, then calls
 * the copy read back. This checks that token, error and profile calls cross the binder in order
 * and reach the app's OAuthTokenCallBack with their fields intact.
 */
package cn.dradaria.oauthsdk;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthResponseTest {

    @Test
    public void parcelledResponseReachesTheAppsCallbackAcrossTheBinder() {
        // Records each call the app receives, in order, for the single assertion at the end.
        final List<String> seen = new ArrayList<String>();
        OAuthTokenCallBack app = new OAuthTokenCallBack() {
            public void onError(OAuthError error) {
                seen.add("error " + error.getErrorType() + " " + error.getState());
            }

            public void onSuccess(OAuthToken token) {
                seen.add("token " + token.getAccessToken() + " " + token.getState());
            }

            public void onUserInfo(UserInfo info) {
                seen.add("user " + info.getNickName() + " " + info.getMobile());
            }
        };
        OAuthInfo info = new OAuthInfo.Builder().setClientId("c").setRedirectUri("r").build();
        // CallBackAdapter is an inner class of OAuthManagerProxy, so it needs an outer instance to
        // be created.
        final IBinder adapter = new OAuthManagerProxy(info).new CallBackAdapter(info, app);
        // A binder with no local interface, so the other side gets the marshalling proxy.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Passes each transaction on, so every call is still marshalled through Parcels
                // into the adapter's onTransact.
                return adapter.transact(code, data, reply, flags);
            }
        };

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new OAuthResponse(IOAuthCallBack.Stub.asInterface(remote)), 0);
        // Rewinds to the start before reading back what was just written.
        parcel.setDataPosition(0);
        OAuthResponse read = parcel.readParcelable(OAuthResponse.class.getClassLoader());
        parcel.recycle();

        // The token is built from a map holding only access_token, so its state reads back as
        // null, as the expected "token t1 null" shows.
        read.onSuccess(new OAuthToken(Collections.singletonMap("access_token", "t1")));
        read.onError(new OAuthError("3006", "bad token", "s1"));
        UserInfo user = new UserInfo();
        user.setNickName("ann");
        user.setMobile("123");
        read.onUserInfo(user);
        // Both the order and the contents matter: one entry per call, with the error's state "s1"
        // and the profile's nickname and mobile carried across.
        assertEquals("[token t1 null, error 3006 s1, user ann 123]", seen.toString());
    }
}
