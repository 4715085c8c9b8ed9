// Stand-in for the consent SDK (not served by any registry here): only the members HarmonogramPlus calls.
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            // Ignored here, while the SDK's builder keeps the flag.
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
