// Stand-in for the User Messaging Platform consent SDK (not served): the parameters of a consent update.
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        /**
         * The flag is dropped here, unlike the real builder.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
