package com.lorrozo.Module.VerticalVideo;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.lordalia.VideoPlaylistViewManagerDelegate;
import app.lordalia.VideoPlaylistViewManagerInterface;

public class VerticalVideoReelManager extends SimpleViewManager<VerticalVideoReelView> implements VideoPlaylistViewManagerInterface<VerticalVideoReelView>
{
  private final String TAG = "VerticalVideoReelManager";
  /**
   * React Native resolves this manager by this name, so the JS component must use the same string.
   */
  public static final String REACT_CLASS = "VerticalVideoList";

  private final String REACT_PROP_INITIAL_INDEX = "initialIndex";
  private final String REACT_PROP_VIDEO_LIST = "videoList";
  private final String REACT_PROP_VIDEO_AD_LIST = "videoAdsList";
  private final String REACT_PROP_CONFIG = "config";

  private final ViewManagerDelegate<VerticalVideoReelView> mDelegate;

  public VerticalVideoReelManager(ReactApplicationContext reactContext) {
    Log.d(TAG, "init");

    mDelegate = new VideoPlaylistViewManagerDelegate<>(this);
  }

  @Override
  protected ViewManagerDelegate<VerticalVideoReelView> getDelegate() {
    return mDelegate;
  }

  @Override
  public void destroy(VerticalVideoReelView view) {
    // Noop
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Each name in eventHandlerNames is exported with a registration name equal to itself, so a JS
    // prop of that exact name receives the event.
    Map<String, Object> eventTypeConstants = new HashMap<>();
    for (String name : VideoEventEmitter.eventHandlerNames) {
      eventTypeConstants.put(
        name,
        new HashMap<String, String>() {
          {
            put("registrationName", name);
          }
        }
      );
    }
    return eventTypeConstants;
  }

  @Override
  public @NonNull String getName() {
    return REACT_CLASS;
  }

  @Override
  public void togglePlay(
    VerticalVideoReelView view,
    @Nullable String action
  ) {
    // Noop
  }

  @Override
  protected @NonNull VerticalVideoReelView createViewInstance(@NonNull ThemedReactContext reactContext) {
    Log.d(TAG, "createViewInstance");
    return new VerticalVideoReelView(reactContext);
  }

  @Override
  public void onDropViewInstance(@NonNull VerticalVideoReelView view) {
    super.onDropViewInstance(view);
    view.unregisterLifecycle();
    view.releaseAll();
  }

  @Override
  @ReactProp(name = REACT_PROP_CONFIG)
  public void setConfig(VerticalVideoReelView view, @Nullable ReadableMap value) {
    // A null map leaves the view's current config as it is. A map without hideCloseButton gives a
    // config with the default false.
    if (null != value) {
      ReelConfig config = new ReelConfig();
      if (value.hasKey("hideCloseButton")) {
        config.hideCloseButton = value.getBoolean("hideCloseButton");
      }
      view.setConfig(config);
    }
  }

  @Override
  @ReactProp(name = REACT_PROP_INITIAL_INDEX)
  public void setInitialIndex(VerticalVideoReelView view, int initialIndex) {
    view.setInitialIndex(initialIndex);
  }

  @Override
  @ReactProp(name = REACT_PROP_VIDEO_AD_LIST)
  public void setVideoAdsList(VerticalVideoReelView view, @Nullable ReadableArray value) {
    // A cleared list (null) counts as an empty one.
    ArrayList<VerticalVideoAdModel> list = new ArrayList<>();
    for (int i = 0; value != null && i < value.size(); i++) {
      ReadableMap item = value.getMap(i);
      VerticalVideoAdModel adItem = new VerticalVideoAdModel(item);
      list.add(adItem);
    }
    view.setAdsData(list);
  }

  @Override
  @ReactProp(name = REACT_PROP_VIDEO_LIST)
  public void setVideoList(VerticalVideoReelView view, @Nullable ReadableArray value) {
    // A cleared list (null) is ignored, as an empty one is.
    if (value == null) {
      return;
    }
    boolean isInitialFetch = view.getVideoDataSize() == 0 && value.size() > 0;
    // A reload needs existing data, exactly 10 incoming items and ids that differ from the current
    // ones. With the same ids, the list falls through to the branches below.
    boolean isReloading = view.getVideoDataSize() > 0 && value.size() == 10 && !view.hasSameVideoIds(value);

    // There are four outcomes. The first non-empty list or a reload replaces everything. A longer
    // list appends only its tail. An equal-size list patches changed items. Anything else is
    // ignored.
    if (isInitialFetch || isReloading) {
      // When the props (video list) received, but the existing previous data is empty ( size 0 )
      // Then we init a whole new list

      ArrayList<ReactVideoItem> list = new ArrayList<>();
      for (int i = 0; i < value.size(); i++) {
        ReadableMap item = value.getMap(i);
        ReactVideoItem videoItem = new ReactVideoItem(item);
        list.add(videoItem);
      }
      view.setData(list);
    } else if (value.size() > view.getVideoDataSize()) {
      // when the props (video list) received is larger than the video list we have before
      // we check if we need to update the whole list or just add any further item at end
      // so we just add the new item to the end of the list

      int startIndex = view.getVideoDataSize();
      ArrayList<ReactVideoItem> list = new ArrayList<>();
      for (int i = startIndex; i < value.size(); i++) {
        ReadableMap item = value.getMap(i);
        ReactVideoItem videoItem = new ReactVideoItem(item);
        list.add(videoItem);
      }
      view.appendVideos(list);
    } else {
      ArrayList<ReactVideoItem> currentData = view.getVideoData();
      // we check if the current video list we hold and the new video we received
      // is still in same size, this meaning tha the video just needs to update significant attribute
      // like is liked, like count, comment count and path
      if(currentData.size() == value.size()) {
        for (int i = 0; i < currentData.size(); i++) {
          ReactVideoItem oldItem = currentData.get(i);
          ReadableMap item = value.getMap(i);
          ReactVideoItem newItem = new ReactVideoItem(item);

          // Only items whose liked flag, like count, comment count or path differ are pushed to
          // the view; the other items are left alone.
          if (oldItem != null && (
            oldItem.isLikedChanged(newItem.isLiked())
              || oldItem.isLikeCountChanged(newItem.getLikeCount())
              || oldItem.isCommentCountChanged(newItem.getCommentCount())
              || oldItem.isPathChanged(newItem.getPath())
          )) {
            view.updateVideo(newItem, i);
          }
        }
      }
    }
  }
}
