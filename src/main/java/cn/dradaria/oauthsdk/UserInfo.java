/*
 * Carries the five profile strings of a user across a Parcel, so a profile can cross a binder
 * call. writeToParcel and CREATOR must read and write the same fields in the same order.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 *
 */
public class UserInfo implements Parcelable {

    private String mOpenId;
    private String mNickName;
    private String mAvatar;
    private String mEmail;
    private String mMobile;

    /**
     * Every field stays null until its setter runs; a profile without a mobile number returns null
     * from getMobile.
     */
    public UserInfo() {
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Read in the order writeToParcel writes.
            UserInfo info = new UserInfo();
            info.mOpenId = source.readString();
            info.mNickName = source.readString();
            info.mAvatar = source.readString();
            info.mEmail = source.readString();
            info.mMobile = source.readString();
            return info;
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Only allocates the array; its slots stay null for Parcel to fill.
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: a new field has to go at the same position in
        // createFromParcel too, or each later field would be read into the wrong one. Null strings
        // go through and come back as null.
        dest.writeString(mOpenId);
        dest.writeString(mNickName);
        dest.writeString(mAvatar);
        dest.writeString(mEmail);
        dest.writeString(mMobile);
    }
}
