// Stand-in for the ads SDK (not served by any registry here): a plain grey placeholder banner;
// loadAd reports onAdLoaded. Only the members HarmonogramPlus calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setText("Reklama");
    }

    /**
     * The unit ID is ignored here, while the SDK needs it to request ads.
     */
    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize size) {
        adSize = size;
        setWidth(size.getWidthInPixels(getContext()));
        setHeight(size.getHeightInPixels(getContext()));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
