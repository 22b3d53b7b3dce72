/*
 * Builds the authorize URL from an OAuthInfo and splits the key=value strings that come back in a
 * redirect. getWebUrlWithOAuhtInfo joins the domain, the authorize path and a query made by
 * genParamString. oauthInfoEncode URL-encodes the client id and redirect URI in place;
 * genParamString encodes nothing, so values reach the URL exactly as they are held.
 */
package cn.dradaria.oauthsdk.ui;

import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.api.NetConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebUtil {

    /**
     * Changes info in place, so calling it twice encodes twice, e.g. "a b" becomes "a+b" and then
     * "a%2Bb".
     */
    public static void oauthInfoEncode(OAuthInfo info) {

        if (info == null) {
            return;
        }

        try {
            String clien_id = URLEncoder.encode(info.getClientId(), "utf8");
            String redirect_uri = URLEncoder.encode(info.getRedirectUri(),
                    "utf8");
            info.setClientId(clien_id);
            info.setRedirectUri(redirect_uri);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static String getWebUrlWithOAuhtInfo(OAuthInfo info) {
        if (info == null) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(NetConfig.getURLDOMAIN());
        stringBuffer.append(NetConfig.AUTHORIZE);
        stringBuffer.append("?");

        // A HashMap, so the order of parameters in the URL is not fixed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("client_id", info.getClientId());
        map.put("redirect_uri", info.getRedirectUri());
        map.put("response_type", info.getResponseType());
        map.put("scope", info.getScope());
        map.put("state", info.getState());
        map.put("skip_confirm", info.getSkipConfirm());
        String paramString = genParamString(map);

        stringBuffer.append(paramString);
        return stringBuffer.toString();
    }

    /**
     * e.g. {a=1, b=2} gives "a=1&b=2" in iteration order; a null or empty map gives "".
     */
    public static String genParamString(Map<String, Object> map) {
        StringBuffer stringBuffer = new StringBuffer();
        if (null != map) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                stringBuffer.append(key).append("=").append(value);
                if (iterator.hasNext()) {
                    stringBuffer.append("&");
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Splits on "&" and then at the first "=" of each pair, e.g. "access_token=t&state=s" gives
     * {access_token=t, state=s} in input order; a value keeps any later "=" characters, and a
     * repeated key keeps its last value. A pair with no "=" makes substring throw, and the callers
     * catch that.
     */
    public static Map<String, String> splitResponseParams(String query) throws Exception {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return query_pairs;
    }
}
