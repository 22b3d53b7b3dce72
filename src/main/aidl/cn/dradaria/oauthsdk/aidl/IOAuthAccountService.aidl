package cn.dradaria.oauthsdk.aidl;

/**
 * The accounts app's OAuth service. Each call fills outBundle.
 */
interface IOAuthAccountService {
    void getCode(in Bundle inBundle, out Bundle outBundle);

    void appWebSynlogin(in Bundle inBundle, out Bundle outBundle);
}
