/*
 * Holds one ad slot of a vertical video list. It is built from a React Native map, loads a Google
 * Ad Manager custom native ad on demand, and exposes the ad and its text assets to the view.
 * setContext must run before load or getVolume, since both cast the context to ThemedReactContext.
 * load builds an AdLoader whose custom-format handlers all call populateAd and whose AdListener
 * fires the loaded or failed listener. adState moves from UNLOADED to LOADING and then to LOADED
 * or NO_AD, and destroyAd returns it to UNLOADED.
 */
package com.lorrozo.Module.VerticalVideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import utils.ViewUtils;

import java.util.ArrayList;
import java.util.Objects;

class VerticalVideoAdModel implements VideoItem {
  /**
   * SharedPreferences file that getVolume reads. A float stored there under mutedPreferenceKey
   * overrides the device-mute default volume.
   */
  private final String volumeStatePreferenceName = "VERTICAL_VIDEO_VOLUME_STATE";
  private final String mutedPreferenceKey = "IS_MUTED";

  /**
   * Built from the position, so position 3 gives "video-ad-3". Two models with the same position
   * share an id.
   */
  private final String id;
  /**
   * Set only through setContext. It must be a ThemedReactContext, because populateAd and getVolume
   * cast it to reach the current activity.
   */
  private Context context;
  private final String adUnitId;
  private AdLoadedListener loadedListener;
  private AdFailedListener failedListener;
  /**
   * The ad this model currently owns. It is destroyed when a new ad replaces it, on destroyAd and
   * on release, so at most one live ad is held at a time.
   */
  private com.google.android.gms.ads.nativead.NativeCustomFormatAd nativeAd;
  private AdLoadState adState;
  /**
   * Set by release and cleared by load. populateAd checks it, so an ad that arrives after release
   * is destroyed instead of stored.
   */
  private boolean released = false;
  private String title = "";
  private String description = "";
  private String authorName = null;
  private String authorImageUrl = null;
  private String callToAction = "";
  private final int position;
  private final ArrayList<String> templateIds;
  private final ArrayList<TargetingArgument> targetingArguments;

  /**
   * UNLOADED on construction and after destroyAd, LOADING while a request is out, LOADED for an ad
   * with video, NO_AD for a failed load or an ad without video.
   */
  enum AdLoadState {
    UNLOADED,
    LOADED,
    LOADING,
    NO_AD
  }

  /**
   * Reads the keys position, adUnit, templateIDs (strings) and targetingArguments (maps with key
   * and value). The id and the position both come from the same position value.
   */
  public VerticalVideoAdModel(ReadableMap data) {
    this.adState = AdLoadState.UNLOADED;
    this.id = "video-ad-" + data.getInt("position");
    this.adUnitId = data.getString("adUnit");
    this.position = data.getInt("position");

    this.templateIds = new ArrayList<>();
    for (int idx = 0; idx < data.getArray("templateIDs").size(); idx++) {
      this.templateIds.add(data.getArray("templateIDs").getString(idx));
    }

    this.targetingArguments = new ArrayList<>();
    for (int idx = 0; idx < data.getArray("targetingArguments").size(); idx ++) {
      ReadableMap targetingArgumentData = data.getArray("targetingArguments").getMap(idx);

      this.targetingArguments.add(new TargetingArgument(
        targetingArgumentData.getString("key"),
        targetingArgumentData.getString("value")
      ));
    }
  }

  public interface AdLoadedListener {
    void onAdLoaded();
  }

  public interface AdFailedListener {
    void onAdFailed();
  }

  private void populateAd(com.google.android.gms.ads.nativead.NativeCustomFormatAd nativeAd) {
    // Cast to ThemedReactContext; a null activity still lets the ad be stored, as the check below
    // only tests a non-null one.
    Activity activity = ((ThemedReactContext)this.context).getCurrentActivity();

    // If the model was released or the activity is going away, the incoming ad is destroyed and
    // nothing is stored, so the state stays as load left it (LOADING). A null activity does not
    // block storing.
    if (released || activity != null && (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations())) {
      nativeAd.destroy();
      return;
    }

    // Destroys the previous ad before overwriting the reference, so the old ad does not stay alive
    // after it is no longer reachable.
    if (this.nativeAd != null) {
      this.nativeAd.destroy();
    }

    this.nativeAd = nativeAd;

    MediaContent mediaContent = nativeAd.getMediaContent();

    // The ad is stored even when it has no video, but the state then becomes NO_AD instead of
    // LOADED.
    if (mediaContent != null && mediaContent.hasVideoContent()) {
      this.adState = AdLoadState.LOADED;
    } else {
      Log.d("VerticalVideoAdModel", "no video content");
      this.adState = AdLoadState.NO_AD;
    }

    // null when the ad has no AUTHOR_IMAGE asset, otherwise the image URI as a string.
    String authorImageUrl = nativeAd.getImage("AUTHOR_IMAGE") != null
      ? nativeAd.getImage("AUTHOR_IMAGE").getUri().toString()
      : null;

    // Each setter returns this, so the five text assets are copied in one chain. A missing asset
    // overwrites any earlier value with whatever getText returns.
    this.setTitle((String)nativeAd.getText("TITLE"))
      .setDescription((String)nativeAd.getText("DESCRIPTION"))
      .setAuthorName((String)nativeAd.getText("AUTHOR_NAME"))
      .setAuthorImageUrl(authorImageUrl)
      .setCallToAction((String)nativeAd.getText("CTA_TEXT"));
  }

  private void fireFailedListener() {
    if (this.failedListener != null) {
      this.failedListener.onAdFailed();
    }
  }

  private void fireLoadedListener() {
    if (this.loadedListener != null) {
      this.loadedListener.onAdLoaded();
    }
  }

