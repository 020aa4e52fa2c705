// Stand-in for Audience Network's AdError.
package com.facebook.ads;

/**
 * Unlike Audience Network's AdError, which also offers getErrorCode, this stub has no such method.
 */
public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
