// Stand-in for Google Mobile Ads' AdView: a placeholder text view; no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) { this(context, null); }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shows fixed text; the real AdView is a ViewGroup.
        setText("Ad");
    }

    /** Does nothing: there is no ad server. */
    public void loadAd(AdRequest request) {}
}
