/*
 * Exposes VideoPlayerView to React Native under the name "IMAVideoPlayer". It creates one view per
 * instance, passes JS props to the view's setters after checking or converting them, sends the
 * "play" command to the view, and releases the view when React drops it. Resize constants are
 * exported as strings, and setResizeMode parses them back into ints through ResizeModeMapper. The
 * direct event names come from VideoEventEmitter.EVENT_NAMES, so the events the emitter dispatches
 * can be received as JS props.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;

import app.lordalia.VideoViewManagerDelegate;
import app.lordalia.VideoViewManagerInterface;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

public class IMAVideoPlayerViewManager extends SimpleViewManager<VideoPlayerView> implements VideoViewManagerInterface<VideoPlayerView>  {
    private static final String TAG = "IMAVideoPlayerManager";
    public static final String REACT_CLASS = "IMAVideoPlayer";
    public static final int COMMAND_PLAY = 1;

    private static final String PROP_VIDEO_URL = "url";
    private static final String PROP_IMAGE_COVER = "poster";
    private static final String PROP_AD_TAG_URL = "adSource";
    private static final String PROP_AUTO_PLAY = "autoPlay";
    private static final String PROP_ALLOW_FULLSCREEN = "allowFullScreen";
    private static final String PROP_DISABLE_PLAYBACK_CONTROL = "disablePlaybackControl";
    private static final String PROP_RESIZE_MODE = "resizeMode";

    /**
     * Built around this manager and handed to React Native by getDelegate.
     */
    private final VideoViewManagerDelegate<VideoPlayerView, IMAVideoPlayerViewManager> delegate = new VideoViewManagerDelegate<>(this);

    @NonNull
    @Override
    protected VideoPlayerView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new VideoPlayerView(reactContext);
    }

    @Override
    public void onDropViewInstance(@NonNull VideoPlayerView view) {

        // React Native calls this when the view leaves the tree, so the view's own teardown runs
        // once per dropped instance.
        view.release();
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("play", COMMAND_PLAY);
    }

    @Override
    public ViewManagerDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void receiveCommand(@NonNull VideoPlayerView videoPlayerView, String commandId, ReadableArray args) {
        super.receiveCommand(videoPlayerView, commandId, args);
        // The string id is turned into a number through getCommandsMap, in which only "play" is
        // present, mapped to COMMAND_PLAY.
        int commandIdInt = getCommandsMap().get(commandId);

        switch(commandIdInt) {
            case COMMAND_PLAY:
                Log.d(TAG,"This should call play function");
                videoPlayerView.play();
                break;
        }
    }




    @Override
    @ReactProp(name = PROP_VIDEO_URL)
    public void setUrl(VideoPlayerView view, String url) {
        // A null or empty URL clears the current video instead of loading one.
        if (TextUtils.isEmpty(url)) {
            view.clearVideo();
            return;
        }
        Uri uri = null;
        // Only http and https URLs, in any letter case, are loaded; any other scheme is ignored
        // and the current video stays.
        if(startsWithValidScheme(url)){
            uri = Uri.parse(url);
            if(uri != null){
                view.loadVideo(uri,null);
            }
        }
    }

    @Override
    @ReactProp(name = PROP_AD_TAG_URL)
    public void setAdSource(VideoPlayerView view, String adTagUrl) {
        Log.d("IMAVideoPlayer", "" + adTagUrl);
        // An empty ad source is ignored, so the ad tag set earlier stays in place.
        if (TextUtils.isEmpty(adTagUrl)) {
            return;
        }

        // Anything that is not a web URL is treated as inline VAST XML
        boolean isWebUrl = Patterns.WEB_URL.matcher(adTagUrl).matches();
        // Inline text is wrapped in a data URI of type application/xml, so the view always
        // receives a Uri either way.
        Uri uri = isWebUrl ? Uri.parse(adTagUrl) : Util.getDataUriForString("application/xml", adTagUrl);

        view.setAdTagUrl(uri);
    }


    @Override
    @ReactProp(name = PROP_IMAGE_COVER)
    public void setPoster(VideoPlayerView view, @Nullable String posterUrl) {
        Log.d("RNVideoPlayerView", "poster: " + posterUrl);
        view.setPosterUrl(posterUrl);
    }

    @Override
    @ReactProp(name = PROP_AUTO_PLAY)
    public void setAutoPlay(VideoPlayerView view, boolean autoPlay) {
        Log.d("RNVideoPlayerView", "autoPlay: " + autoPlay);
        view.setAutoPlay(autoPlay);
    }

    @Override
    @ReactProp(name = PROP_DISABLE_PLAYBACK_CONTROL)
    public void setDisablePlaybackControl(VideoPlayerView view, boolean value) {
        Log.d("RNVideoPlayerView", "disablePlaybackControl: " + value);
        view.setDisablePlaybackControl(value);
    }

    @Override
    @ReactProp(name = PROP_RESIZE_MODE)
    public void setResizeMode(VideoPlayerView videoPlayerView, String resizeMode) {


        Log.d("RNVideoPlayerView", "setResize: " + resizeMode);
        Log.d("RNVideoPlayerView", "setResize: " + this.convertToIntDef(resizeMode));
        // The string prop becomes an int: for example, "4" gives 4, "7" gives 0, and null gives 0.
        videoPlayerView.setResizeModeModifier(this.convertToIntDef(resizeMode));
    }

    private int convertToIntDef(String resizeMode) {
        if (!TextUtils.isEmpty(resizeMode)) {
            // Text that is not a whole number makes parseInt throw NumberFormatException.
            int resizeModeIntDef = Integer.parseInt(resizeMode);
            return ResizeModeMapper.toResizeMode(resizeModeIntDef);
        }
        return 0;
    }

    private boolean startsWithValidScheme(String uriString) {
        uriString = uriString.toLowerCase();
        return uriString.startsWith("http://")
                || uriString.startsWith("https://");
    }

    @Override
    public Map<String, Object> getExportedViewConstants() {
        // The values are strings because the resizeMode prop arrives as a String and is parsed in
        // convertToIntDef; ScaleNone and ScaleAspectFit both map to 0.
        return MapBuilder.<String, Object>of(
                "ScaleNone", Integer.toString(0),
                "ScaleAspectFit", Integer.toString(0),
                "ScaleFitHeight",Integer.toString(2),
                "ScaleFitWidth", Integer.toString(1),
                "ScaleToFill", Integer.toString(3),
                "ScaleAspectFill", Integer.toString(4)
        );
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        for (String event : VideoEventEmitter.EVENT_NAMES) {
            // Each event is registered with a registrationName equal to its own name, so the JS
            // prop names match the dispatched event names.
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    public void play(VideoPlayerView view) {

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    public static Map<String, String> toStringMap(@Nullable ReadableMap config) {
        // A null map and a map with no keys both give null rather than an empty map.
        if (config == null) {
            return null;
        }

        ReadableMapKeySetIterator iterator = config.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }

        Map<String, String> configMap = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Each value is read with getString, so the result maps every key to the string found
            // under it.
            configMap.put(key, config.getString(key));
        }
        return configMap;
    }
}
