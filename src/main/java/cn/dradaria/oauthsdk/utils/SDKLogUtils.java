/*
 * Sends all SDK debug messages to android.util.Log at debug level from one place.
 */
package cn.dradaria.oauthsdk.utils;

import android.util.Log;

public class SDKLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
