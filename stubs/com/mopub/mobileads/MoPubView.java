// Stand-in for the MoPub SDK (not served by any registry):
// the banner view type; the project only tests views against it.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }
}
