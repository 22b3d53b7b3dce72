/*
 * Provides two independent network helpers: a connectivity check that reads the active network
 * from ConnectivityManager, and a builder that joins a map into key=value pairs separated by
 * ampersands, optionally URL-encoding values in UTF-8. They share only the charset constant and
 * need no call order.
 */
package cn.dradaria.oauthsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class NetUtils {
	public static final String mCharset_utf_8 = "utf-8";
	
	/**
	 * Check the network is available or not
	 * 
	 * @param context
	 * @return true-network is available, false-otherwise
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Starts false, so a missing ConnectivityManager and a missing or disconnected active
		// network both report unavailable.
		boolean isNetworkAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					isNetworkAvailable = true;
				}
			}
		} catch (Exception e) {
			// Any failure, including the one the log line blames on a missing ACCESS_NETWORK_STATE
			// permission, is swallowed and reported as no network.
			e.printStackTrace();
			Log.d("NetUtils", "The android.permission.ACCESS_NETWORK_STATE needed!");
			isNetworkAvailable = false;
		}
		return isNetworkAvailable;
	}
	
	/**
	 * get parameter string
	 * 
	 * @param isEncode
	 * @param parmsMap
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String genParmsString(boolean isEncode, Map<String, String> parmsMap)
			throws UnsupportedEncodingException {
		StringBuilder parameterBuffer = new StringBuilder();
		// A null map yields an empty string.
		if (parmsMap != null) {
			Iterator<Map.Entry<String, String>> iter = parmsMap.entrySet().iterator();
			String key = null;
			Object obj = null;
			// Entries follow the map's iteration order, with an ampersand added only when another
			// entry follows; for example {a="x y", b="1"} with encoding gives a=x+y&b=1 if the map
			// yields a first.
			while(iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				key = entry.getKey();
				obj = entry.getValue();
				if (obj instanceof Collection) {
					Object[] values = (Object[]) obj; 
				    for(int i = 0; i < values.length; i++){
				    	String str = values[i].toString();
				    	if(isEncode) {
				    		str = URLEncoder.encode(str, mCharset_utf_8);
				    	}
				    	parameterBuffer.append(key).append("=").append(str);
				    	if(i + 1 < values.length) {
				    		parameterBuffer.append("&");
				    	}
				    }
				}else {
					// Only values are encoded and keys are appended as they are; without encoding,
					// a null value is written as the text null.
					if(isEncode) {
						obj = URLEncoder.encode(obj.toString(), mCharset_utf_8);
					}
					parameterBuffer.append(key).append("=").append(obj);
				}
				if (iter.hasNext()) {
					parameterBuffer.append("&");
				}
			}
		}
		return parameterBuffer.toString();
	}
}
