/*
 * Holds the result of an OAuth authorization as six string fields read from a key-value map, and
 * lets it be passed between Android components as a Parcelable. writeToParcel packs the fields
 * back into a map under the same six keys and writes it. CREATOR reads that map back and passes it
 * to the map constructor, so both directions depend on the key names matching exactly.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 授权获取的token数据类
 *
 */

public class OAuthToken implements Parcelable{
  
    private String mAccessToken;
    private String mExpireIn;
    private String mScope;
    private String mClientKey;
    private String mState;
    private String mCode;
    
    /**
     * A key that is absent leaves its field null, and keys other than these six are ignored.
     */
    public OAuthToken(Map<String,String> oauthResult){
        mAccessToken = oauthResult.get("access_token");
        // The lifetime is stored as the raw string from the map and is never parsed into a number
        // here.
        mExpireIn = oauthResult.get("expires_in");
        mScope = oauthResult.get("scope");
        mClientKey = oauthResult.get("client_key");
        mState = oauthResult.get("state");
        mCode = oauthResult.get("code");
 
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getExpireIn() {
        return mExpireIn;
    }

    public String getScope() {
        return mScope;
    }

    public String getClientKey() {
        return mClientKey;
    }
    public String getState() {
        return mState;
    }

    public String getCode() {
        return mCode;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The map is rebuilt on every write, and null fields are written as null values.
        // LinkedHashMap keeps the keys in the order they were put.
        Map<String,String> map = new LinkedHashMap<String,String>();
        map.put("access_token", mAccessToken);
        map.put("expires_in", mExpireIn);
        map.put("scope", mScope);
        map.put("client_key", mClientKey);
        map.put("state", mState);
        map.put("code", mCode);
        dest.writeMap(map);
    }
    
    public static final Parcelable.Creator<OAuthToken> CREATOR = new Creator<OAuthToken>() {   
        @Override
        public OAuthToken[] newArray(int size) {
            return new OAuthToken[size];
        }
        
        @Override
        public OAuthToken createFromParcel(Parcel source) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // readMap fills the map passed in, using this class's loader for the values, and the
            // constructor then picks out the six known keys.
            source.readMap(map, OAuthToken.class.getClassLoader());
            return new OAuthToken(map);
        }
    };
    
   

}
