/*
 * A checked exception, so every caller of the certification jump must handle it; with only the
 * default constructor it carries no message.
 */
package cn.dradaria.oauthsdk.utils;

/**
 * Thrown when the accounts app's certification screen cannot be started.
 */
public class CetificationLackingException extends Exception {

    private static final long serialVersionUID = 1L;
}
