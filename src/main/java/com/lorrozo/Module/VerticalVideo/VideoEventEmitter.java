/*
 * Sends events from the native vertical video view to JavaScript through RCTEventEmitter,
 * addressed to the view id. Action events copy the reel model's state (indexes, time, id, liked,
 * muted, playing) into a data map, while load-more and ads events carry no model state. setViewId
 * must be called first, and setReelModel too for action events; until then each send is logged and
 * dropped. Errors while building or sending a map are caught and logged instead of being thrown to
 * the caller.
 */
package com.lorrozo.Module.VerticalVideo;

import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class VideoEventEmitter {
  /**
   * Each of these names is used as the event name by one send path: action events, the load-more
   * request, and ads events.
   */
  final static String[] eventHandlerNames = {
    "onActionEventHandler",
    "onLoadMoreVideoHandler",
    "onAdsEventHandler",
  };

  private final String logTag;
  private ReelModel reelModel = null;
  private RCTEventEmitter eventEmitter = null;
  private int viewId = View.NO_ID;

  VideoEventEmitter(ReactContext context) {
    logTag = "EventEmitter";
    // The emitter is looked up once here; a null result makes every later send log an error and
    // return.
    this.eventEmitter = context.getJSModule(RCTEventEmitter.class);
  }

  private void sendEvent(String eventName, WritableMap event) {
    if (this.eventEmitter == null) {
      Log.e(logTag, "Cannot trigger eventEmitter, reasons: eventEmitter is not initialized.");
      return;
    }

    // NO_ID is the field's initial value and means no view is assigned. setViewId must run before
    // any event reaches JS.
    if (this.viewId == View.NO_ID) {
      Log.e(logTag, "Cannot trigger eventEmitter, reasons: viewId is not assigned.");
      return;
    }

    // The event goes to the view identified by viewId under the given handler name, with the map
    // as its payload.
    this.eventEmitter.receiveEvent(this.viewId, eventName, event);
  }

  public void sendCloseEvent() {
    sendActionEvent("CLOSE");
  }

  /**
   * Goes through the ads handler, so unlike the other close event it needs no reel model.
   */
  public void sendCloseAdsEvent() {
    sendAdsActionEvent("CLOSE");
  }

  public void sendEndedEvent() {
    sendActionEvent("ENDED");
  }

  /**
   * Asks for more videos. The event carries an empty `data` map.
   * */

  public void sendLoadMoreVideoEvent() {
    try {
      WritableMap params = Arguments.createMap();

      WritableMap data = Arguments.createMap();
      params.putMap("data", data);

      sendEvent("onLoadMoreVideoHandler", params);
    } catch (Exception e) {
      Log.e(this.logTag, e.toString());
    }
  }

  public void sendMutedEvent() { sendActionEvent("MUTED"); }

  public void sendPausedEvent() {
    sendActionEvent("PAUSED");
  }

  public void sendPlayingEvent() {
    sendActionEvent("PLAYING");
  }

  /**
   * Reports time 0 instead of reading the model's current time.
   */
  public void sendRepeatEvent() {
    sendActionEventWithTime("REPEAT", 0);
  }

  /**
   * The payload holds only actionName, with no data map, and does not depend on the reel model.
   */
  public void sendAdsActionEvent(String actionName) {
    try {
      WritableMap eventParam = Arguments.createMap();
      eventParam.putString("actionName", actionName);

      sendEvent("onAdsEventHandler", eventParam);
    } catch (Exception e) {
      Log.e(this.logTag, e.toString());
    }
  }

  /**
   * Emit an action event built from the current reelModel. Each event has
   * an `actionName` field and the model's state under `data`.
   *
   * @param actionName name of action to be triggered.
   * */
  public void sendActionEvent(String actionName) {
    // This check must come before getCurrentTime is read. The callee's own check would be too
    // late to avoid the null dereference.
    if (this.reelModel == null) {
      Log.e(logTag, "Error on send event " + actionName + ", reelModel is not defined.");
      return;
    }

    sendActionEventWithTime(actionName, this.reelModel.getCurrentTime());
  }

  public void sendActionEventWithTime(String actionName, int currentTime) {
    if (this.reelModel == null) {
      Log.e(logTag, "Error on send event " + actionName + ", reelModel is not defined.");
      return;
    }

    try {
      WritableMap eventParam = Arguments.createMap();
      eventParam.putString("actionName", actionName);

      // Stays empty when there is no current video view or that view has no model, so JavaScript
      // always receives a string id.
      String id = "";
      if (reelModel.getCurrentVideoView() != null && reelModel.getCurrentVideoView().getModel() != null) {
        id = reelModel.getCurrentVideoView().getModel().getId();
      }

      WritableMap data = Arguments.createMap();
      // These fields are read from the model at send time, so the event shows the state at that
      // moment, not when the action happened.
      data.putInt("currentIndex", reelModel.getCurrentIndex());
      data.putInt("nextIndex", reelModel.getNextIndex());
      data.putInt("currentTime", currentTime);
      data.putString("id", id);
      data.putBoolean("liked", reelModel.isLiked());
      data.putBoolean("muted", reelModel.isMuted());
      data.putBoolean("playing", reelModel.isPlaying());
      eventParam.putMap("data", data);

      sendEvent("onActionEventHandler", eventParam);
    } catch (Exception e) {
      Log.e(this.logTag, e.toString());
    }
  }

  public void sendStartedEvent() {
    sendActionEvent("STARTED");
  }

  public void setReelModel(ReelModel reelModel) {
    this.reelModel = reelModel;
  }

  /**
   * Must be called with a real view id before any event is delivered; NO_ID blocks sending.
   */
  public void setViewId(int viewId) {
    this.viewId = viewId;
  }

  /**
   * Action names are sent exactly as written, including the space, and JavaScript must match these
   * exact strings.
   */
  public void sendShowCommentEvent() { sendActionEvent("SHOW COMMENT"); }

  public void sendShowReportEvent() {
    sendActionEvent("SHOW REPORT");
  }

  public void sendShareEvent() { sendActionEvent("SHARE"); }

  public void sendToggleLikeEvent() { sendActionEvent("TOGGLE LIKE"); }

  public void sendToggleMuteEvent() { sendActionEvent("TOGGLE MUTE"); }

  public void sendTogglePlayEvent() { sendActionEvent("TOGGLE PLAY"); }

  public void sendUnauthorizedEvent() { sendActionEvent("UNAUTHORIZED"); }

  public void sendUnmutedEvent() {
    sendActionEvent("UNMUTED");
  }

  public void sendWatchingEvent() { sendActionEvent("WATCHING"); }
}
