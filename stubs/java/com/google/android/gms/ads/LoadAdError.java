// Stand-in for the AdMob SDK's LoadAdError: a code and a message.
package com.google.android.gms.ads;

public class LoadAdError {
    public int code;
    public String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
