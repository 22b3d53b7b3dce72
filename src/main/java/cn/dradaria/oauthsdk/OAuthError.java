/*
 * Carries one OAuth failure as three strings: error type, description and state. It is Parcelable,
 * so it can be put into an Intent or Bundle and rebuilt on the other side.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OAuth 认证的时候产生的错误
 *
 */
public class OAuthError implements Parcelable {

    private String mErrorType = "";
    private String mErrorDescription = "";
    private String mState = "";

    /**
     * The shorter constructors fill a missing description and state with empty strings. A null
     * argument is stored as null, because the constructor overwrites the field initializers.
     */
    public OAuthError(String errorType) {
        this(errorType, "");
    }

    public OAuthError(String errorType, String errorDescription) {
        this(errorType, errorDescription, "");
    }

    public OAuthError(String errorType, String errorDescription, String state) {
        this.mErrorType = errorType;
        this.mErrorDescription = errorDescription;
        this.mState = state;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public String getState() {
        return mState;
    }


    public static final Parcelable.Creator<OAuthError> CREATOR = new Parcelable.Creator<OAuthError>() {

        @Override
        public OAuthError createFromParcel(Parcel source) {
            // Reads the fields in the order writeToParcel writes them: type, description, state.
            // Changing one order without the other swaps the fields.
            String errorType = source.readString();
            String errorDescription = source.readString();
            String state = source.readString();
            return new OAuthError(errorType, errorDescription, state);
        }

        @Override
        public OAuthError[] newArray(int size) {
            return new OAuthError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mErrorType);
        dest.writeString(mErrorDescription);
        dest.writeString(mState);
    }
}
