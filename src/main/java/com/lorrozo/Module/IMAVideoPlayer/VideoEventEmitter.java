package com.lorrozo.Module.IMAVideoPlayer;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.interactivemedia.v3.api.AdEvent;

/**
 * Sends player events to JS for one view. Until setViewId runs, events target View.NO_ID.
 */
public class VideoEventEmitter {
    /**
     * These names must match what getExportedCustomDirectEventTypeConstants registers and what
     * dispatchEvent sends.
     */
    static final String[] EVENT_NAMES = {
            "onPlaybackStateChanged",
            "onVideoBuffer",
            "onVideoSeek",
            "onVideoEnd",
            "onEventHandler",
            "onErrorHandler"
    };
    private final RCTEventEmitter eventEmitter;
    private int viewId = View.NO_ID;

    VideoEventEmitter(ReactContext reactContext) {
        eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    private void dispatchEvent(String eventName, @Nullable WritableMap event) {
        eventEmitter.receiveEvent(viewId, eventName, event);
    }

    /**
     * The long duration widens to float, which is exact only up to 2^24. It is sent under
     * "currentTime".
     */
    void sendEnded(long duration) {
        sendActionEvent("ENDED",duration);
    }

    void sendMuteState(boolean muted,float durationSec) {
        String event_name = muted ? "MUTED" : "UNMUTED";
        sendActionEvent(event_name,durationSec);
    }
    void sendUnauthorized(float durationSec) {
        sendActionEvent("UNAUTHORIZED",durationSec);
    }

    /**
     * Unlike other action events, the payload key here is "duration". It is not wrapped in a
     * try/catch.
     */
    void sendDurationRetrieved(long duration)
    {

        WritableMap wStatus = Arguments.createMap();
        wStatus.putString("actionName","DURATION RETRIEVED");
        WritableMap wData = Arguments.createMap();
        wData.putDouble("duration",duration);
        wStatus.putMap("data",wData);
        dispatchEvent("onEventHandler",wStatus);
    }

    void sendPaused(float durationSec) {

        sendActionEvent("PAUSED",durationSec);
    }

    void sendPlaying(float durationSec) {
        sendActionEvent("PLAYING",durationSec);
    }
    /**
     * Only these five ad event types emit anything; all other types are dropped.
     */
    void sendAdEvent(final AdEvent.AdEventType type, float durationSec) {

        switch (type) {
            case LOADED:
                sendActionEvent("ADS LOADED",durationSec);
                break;
            case STARTED:
                Log.d("IMAVideoEventEmitter", "AD STARTED");
                sendActionEvent("AD STARTED",durationSec);
                break;
            // Two events are sent, "AD STOPPED" then "RESUME", in that order.
            case CONTENT_RESUME_REQUESTED:
                Log.d("IMAVideoEventEmitter", "AD ENDED");
                sendActionEvent("AD STOPPED",durationSec);
                sendActionEvent("RESUME",durationSec);
                break;
            case SKIPPED:
                sendActionEvent("AD SKIPPED",durationSec);

                break;
            case CLICKED:
                Log.d("IMAVideoEventEmitter", "AD CLICKED");
                sendActionEvent("AD CLICKED",durationSec);
                break;
        }
    }

    void sendSeekBackward(float durationSec)
    {
        sendActionEvent("SEEKED BACKWARD",durationSec);
    }

    void sendSeekForward(float durationSec)
    {
        sendActionEvent("SEEKED FORWARD",durationSec);
    }

    /**
     * Payload shape: {actionName, data: {currentTime}}. For example, sendPaused(12.5f) gives
     * {actionName: "PAUSED", data: {currentTime: 12.5}}.
     */
    void sendActionEvent(String actionName,float durationSec)
    {
        try{
            WritableMap wStatus = Arguments.createMap();
            wStatus.putString("actionName",actionName);
            WritableMap wData = Arguments.createMap();
            wData.putDouble("currentTime",durationSec);
            wStatus.putMap("data",wData);
            Log.d("IMAVideoEventEmitter", "onEventHandler -> " + wStatus);
            dispatchEvent("onEventHandler",wStatus);
        } catch (Exception e){
            Log.d("IMAVideoEventEmitter", e.toString());
        }
    }
    void setViewId(int viewId) {
        this.viewId = viewId;
    }

    void sendWatching(float durationSec){

        sendActionEvent("WATCHING", durationSec);
    }

}
