/*
 * Carries an IOAuthCallBack binder inside a Parcelable so an Intent can deliver it to the web
 * login screen, and forwards each callback to that binder. writeToParcel writes the binder, and
 * the private constructor reads it back through IOAuthCallBack.Stub.asInterface, so the receiving
 * side works through an interface over the same binder. Each forwarding method does nothing when
 * no callback is set and catches RemoteException, so a failed remote call does not crash the
 * caller.
 */
package cn.dradaria.oauthsdk.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.oauthsdk.IOAuthCallBack;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

public class OAuthResponse implements Parcelable, OAuthCallBack{

    private IOAuthCallBack mCallBack;

    public OAuthResponse(IOAuthCallBack callback) {
        this.mCallBack = callback;
    }

    public void setOAuthCallBack(IOAuthCallBack callback){
        this.mCallBack = callback;
    }

    public IOAuthCallBack getOAuthCallBack(){
        return this.mCallBack;
    }

    /**
     * Used only by CREATOR; it reads the binder from the same slot that writeToParcel wrote it to.
     */
    private OAuthResponse(Parcel parcel) {
        this.mCallBack = IOAuthCallBack.Stub
                .asInterface(parcel.readStrongBinder());
    }

    public static final Parcelable.Creator<OAuthResponse> CREATOR = new Parcelable.Creator<OAuthResponse>() {

        @Override
        public OAuthResponse createFromParcel(Parcel source) {
            return new OAuthResponse(source);
        }

        @Override
        public OAuthResponse[] newArray(int size) {
            return new OAuthResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The callback must be non-null here because asBinder is called on it directly.
        dest.writeStrongBinder(mCallBack.asBinder());
    }

    @Override
    public void onError(OAuthError error) {
        try {
            if (null != mCallBack) {
                mCallBack.onError(error);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(OAuthToken token) {
        try {
            if (null != mCallBack) {
                mCallBack.onSuccess(token);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInfo(UserInfo info) {
        try {
            if (null != mCallBack) {
                mCallBack.onUserInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * onCode and onToken pass a Bundle straight through, with the same null check and
     * RemoteException handling as the methods above.
     */
    public void onCode(Bundle bundle) {
        try {
            if (null != mCallBack) {
                mCallBack.onCode(bundle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onToken(Bundle bundle) {
        try {
            if (null != mCallBack) {
                mCallBack.onToken(bundle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
