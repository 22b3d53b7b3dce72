/*
 * Only the Context constructor exists, so the view is created in code and can't be inflated from
 * XML, which needs an AttributeSet constructor.
 */
package cn.dradaria.oauthsdk.ui;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that WebOAuthActivity shows the authorization page in.
 */
public class ProcessWebView extends WebView {

    public ProcessWebView(Context context) {
        super(context);
    }
}
