// Stand-in for the ads SDK (not served by any registry here): only the members HarmonogramPlus calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
