// Stand-in for Google Mobile Ads' NativeCustomFormatAd (com.google.android.gms.ads.nativead), which cannot
// be had here.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

/**
 * Lacks members of the library interface, such as getCustomFormatId.
 */
public interface NativeCustomFormatAd {
  CharSequence getText(String assetName);

  NativeAd.Image getImage(String assetName);

  MediaContent getMediaContent();

  void performClick(String assetName);

  void recordImpression();

  void destroy();

  interface OnCustomFormatAdLoadedListener {
    void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
  }

  interface OnCustomClickListener {
    void onCustomClick(NativeCustomFormatAd ad, String assetName);
  }
}
