/*
 * Sends player and ad events to JavaScript through RCTEventEmitter, addressed to the view id set
 * by setViewId. Most methods pass an action name and the current time to sendActionEvent, which
 * builds {actionName, data: {currentTime}} and dispatches it as "onEventHandler".
 * sendDurationRetrieved puts "duration" in data instead. Until setViewId is called, events go to
 * View.NO_ID.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public class VideoEventEmitter {
    /**
     * The view manager registers all these names as direct events, though the methods here
     * dispatch only "onEventHandler".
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
        // The JS event module is looked up once, at construction, and reused for every dispatch.
        eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    private void dispatchEvent(String eventName, @Nullable WritableMap event) {
        eventEmitter.receiveEvent(viewId, eventName, event);
    }

    /**
     * The long time widens to float, which is exact only up to 2^24. It is sent under
     * "currentTime".
     */
    void sendEnded(long currentTime) {
        sendActionEvent("ENDED",currentTime);
    }

    void sendMuteState(boolean muted,float currentTimeSec) {
        String eventName = muted ? "MUTED" : "UNMUTED";
        sendActionEvent(eventName,currentTimeSec);
    }
    void sendUnauthorized(float currentTimeSec) {
        sendActionEvent("UNAUTHORIZED",currentTimeSec);
    }

    /**
     * The long duration is stored as a double under "duration", with no currentTime; unlike
     * sendActionEvent, this method catches nothing, so a failure reaches the caller.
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

    void sendPaused(float currentTimeSec) {

        sendActionEvent("PAUSED",currentTimeSec);
    }

    void sendPlaying(float currentTimeSec) {
        sendActionEvent("PLAYING",currentTimeSec);
    }
    void sendAdEvent(final AdEvent.AdEventType type, float currentTimeSec) {

        // Only these five ad event types send anything; every other type is ignored.
        switch (type) {
            case LOADED:
                sendActionEvent("ADS LOADED",currentTimeSec);
                break;
            case STARTED:
                Log.d("IMAVideoEventEmitter", "AD STARTED");
                sendActionEvent("AD STARTED",currentTimeSec);
                break;
            case CONTENT_RESUME_REQUESTED:
                Log.d("IMAVideoEventEmitter", "AD ENDED");
                // Two events go out in this order, "AD STOPPED" and then "RESUME", both with the
                // same time.
                sendActionEvent("AD STOPPED",currentTimeSec);
                sendActionEvent("RESUME",currentTimeSec);
                break;
            case SKIPPED:
                sendActionEvent("AD SKIPPED",currentTimeSec);

                break;
            case CLICKED:
                Log.d("IMAVideoEventEmitter", "AD CLICKED");
                sendActionEvent("AD CLICKED",currentTimeSec);
                break;
        }
    }

    void sendSeekBackward(float currentTimeSec)
    {
        sendActionEvent("SEEKED BACKWARD",currentTimeSec);
    }

    void sendSeekForward(float currentTimeSec)
    {
        sendActionEvent("SEEKED FORWARD",currentTimeSec);
    }

    void sendActionEvent(String actionName,float currentTimeSec)
    {
        try{
            WritableMap wStatus = Arguments.createMap();
            wStatus.putString("actionName",actionName);
            WritableMap wData = Arguments.createMap();
            // The float is widened to double, so 12.5f arrives in JS as 12.5.
            wData.putDouble("currentTime",currentTimeSec);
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

    void sendWatching(float currentTimeSec){

        sendActionEvent("WATCHING", currentTimeSec);
    }

}
