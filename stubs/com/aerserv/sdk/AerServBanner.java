// Stand-in for the AerServ SDK (not served by any registry):
// a banner view. show() reports, on the main looper, AD_LOADED then AD_IMPRESSION to the
// configured placement's listener (AD_FAILED for an unfilled placement). pause() and play() only
// affect refreshes, which the stand-in does not make; after kill() nothing more is reported.
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {
    private AerServConfig config;
    private boolean killed;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        final AerServConfig shown = config;
        if (shown == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (killed) {
                return;
            }
            if (shown.isUnfilled()) {
                shown.fireNoFill();
            } else {
                shown.fire(AerServEvent.AD_LOADED);
                shown.fire(AerServEvent.AD_IMPRESSION);
            }
        });
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
        killed = true;
    }
}
