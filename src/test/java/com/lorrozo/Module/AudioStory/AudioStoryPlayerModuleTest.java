/*
 * Robolectric tests for the audio story module. The module comes from its package, its JS event
 * emitter is replaced by a mocked callback that records every emitted map, and the player
 * singleton is inspected through reflection. Each test feeds items through setNewAudioPlayerItems
 * and then drains the main looper, so posted player work runs before assertions on player state
 * and on the recorded events. Teardown invalidates the module and drains the looper again before
 * closing the Arguments mock.
 */
package com.lorrozo.Module.AudioStory;

import static org.junit.Assert.*;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import com.facebook.react.bridge.*;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.NativeLoaderDelegate;
import com.lorrozo.SilentWav;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioStoryPlayerModuleTest {
  /**
   * Emitted event maps in order. Each one is argument 1 of a callback invocation.
   */
  private final List<ReadableMap> events = new ArrayList<>();
  private MockedStatic<Arguments> arguments;
  private ReactApplicationContext context;
  private AudioStoryPlayerModule module;
  private String audioUri;

  @Before
  public void setUp() throws Exception {
    arguments = mockStatic(Arguments.class);
    // Each createMap call yields a JavaOnlyMap, so event maps can be read back here with hasKey
    // and getString.
    arguments.when(Arguments::createMap).thenAnswer(i -> new JavaOnlyMap());
    // The host's part: JS's event callback (fbjni's native loading stood in for).
    NativeLoader.initIfUninitialized(mock(NativeLoaderDelegate.class));
    CxxCallbackImpl callback = mock(CxxCallbackImpl.class);
    doAnswer(i -> events.add((ReadableMap) i.getArguments()[1])).when(callback).invoke(any(Object[].class));
    context = new BridgeReactContext(RuntimeEnvironment.getApplication());
    module = (AudioStoryPlayerModule) new AudioStoryPackage().getModule("AudioPlayer", context);
    // setEventEmitterCallback is not public, so reflection installs the recording callback on the
    // module.
    Method set = BaseJavaModule.class.getDeclaredMethod("setEventEmitterCallback", CxxCallbackImpl.class);
    set.setAccessible(true);
    set.invoke(module, callback);
    // This file is 2000 ms long, as the seek-clamping test asserts.
    audioUri = SilentWav.file(16000);
  }

  @After
  public void tearDown() {
    // Invalidate first, then idle, so work queued on the main looper runs while the Arguments mock
    // is still open.
    module.invalidate();
    idle();
    arguments.close();
  }

  @Test
  public void playlistDropsItemsMissingARequiredFieldAndMakesTheFirstCurrent() throws Exception {
    // Item b lacks a title and must be dropped. Item c lacks an author yet must stay at index 1.
    // The id of the first kept item, a, becomes the main id.
    module.setNewAudioPlayerItems(JavaOnlyArray.of(
        JavaOnlyMap.of("id", "a", "title", "First", "author", "Ann", "audioURL", audioUri),
        JavaOnlyMap.of("id", "b", "author", "Bo", "audioURL", audioUri),
        JavaOnlyMap.of("id", "c", "title", "Third", "audioURL", audioUri, "imageURL", "https://img.invalid/c.png")));
    idle();

    assertEquals(2, player().getMediaItemCount());
    assertEquals("c", player().getMediaItemAt(1).mediaId);
    assertEquals("a", module.getAudioPlayerMainID());
    ReadableMap item = module.getCurrentAudioPlayerItem();
    assertEquals("First", item.getString("title"));
    assertEquals("Ann", item.getString("author"));
    assertEquals(audioUri, item.getString("audioURL"));
    // Item a has no imageURL, so the current item must read as null there.
    assertNull(item.getString("imageURL"));
    assertTrue(events.stream().anyMatch(e -> e.hasKey("itemChanged")
        && "a".equals(e.getMap("itemChanged").getString("id"))));
  }

  @Test
  public void playPauseAndToggleDriveThePlayerAndReachJs() throws Exception {
    load();
    module.playAudio();
    idle();
    // playWhenReady is checked rather than actual playback, so the test does not wait for
    // buffering.
    assertTrue(player().getPlayWhenReady());
    assertTrue(last("isPlaying").getBoolean("isPlaying"));

    module.pauseAudio();
    idle();
    assertFalse(player().getPlayWhenReady());
    assertFalse(last("isPlaying").getBoolean("isPlaying"));

    // Toggling from the paused state must resume playback.
    module.togglePlay();
    idle();
    assertTrue(player().getPlayWhenReady());
    assertTrue(last("isPlaying").getBoolean("isPlaying"));
  }

  @Test
  public void seekMovesThePositionInSeconds() throws Exception {
    load();
    module.seekPlayer(1.5);
    idle();
    // Seconds become milliseconds: 1.5 s gives 1500 ms. The currentTime event reports the position
    // back in seconds.
    assertEquals(1500, player().getCurrentPosition());
    assertEquals(1.5, last("currentTime").getDouble("currentTime"), 0);
  }

  @Test
  public void emptyOrNullListReleasesThePlayer() throws Exception {
    load();
    ExoPlayer first = player();
    // Both an empty array and null must release the player, leave the singleton uninitialised and
    // clear the main id.
    module.setNewAudioPlayerItems(new JavaOnlyArray());
    idle();
    assertTrue(first.isReleased());
    assertFalse(AudioStoryPlayer.INSTANCE.isInitialized());
    assertNull(module.getAudioPlayerMainID());

    // Loading again after a release must build a fresh player, which is then released by null.
    load();
    ExoPlayer second = player();
    module.setNewAudioPlayerItems(null);
    idle();
    assertTrue(second.isReleased());
    assertFalse(AudioStoryPlayer.INSTANCE.isInitialized());
  }

  @Test
  public void aPauseFromTheSessionHoldsAcrossAHostResume() throws Exception {
    load();
    module.playAudio();
    idle();
    // what the notification's and the session's pause do
    player().pause();
    context.onHostPause();
    context.onHostResume(null);
    idle();
    assertFalse(player().getPlayWhenReady());
    assertFalse(last("isPlaying").getBoolean("isPlaying"));
  }

  @Test
  @Config(shadows = PlayingAudioTrack.class)
  public void playingOnToTheNextItemSendsItsDurationAndStart() throws Exception {
    // Plays on from a short first file until the module's current id becomes b, with at most 1000
    // rounds. Each round sleeps so the player's own threads progress, then advances the looper
    // clock by 10 ms, which PlayingAudioTrack counts as played time.
    module.setNewAudioPlayerItems(JavaOnlyArray.of(
        JavaOnlyMap.of("id", "a", "title", "First", "audioURL", SilentWav.file(4000)),
        JavaOnlyMap.of("id", "b", "title", "Second", "audioURL", audioUri)));
    module.playAudio();
    for (int i = 0; i < 1000 && !"b".equals(module.getAudioPlayerMainID()); i++) {
      Thread.sleep(2);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    int changed = events.indexOf(last("itemChanged"));
    assertEquals("b", last("itemChanged").getMap("itemChanged").getString("id"));
    List<ReadableMap> after = events.subList(changed, events.size());
    // contains relies on JavaOnlyMap equality by content, so each event must be exactly that
    // one-key map. A duration of 2.0 s matches b's 2000 ms file.
    assertTrue(after.contains(JavaOnlyMap.of("duration", 2.0)));
    assertTrue(after.contains(JavaOnlyMap.of("isStarted", true)));
  }

  @Test
  public void aListRightAfterAReleaseStartsANewPlayer() throws Exception {
    load();
    ExoPlayer old = player();
    events.clear();
    // The release and the new list come back to back with no idle between them. Work still pending
    // from the release must not tear down the player made for the new list.
    module.setNewAudioPlayerItems(new JavaOnlyArray());
    module.setNewAudioPlayerItems(JavaOnlyArray.of(
        JavaOnlyMap.of("id", "a", "title", "First", "audioURL", audioUri),
        JavaOnlyMap.of("id", "b", "title", "Second", "audioURL", audioUri)));
    idle();
    assertTrue(old.isReleased());
    assertFalse(player().isReleased());
    assertEquals(2, player().getMediaItemCount());
    assertEquals("a", last("itemChanged").getMap("itemChanged").getString("id"));
  }

  @Test
  public void constantsAreTheEightThatGetConstantsAccepts() {
    assertEquals(Set.of("AudioPlayerAutoPlay", "AudioPlayerCurrentTime", "AudioPlayerDuration",
        "AudioPlayerFinished", "AudioPlayerInfo", "AudioPlayerIsPlaying", "AudioPlayerIsStarted",
        "AudioPlayerItemChanged"), module.getConstants().keySet());
  }

  @Test
  public void sessionSeekCommandsClampAtZeroAndAtTheDuration() throws Exception {
    ExoPlayer real = new ExoPlayer.Builder(context).build();
    real.setMediaItem(MediaItem.fromUri(audioUri));
    real.prepare();
    // Waits for the real player to learn its duration, with at most 500 rounds of a sleep and a 10
    // ms looper step.
    for (int i = 0; i < 500 && real.getDuration() == C.TIME_UNSET; i++) {
      Thread.sleep(5);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
    assertEquals(2000, real.getDuration());
    // ExoPlayer clamps a seek past the end itself, so the seeks the session makes are recorded.
    ExoPlayer player = mock(ExoPlayer.class, delegatesTo(real));
    AudioStoryPlaybackNotification notification = new AudioStoryPlaybackNotification(player, context);
    MediaSession session = (MediaSession) field(notification, "mediaSession");
    // Reaches session.impl.callback through field, which walks superclasses until it finds each
    // name.
    MediaSession.Callback callback = (MediaSession.Callback) field(field(session, "impl"), "callback");
    MediaSession.ControllerInfo controller =
        MediaSession.ControllerInfo.createTestOnlyControllerInfo("test", 0, 0, 0, 0, false, Bundle.EMPTY);

    // From 1000 ms, command 11 must end in a seek to exactly 0 and command 12 in a seek to exactly
    // 2000, the two clamped ends. Each request returns -4.
    real.seekTo(1000);
    assertEquals(-4, callback.onPlayerCommandRequest(session, controller, 11));
    verify(player).seekTo(0L);
    real.seekTo(1000);
    assertEquals(-4, callback.onPlayerCommandRequest(session, controller, 12));
    verify(player).seekTo(2000L);
    assertEquals(-4, callback.onPlayerCommandRequest(session, controller, 8));
    // Two seeks in total, so command 8 must cause no seek.
    verify(player, times(2)).seekTo(anyLong());
    // The notification is released before the real player it wraps.
    notification.release();
    real.release();
  }

  private void load() {
    module.setNewAudioPlayerItems(JavaOnlyArray.of(
        JavaOnlyMap.of("id", "a", "title", "First", "audioURL", audioUri)));
    idle();
  }

  private ReadableMap last(String key) {
    // Searches newest first. If no event has the key, the error lists every recorded event.
    for (int i = events.size() - 1; i >= 0; i--) if (events.get(i).hasKey(key)) return events.get(i);
    throw new AssertionError("no " + key + " in " + events);
  }

  private static void idle() {
    // Runs everything already due on the main looper without advancing its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static ExoPlayer player() throws Exception {
    return (ExoPlayer) field(AudioStoryPlayer.INSTANCE, "player");
  }

  private static Object field(Object owner, String name) throws Exception {
    Class<?> type = owner.getClass();
    while (true) {
      try {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      } catch (NoSuchFieldException e) {
        type = type.getSuperclass();
      }
    }
  }

  /** The device's audio output: it plays what it was given in time, by the test's clock. */
  @Implements(AudioTrack.class)
  public static class PlayingAudioTrack extends ShadowAudioTrack {
    /**
     * startedMs stays -1 until play, and the head position reads 0 until then.
     */
    @RealObject private AudioTrack track;
    private long startedMs = -1;

    @Implementation
    @Override
    protected void play() {
      super.play();
      startedMs = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
      // Played frames are the elapsed ms times the sample rate divided by 1000; for example, 500
      // ms at 8000 Hz gives 4000 frames. The result is capped by the frames the shadow counts as
      // written, so the head never runs ahead of the data.
      long played = startedMs < 0 ? 0 : (SystemClock.uptimeMillis() - startedMs) * track.getSampleRate() / 1000;
      return (int) Math.min(super.getPlaybackHeadPosition(), played);
    }
  }
}
