// Stand-in for the User Messaging Platform consent SDK (not served): why a consent step failed (no stand-in step fails).
package com.google.android.ump;

public class FormError {
    public int getErrorCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
