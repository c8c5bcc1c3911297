// Stand-in for React Native's ChoreographerCompat, which React Native 0.81 no longer ships and which
// react-native-code-push 9.0.1 still names: its frame callback is the platform's Choreographer.FrameCallback.
package com.facebook.react.modules.core;

public final class ChoreographerCompat {

  private ChoreographerCompat() {}

  public abstract static class FrameCallback implements android.view.Choreographer.FrameCallback {}
}
