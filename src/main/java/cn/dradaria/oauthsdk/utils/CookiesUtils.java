/*
 * Ends the web session by clearing every cookie in the process-wide CookieManager, asynchronously,
 * with no callback to wait for.
 */
package cn.dradaria.oauthsdk.utils;

import android.content.Context;
import android.webkit.CookieManager;

public class CookiesUtils {

    /**
     * Clears the WebView's cookies, ending the web session of the authorization page.
     */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
