/*
 * Holds the server base addresses and endpoint paths for the SDK. getURLDOMAIN chooses the base: a
 * domain set through setURLDomain wins; otherwise the one tied to the current Environment is used,
 * and that starts as RELEASE. Callers append a path constant such as AUTHORIZE to the base.
 */
package cn.dradaria.oauthsdk.api;

public class NetConfig {
    public static enum Environment {
        RELEASE, TEST, DEBUG
    }

    public static final String URL_DOMAIN_RELEASE = "https://asdk.server.oauth-vendor.example";
    public static final String URL_DOMAIN_TEST = "https://passport-test.server.oauth-vendor.example";
    public static final String URL_DOMAIN_DEV = "https://passport-dev.server.oauth-vendor.example/oauth_sdk";
    /**
     * Static, so a change made through setEnvironment affects every later request in the process.
     */
    private static Environment environment = Environment.RELEASE;
    /**
     * When set, replaces the environment's domain, e.g. with a server on this machine.
     */
    private static String urlDomain = null;

    public static String getURLDOMAIN() {
        if (urlDomain != null) {
            return urlDomain;
        }
        if (Environment.RELEASE == environment) {
            return URL_DOMAIN_RELEASE;
        } else if (Environment.TEST == environment) {
            return URL_DOMAIN_TEST;
        } else if (Environment.DEBUG == environment) {
            return URL_DOMAIN_DEV;
        } else {
            // Reached only when environment is null, e.g. after setEnvironment(null), because the
            // three enum values are all handled above.
            return URL_DOMAIN_RELEASE;
        }
    }

    public static void setEnvironment(Environment envir) {
        environment = envir;
    }

    /**
     * Base address such as "http://127.0.0.1:8080"; null goes back to the environment's domain.
     */
    public static void setURLDomain(String domain) {
        urlDomain = domain;
    }

    /**
     * Paths appended to getURLDOMAIN(); each starts with a slash because none of the domains ends
     * with one.
     */
    public static final String AUTHORIZE = "/oauth2/authorize";
    public static final String OPEN_INFO = "/user/open_info";
    public static final String USER_INFO = "/user/user_info";

    public static final String AUTHORIZE_ZTE = "/oauth2/authorize.zte";

    public static final String OAUTH_CODE = "/oauth2/code";


    public static final String OAUTH_SDK_VERSION = "1.0.2";

}
