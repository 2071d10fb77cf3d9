// Stand-in for the User Messaging Platform consent SDK (not served): the consent state.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    boolean canRequestAds();

    int getConsentStatus();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    /**
     * Only NOT_REQUIRED here; the real one also has UNKNOWN, REQUIRED and OBTAINED.
     */
    @interface ConsentStatus {
        int NOT_REQUIRED = 1;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
