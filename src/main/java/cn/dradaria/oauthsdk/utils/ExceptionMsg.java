/*
 * Collects fixed message strings for exceptions, one for each failed input check (activity,
 * OAuthInfo, client_id, redirect_uri, access token, scope, callback) and one for JSON errors.
 */
package cn.dradaria.oauthsdk.utils;

/**
 * Define exception message
 *
 */

public class ExceptionMsg {
    /**
     * activity should not be null
     */
    public static final String ACTIVITY_NULL = "activity should not be null and should be running";
    /**
     * oauthinfo object is null
     */
    public static final String OAUTHINFO_NULL = "oauthinfo is null";
	/**
	 * Unlike its neighbours, the redirect_uri message says empty rather than null.
	 */
	public static final String CLIENT_ID_NULL = "client_id is null";
	public static final String REDIRECT_URI_EMPTY = "redirect_uri is empty";
	
	public static final String JSONEXCEPTION = "json exception";
	public static final String ACCESSTOKEN_NULL = "accesstoken is null";
	public static final String SCOPE_NULL = "scope is null";
	public static final String CALLBACK_NULL = "callback is null";
}
