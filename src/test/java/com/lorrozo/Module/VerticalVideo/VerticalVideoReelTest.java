/*
 * Robolectric tests of the video pages of RCTVerticalVideoList on a 360x780 dp screen, driven
 * through props, scrolls and overlay clicks. Results are read from the adapter, from each page's
 * player and from the events recorded by ReelHost. The tests cover the delayed first build,
 * STARTED events with currentIndex, nextIndex and id, load-more requests near the end of the list,
 * and lists that are appended or patched in place or rebuilt on a reload. They also cover the
 * overlay buttons' action events, mute state stored in shared preferences, pausing on host pause,
 * refused play after a 403 source error, and release on drop.
 */
package com.lorrozo.Module.VerticalVideo;

import static com.lorrozo.StartExample.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ui.story.ActionButton;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h780dp-xhdpi")
public class VerticalVideoReelTest extends ReelHost {

  @Test
  public void videoListBuildsPagesScrollsAppendsPatchesAndReloads() {
    mount();
    // initialIndex 1.0 starts on b, and 600 ms is enough for the delayed first build.
    props("config", JavaOnlyMap.of("hideCloseButton", true), "initialIndex", 1.0, "videoList", videos("a", "b", "c"));
    idle(600);

    assertEquals(3, reel.getReelAdapter().getItemCount());
    // Building and starting must send exactly one STARTED.
    assertEquals(1, Collections.frequency(names(), "STARTED"));
    ReadableMap started = data("STARTED");
    assertEquals(1, started.getInt("currentIndex"));
    // nextIndex is currentIndex + 1: starting on 1 gives 2.
    assertEquals(2, started.getInt("nextIndex"));
    assertEquals("b", started.getString("id"));
    VerticalVideoView b = page(1);
    assertEquals("https://media.example.invalid/b.mp4", b.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    // With hideCloseButton true, the close button is INVISIBLE, so it keeps its space.
    assertEquals(View.INVISIBLE, find(b, "btn-close").getVisibility());
    // index 1 of 3 is within the last two pages
    assertTrue(names().contains("onLoadMoreVideoHandler"));
    // cleared lists leave the reel as it is
    props("videoList", null, "videoAdsList", null);
    // Null lists are ignored at once, with no looper time needed.
    assertEquals(3, reel.getReelAdapter().getItemCount());

    // The longer list starts with the same ids, so it is appended and the existing item objects
    // are kept.
    ReactVideoItem first = reel.getVideoData().get(0);
    props("videoList", videos("a", "b", "c", "d", "e"));
    assertEquals(5, reel.getReelAdapter().getItemCount());
    assertSame(first, reel.getVideoData().get(0));

    sent.clear();
    // Position 2 of 5 is not within the last two pages (3 and 4), so no load-more is sent;
    // position 3 is.
    reel.scrollToPosition(2);
    idle(100);
    assertFalse(names().contains("onLoadMoreVideoHandler"));
    reel.scrollToPosition(3);
    idle(100);
    assertTrue(names().contains("onLoadMoreVideoHandler"));

    JavaOnlyArray patched = videos("a", "b", "c", "d", "e");
    ((JavaOnlyMap) patched.getMap(3)).putMap("statistic", JavaOnlyMap.of("likeCount", 9.0, "commentCount", 2.0));
    props("videoList", patched);
    idle(100);
    ActionButton like = (ActionButton) find(page(3), "btn-like");
    // The like button's second child shows the count as whole-number text, so 9.0 becomes "9".
    assertEquals("9", ((TextView) like.getChildAt(1)).getText().toString());

    // a reload while the start page shows: the pages are built anew and the start page plays k1
    reel.scrollToPosition(1);
    idle(100);
    sent.clear();
    // None of these ten ids is in the old list, so the pages are built anew.
    String[] fresh = {"k0", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9"};
    props("videoList", videos(fresh));
    idle(100);
    // The reel's data follows the new list's order exactly.
    assertEquals(List.of(fresh), reel.getVideoData().stream().map(ReactVideoItem::getId).collect(Collectors.toList()));
    assertEquals(10, reel.getReelAdapter().getItemCount());
    assertEquals("https://media.example.invalid/k1.mp4", page(1).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    assertEquals("k1", data("STARTED").getString("id"));
  }

  @Test
  public void aFirstListSentAfterTheDelayedFirstBuildIsShownAtOnce() {
    mount();
    // An empty first list lets the delayed first build pass with nothing to show.
    props("config", JavaOnlyMap.of("hideCloseButton", false), "initialIndex", 0.0, "videoList", videos());
    idle(1500);
    // This list comes after the delayed build, so 100 ms is enough to show it.
    props("videoList", videos("a", "b", "c"));
    idle(100);

    assertEquals(3, reel.getReelAdapter().getItemCount());
    assertEquals("https://media.example.invalid/a.mp4", page(0).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    assertEquals("a", data("STARTED").getString("id"));
    // Scrolling on from the late-built list must still send STARTED for the new page.
    reel.scrollToPosition(1);
    idle(100);
    assertEquals("b", data("STARTED").getString("id"));
  }

  @Test
  public void overlayButtonsVolumeErrorsPauseAndRelease() {
    mount();
    // With no config prop, the close button still answers clicks.
    props("initialIndex", 0.0, "videoList", videos("a", "b"));
    idle(600);
    VerticalVideoView a = page(0);

    sent.clear();
    // Each button sends one action event, in click order.
    for (String button : new String[] {"btn-like", "btn-share", "btn-comment", "btn-report", "btn-close"}) {
      find(a, button).performClick();
    }
    assertEquals(List.of("TOGGLE LIKE", "SHARE", "SHOW COMMENT", "SHOW REPORT", "CLOSE"), names());
    ReadableMap close = data("CLOSE");
    assertEquals("a", close.getString("id"));
    assertEquals(0, close.getInt("currentIndex"));
    // From index 0, nextIndex is 1.
    assertEquals(1, close.getInt("nextIndex"));

    sent.clear();
    // Muting sets the volume to 0 and stores 0 under IS_MUTED; the -1 default would show up if
    // nothing had been stored. Events follow as TOGGLE MUTE then MUTED with muted true.
    find(a, "btn-sound-on").performClick();
    assertEquals(0f, a.getPlayer().getVolume(), 0f);
    assertEquals(0f, activity.getSharedPreferences("VERTICAL_VIDEO_VOLUME_STATE", Context.MODE_PRIVATE).getFloat("IS_MUTED", -1f), 0f);
    assertEquals(List.of("TOGGLE MUTE", "MUTED"), names());
    assertTrue(data("MUTED").getBoolean("muted"));
    // The sound-off button restores the volume to 1.
    find(a, "btn-sound-off").performClick();
    assertEquals(1f, a.getPlayer().getVolume(), 0f);

    assertTrue(a.getPlayer().getPlayWhenReady());
    // A host pause clears playWhenReady on the visible page's player.
    reactContext.onHostPause();
    assertFalse(a.getPlayer().getPlayWhenReady());

    sent.clear();
    DataSpec spec = new DataSpec(android.net.Uri.parse("https://media.example.invalid/a.mp4"));
    // A 403 InvalidResponseCodeException inside a bad-HTTP-status PlaybackException makes the page
    // send UNAUTHORIZED.
    a.onPlayerError(new PlaybackException("Source error",
        new HttpDataSource.InvalidResponseCodeException(403, "Forbidden", null, Collections.emptyMap(), spec, new byte[0]),
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
    // play is refused while the source answers 403: unauthorized is sent again
    find(a, "btn-play").performClick();
    assertEquals(List.of("UNAUTHORIZED", "UNAUTHORIZED"), names());
    assertFalse(a.getPlayer().getPlayWhenReady());

    // The drop must clear each page's player and mark the page released; reel is set to null so
    // that stopHost does not drop it again.
    manager.onDropViewInstance(reel);
    reel = null;
    assertNull(a.getPlayer());
    assertTrue(a.released);
  }
}
