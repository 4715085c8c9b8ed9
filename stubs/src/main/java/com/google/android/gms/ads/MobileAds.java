// Stand-in for the ads SDK (not served by any registry here): only the members HarmonogramPlus calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once with null here, while the SDK passes a status object.
        listener.onInitializationComplete(null);
    }
}
