// Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms.ads), which cannot be had here. There is
// no ad server: every load ends, asynchronously on the main thread, in AdListener.onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Each loadAd posts a fixed onAdFailedToLoad to the main looper, and custom-format listeners are
 * dropped, unlike Google Mobile Ads, which requests an ad and can deliver it.
 */
public class AdLoader {
  private final AdListener adListener;

  private AdLoader(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdManagerAdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adListener != null) {
        adListener.onAdFailedToLoad(new LoadAdError(2, "No ad server reachable.", "com.google.android.gms.ads"));
      }
    });
  }

  public static class Builder {
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {}

    public Builder forCustomFormatAd(String formatId,
                                     NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                     NativeCustomFormatAd.OnCustomClickListener clickListener) {
      return this;
    }

    public Builder withAdListener(AdListener adListener) {
      this.adListener = adListener;
      return this;
    }

    public Builder withNativeAdOptions(NativeAdOptions options) {
      return this;
    }

    public AdLoader build() {
      return new AdLoader(adListener);
    }
  }
}
