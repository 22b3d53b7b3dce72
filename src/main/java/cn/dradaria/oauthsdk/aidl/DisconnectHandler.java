/*
 * Lets an idle timer ask whether a connection is free and close it without knowing the
 * connection's class.
 */
package cn.dradaria.oauthsdk.aidl;

/**
 * What DisconnectTimerTask asks of the connection it closes when idle.
 */
interface DisconnectHandler {

    boolean isConnectionFree();

    void disconnect();
}
