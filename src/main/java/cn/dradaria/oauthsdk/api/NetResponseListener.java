/*
 * Single-method callback for a reply of type T, delivered whole.
 */
package cn.dradaria.oauthsdk.api;

/**
 * Receives the result of a NetApis request; the result may be null.
 */
public interface NetResponseListener<T> {

    public void onResult(T result);
}
