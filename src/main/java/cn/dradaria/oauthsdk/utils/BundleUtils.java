/*
 * Copies the six request fields of an OAuthInfo into a new Bundle under the ParamsKey names, five
 * as strings and skip_confirm as a boolean.
 */
package cn.dradaria.oauthsdk.utils;

import android.os.Bundle;

import cn.dradaria.oauthsdk.OAuthInfo;

public class BundleUtils {
	public static Bundle genInBundleOAuthInfo(OAuthInfo info) {
		// Stays null for a null info, so callers get null rather than an empty Bundle.
		Bundle bundle = null;
		if(null != info) {
			bundle = new Bundle();
			bundle.putString(ParamsKey.CLIENT_ID, info.getClientId());
			bundle.putString(ParamsKey.REDIRECT_URI, info.getRedirectUri());
			bundle.putString(ParamsKey.STATE, info.getState());
			bundle.putString(ParamsKey.RESPONSE_TYPE, info.getResponseType());
			bundle.putString(ParamsKey.SCOPE, info.getScope());
			bundle.putBoolean(ParamsKey.SKIP_CONFIRM, info.getSkipConfirm());
		}
		return bundle;
	}
}
