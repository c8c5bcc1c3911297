// Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead), which cannot be had
// here: only its Image type is named.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
  public abstract static class Image {
    public abstract Drawable getDrawable();

    public abstract Uri getUri();
  }
}