  public VerticalVideoAdModel setDescription(String description) {
    this.description = description;

    return this;
  }

  public void setFailedListener(AdFailedListener failedListener) {
    this.failedListener = failedListener;
  }

  public void setLoadedListener(AdLoadedListener loadedListener) {
    this.loadedListener = loadedListener;
  }

  public VerticalVideoAdModel setTitle(String title) {
    this.title = title;

    return this;
  }

  /**
   * After release, load callbacks that still arrive find no listeners and fire nothing, and an ad
   * that still arrives is destroyed, until the next load.
   */
  public void release() {
    released = true;
    destroyAd();
    clearListeners();
  }

  public AdLoadState getAdState() {
    return this.adState;
  }

  @Override
  public String getId() {
    return this.id;
  }

  public String getAuthorName() {
    return this.authorName;
  }

  public String getAuthorImageUrl() {
    return this.authorImageUrl;
  }

  public String getCallToAction() {
    return this.callToAction;
  }

  public String getDescription() {
    return this.description;
  }

  public com.google.android.gms.ads.nativead.NativeCustomFormatAd getNativeAd() {
    return this.nativeAd;
  }

  public int getPosition() {
    return this.position;
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * Starts from 1, or 0 when the device is muted, and returns the stored float if one exists. For
   * example, a muted device with nothing stored gives 0. It needs a current activity to open the
   * preferences.
   */
  public float getVolume() {
    float defaultVolume = 1;

    if (ViewUtils.isDeviceMuted(this.context)) {
      defaultVolume = 0;
    }

    Activity activity = ((ThemedReactContext)this.context).getCurrentActivity();
    SharedPreferences pref = activity.getSharedPreferences(this.volumeStatePreferenceName, Context.MODE_PRIVATE);

    return pref.getFloat(mutedPreferenceKey, defaultVolume);
  }

  public void load() {
    // Marks the request as in flight and clears released, so populateAd may store the ad from this
    // load even after an earlier release.
    this.adState = AdLoadState.LOADING;
    this.released = false;

    AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this.context, this.adUnitId);

    // Registers one custom-format handler per template id, all routed to populateAd, with no click
    // handler. An empty list registers none.
    for (String templateId : this.templateIds) {
      adLoaderBuilder.forCustomFormatAd(templateId,
        nativeAd -> this.populateAd(nativeAd),
        null
      );
    }

    // Failure sets NO_AD itself before notifying. Success only notifies, because the state for a
    // loaded ad is set in populateAd.
    adLoaderBuilder.withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
          adState = AdLoadState.NO_AD;
          Log.d("VerticalVideoModel", "Ad load failed: " + position);
          fireFailedListener();
        }

        @Override
        public void onAdClicked() {
          super.onAdClicked();
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          Log.d("VerticalVideoModel", "Ad loaded: " + position);

          fireLoadedListener();
        }
      });

    adLoaderBuilder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
        .setVideoOptions(
          new VideoOptions.Builder()
            .setStartMuted(this.getVolume() == 0)
            .setCustomControlsRequested(true)
            .build())
        .build());

    AdLoader adLoader = adLoaderBuilder.build();

    AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();

    // Each targeting pair becomes custom targeting on the request. Duplicate keys are passed on as
    // given.
    for (TargetingArgument argument : this.targetingArguments) {
      adRequestBuilder.addCustomTargeting(argument.getKey(), argument.getValue());
    }

    adLoader.loadAd(adRequestBuilder.build());
  }

  /**
   * Drops any held ad and loads again only when the state is then UNLOADED. destroyAd sets that
   * only if an ad was held, so a model in NO_AD or LOADING with no ad is not reloaded here.
   */
  public void reload() {
    destroyAd();

    if (this.adState == AdLoadState.UNLOADED) {
      this.load();
    }
  }

  /**
   * With no ad held this does nothing, and adState keeps its current value.
   */
  public void destroyAd() {
    if (this.nativeAd != null) {
      Log.d("VerticalVideoAdModel", "destroy ad model");
      this.nativeAd.destroy();
      this.nativeAd = null;
      this.adState = AdLoadState.UNLOADED;
    }
  }

  public void clearListeners() {
    this.loadedListener = null;
    this.failedListener = null;
  }

  public VerticalVideoAdModel setAuthorName(String authorName) {
    this.authorName = authorName;
    return this;
  }

  public VerticalVideoAdModel setAuthorImageUrl(String authorImageUrl) {
    this.authorImageUrl = authorImageUrl;
    return this;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public VerticalVideoAdModel setCallToAction(String callToAction) {
    this.callToAction = callToAction;
    return this;
  }

  @Override
  public int getType() {
    return 1;
  }

  /**
   * Immutable key and value pair sent as custom targeting. equals and hashCode both use key and
   * value, and are final so subclasses cannot change that contract.
   */
  final static class TargetingArgument {
    private final String key;
    private final String value;

    TargetingArgument(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * instanceof rejects null and other types; key and value are compared null-safely, so two null
     * keys count as equal.
     */
    private boolean isEqualTo(Object o) {
      if (o instanceof TargetingArgument) {
        TargetingArgument other = (TargetingArgument) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
      }
      return false;
    }

    private Object[] getFields() {
      return new Object[] {key, value};
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
    @Override public final boolean equals(Object o) { return isEqualTo(o); }
    @Override public final int hashCode() { return HashUtil.combineHash(key, value); }
    /**
     * E.g. key "k" and value "v" give TargetingArgument[key=k, value=v].
     */
    @Override public final String toString() { return ObjectToStringUtil.buildToString(getFields(), TargetingArgument.class, "key;value"); }
  }
}
