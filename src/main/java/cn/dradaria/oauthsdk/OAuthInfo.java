/*
 * Holds the OAuth request parameters: client id, redirect URI, response type, scope, state and a
 * skip-confirm flag. It is created through the nested Builder and can then be changed through
 * setters that return the same instance for chaining. It is Serializable so the web authorization
 * screen can receive it in a Bundle. Because it is mutable, the proxy that receives the instance
 * changes its response type in place for each flow.
 */
package cn.dradaria.oauthsdk;

import java.io.Serializable;

/**
 * 构建 OAuth 需要的数据结构
 */
public class OAuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mClientId;
    private String mRedirectUri;
    private String mResponseType;
    private String mScope = "";
    private String mState;
    private boolean mSkipConfirm;

    private OAuthInfo(Builder builder) {
        mClientId = builder.clientId;
        mRedirectUri = builder.redirectUri;
        mResponseType = builder.responseType;
        // This overwrites the empty-string initializer, so scope is null unless the builder's
        // setScope was called.
        mScope = builder.scope;
        mState = builder.state;
        mSkipConfirm = builder.skipConfirm;
    }

    public OAuthInfo setClientId(String client_id) {
        mClientId = client_id;
        return this;
    }

    public OAuthInfo setRedirectUri(String redirect_uri) {
        mRedirectUri = redirect_uri;
        return this;
    }

    public OAuthInfo setScope(String scope) {
        mScope = scope;
        return this;
    }

    public OAuthInfo setState(String state) {
        mState = state;
        return this;
    }

    public OAuthInfo setSkipConfirm(boolean skip_confirm) {
        mSkipConfirm = skip_confirm;
        return this;
    }

    /**
     * OAuthManagerProxy calls this with "token" or "code" before each flow, which changes the same
     * object the caller built.
     */
    public OAuthInfo setResponseType(String reponse_type) {
        mResponseType = reponse_type;
        return this;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public String getResponseType() {
        return mResponseType;
    }

    public String getScope() {
        return mScope;
    }

    public String getState() {
        return mState;
    }

    public boolean getSkipConfirm() {
        return mSkipConfirm;
    }

    public static class Builder {

        private String clientId;
        private String redirectUri;
        /**
         * The default is the implicit "token" flow, though each flow in the proxy sets its own
         * value before starting.
         */
        private String responseType = "token";
        private String scope;
        private String state;
        private boolean skipConfirm;

        public Builder setClientId(String client_id) {
            clientId = client_id;
            return this;
        }

        public Builder setRedirectUri(String redirect_uri) {
            redirectUri = redirect_uri;
            return this;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setSkipConfirm(boolean skip_confirm) {
            skipConfirm = skip_confirm;
            return this;
        }

        public Builder setResponseType(String reponse_type) {
            responseType = reponse_type;
            return this;
        }

        public OAuthInfo build() {
            return new OAuthInfo(this);
        }
    }
}
