/*
 * Wraps the JSON envelope the server returns: an integer code, a message and an optional response
 * object. parse turns a raw body into a NetResponse and uses negative codes for local failures;
 * get reads single keys from the response object. The JSON constructor copies only the fields that
 * are present, so missing ones keep their defaults of 0 and null.
 */
package cn.dradaria.oauthsdk.api;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetResponse {

    private int mCode;
    private String mMessage;
    private JSONObject mResponse;

    public NetResponse(int code) {
        mCode = code;
    }

    public NetResponse(int code, String msg) {
        mCode = code;
        mMessage = msg;
    }

    public NetResponse(JSONObject object) {
        try {
            // If any key has a type the getter cannot convert, JSONException is thrown and caught
            // here, and fields set before it keep their values.
            if (object.has("code")) {
                int code = object.getInt("code");
                setCode(code);
            }

            if (object.has("message")) {
                String message = object.getString("message");
                setMessage(message);
            }

            if (object.has("response")) {
                JSONObject response = object.getJSONObject("response");
                setResponse(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcomes: a null or empty body gives code -1, text that is not a JSON object gives -2, and a
     * JSON object with no "code" key gives null, e.g. "{}" returns null.
     */
    public static NetResponse parse(String result) {
        Log.d("NetResponse", "result length=" + (result == null ? 0 : result.length()));
        NetResponse netResponse = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("code")) {
                    netResponse = new NetResponse(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
                netResponse = new NetResponse(-2, "ERROR_DATA_FORMAT_INCORRECT");
            }

        } else {
            netResponse = new NetResponse(-1, "ERROR_NETWORK_UNAVAILABLE");
        }
        return netResponse;
    }

    /**
     * Returns null when there is no response object or the key is absent.
     */
    public Object get(String key) {
        Object value = null;
        if (mResponse == null)
            return value;
        try {
            if (mResponse.has(key)) {
                value = mResponse.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String msg) {
        this.mMessage = msg;
    }

    public JSONObject getResponse() {
        return mResponse;
    }

    public void setResponse(JSONObject response) {
        this.mResponse = response;
    }


}
