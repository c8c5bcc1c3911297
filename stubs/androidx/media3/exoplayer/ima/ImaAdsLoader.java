// Stand-in for media3's IMA ads loader (androidx.media3:media3-exoplayer-ima), which is not served: the members
// the app calls, on media3's AdsLoader. With no ad server here every ad request fails and the ad playback state
// holds no ads, so the content plays.
package androidx.media3.exoplayer.ima;

import android.content.Context;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {

  public static final class Builder {
    public Builder(Context context) {}

    public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
      return this;
    }

    public ImaAdsLoader build() {
      return new ImaAdsLoader();
    }
  }

  private ImaAdsLoader() {}

  @Override
  public void setPlayer(Player player) {}

  @Override
  public void release() {}

  @Override
  public void setSupportedContentTypes(int... contentTypes) {}

  @Override
  public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
      AdViewProvider adViewProvider, EventListener eventListener) {
    eventListener.onAdLoadError(
        AdsMediaSource.AdLoadException.createForAllAds(new IOException("No ad server")), adTagDataSpec);
    eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
  }

  @Override
  public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {}

  @Override
  public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {}

  @Override
  public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
      IOException exception) {}
}
