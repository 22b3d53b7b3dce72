package cn.dradaria.oauthsdk.utils;

/**
 * Key that used to obtain values
 *
 */
public interface ParamsKey {
    /** The {@code client_id} parameter. */
    String CLIENT_ID = "client_id";
    /** The {@code redirect_uri} parameter. */
    String REDIRECT_URI = "redirect_uri";
    /** The {@code state} parameter. */
    String STATE = "state";
    /** The {@code response_type} parameter. */
    String RESPONSE_TYPE = "response_type";
    /** The {@code scope} parameter. */
    String SCOPE = "scope";
    /** The {@code skip_confirm} parameter. */
    String SKIP_CONFIRM = "skip_confirm";

    /**  The {@code access_token}  */
    String ACCESS_TOKEN = "access_token";
    /**  The {@code expires_in}  */
    String EXPIRES_IN = "expires_in";

    /**  The {@code client_key}  */
    String CLIENT_KEY = "client_key";
    
    /**  The {@code pass_ticket}  */
    String PASS_TICKET= "pass_ticket";

    /**  The {@code oauth_response}  */
    String OAUTH_REPONSE = "oauth_response";
    
    /** The {@code oauthinfo} parameter. */
    String OAUTH_INFO = "oauthinfo";
    
    /** The {@code packagename} parameter */
    String OAUTH_PACKAGE_NAME = "packagename";

    /** The oauth action */
    String ACTION_OAUTH = "cn.dradaria.account.OAUTH_ACTION";

    /** The oauth sdk version key */
    String OAUTH_SDK_VERSION = "SDK_VERSION";

    /** The web url that needs to login */
    String WEB_URL = "web_url";

    /** The {@code syn_url}, web login request url  */
    String SYN_URL = "syn_url";

    /** The {@code error}, error string  */
    String CLIENT_ERROR = "error";
    
    /**  The Part of intent data  **/
    String NUBIA_ACCOUNT_PKGNAME = "cn.dradaria.accounts";
    /**
     * Component and action that open the certification screen inside the accounts app. The package
     * here equals NUBIA_ACCOUNT_PKGNAME.
     */
    String NUBIA_ACCOUNT_CERTIFICATION_ACTIVITY = "cn.dradaria.accounts.details.certification.CertificationActivity";
    String CERTIFICATION_ACTION = "cn.dradaria.account.CERTIFICATION_ACTION";
    /**
     * Request code for starting that screen. The result must be matched against this same value,
     * so changing it affects both the sender and the handler.
     */
    int REQUEST_TOKEN_CERTIFICATION = 10001;

}
