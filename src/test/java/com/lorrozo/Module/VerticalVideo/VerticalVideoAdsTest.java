/*
 * Robolectric tests of ad pages in the vertical reel on a 360x780 dp screen. Slots in videoAdsList
 * are placed among the videos at their positions and start in LOADING; when a load fails, the slot
 * goes to NO_AD and leaves both the reel data and the adapter, and a page already bound to it
 * shows a message under a closable overlay. Other tests check that one failure removes only its
 * own slot, leaving the neighbouring pages and their players in place, and that after the reel is
 * dropped a late failure still ends the load but no longer changes the data.
 */
package com.lorrozo.Module.VerticalVideo;

import static android.os.Looper.getMainLooper;
import static com.lorrozo.StartExample.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.lorrozo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h780dp-xhdpi")
public class VerticalVideoAdsTest extends ReelHost {

  /** Mounts a reel with one ad slot at position 1 and three videos, and runs until the reel is built. */
  private VerticalVideoAdModel mountWithPendingAd() {
    mount();
    // hideCloseButton false keeps the close button available on the ad page's overlay.
    props("config", JavaOnlyMap.of("hideCloseButton", false), "videoList", videos("a", "b", "c"), "videoAdsList", JavaOnlyArray.of(slot(1)));
    // Tasks run one at a time and stop as soon as the data exists, so the ad is still LOADING; a
    // full idle would also run the failed load.
    for (int i = 0; i < 1000 && reel.getDataSize() == 0; i++) shadowOf(getMainLooper()).runOneTask();
    // the load is pending: the ad is the page after the first video
    assertEquals(4, reel.getReelAdapter().getItemCount());
    // View type 1 marks an ad page, and here the ad sits at position 1, right after video a.
    assertEquals(1, reel.getReelAdapter().getItemViewType(1));
    VerticalVideoAdModel ad = (VerticalVideoAdModel) reel.getData().get(1);
    assertEquals(VerticalVideoAdModel.AdLoadState.LOADING, ad.getAdState());
    return ad;
  }

  private static JavaOnlyMap slot(double position) {
    // The position is a double, as JS sends it, with one template id and one targeting key-value
    // pair.
    return JavaOnlyMap.of("position", position, "adUnit", "/0/reel", "templateIDs", JavaOnlyArray.of("1"),
        "targetingArguments", JavaOnlyArray.of(JavaOnlyMap.of("key", "section", "value", "reel")));
  }

  @Test
  public void failedAdLeavesTheReelAndItsPageShowsTheMessageUnderAClosableOverlay() {
    VerticalVideoAdModel ad = mountWithPendingAd();
    // The holder is built and bound by hand while the ad is loading, like a page that the list had
    // already shown.
    VideoReelAdapter.AdViewHolder holder = (VideoReelAdapter.AdViewHolder) reel.getReelAdapter().createViewHolder(reel, 1);
    reel.getReelAdapter().bindViewHolder(holder, 1);
    VerticalVideoAdView page = holder.getView();

    // idle(0) runs the failed load: the slot turns NO_AD, and the data and item count fall from 4
    // to 3.
    idle(0);
    assertEquals(VerticalVideoAdModel.AdLoadState.NO_AD, ad.getAdState());
    assertEquals(3, reel.getDataSize());
    assertEquals(3, reel.getReelAdapter().getItemCount());

    // The bound page is no longer in the adapter, so it is refreshed by hand; the message comes
    // first and the overlay last, which keeps the overlay on top and clickable.
    page.updateForAdState();
    ViewGroup container = page.findViewById(R.id.video_container);
    assertEquals("Maaf, video tidak dapat ditampilkan saat ini.", ((TextView) container.getChildAt(0)).getText().toString());
    assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof VerticalVideoAdOverlayView);

    // The list is cleared so that only the close click's event is compared.
    sent.clear();
    find(page, "btn-close").performClick();
    assertEquals(List.of("ads CLOSE"), names());
  }

  @Test
  public void aFailedAdTakesOnlyItsOwnPageWhileAnEarlierAdIsStillLoading() {
    // the ad server has not answered yet: every request waits
    List<AdListener> requests = new ArrayList<>();
    // Every AdLoader built inside the try is a mock that records its first constructor argument as
    // the AdListener, so each load stays pending until the test calls that listener.
    try (MockedConstruction<AdLoader> waiting = Mockito.mockConstruction(AdLoader.class,
        (loader, request) -> requests.add((AdListener) request.arguments().get(0)))) {
      mount();
      props("config", JavaOnlyMap.of("hideCloseButton", false), "videoList", videos("a", "b", "c", "d"),
          "videoAdsList", JavaOnlyArray.of(slot(1), slot(2)));
      // 600 ms lets the reel's delayed first build run.
      idle(600);
      // pages a, ad 1, b, ad 2, c, d; b is watched
      reel.scrollToPosition(2);
      // b sits at position 2, between the two pending ads.
      idle(100);
      VerticalVideoView watched = page(2);

      // The listener at index 1 belongs to the second loader, the slot at position 2; it fails
      // while the first slot is still loading, so the count falls from 6 to 5.
      requests.get(1).onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
      idle(100);
      assertEquals(5, reel.getReelAdapter().getItemCount());
      // The removed slot came after b, so b keeps position 2 and its page and player are
      // untouched.
      assertSame(watched, page(2));
      assertNotNull(watched.getPlayer());

      // more videos: the pages already there keep their places
      VideoItem ad = reel.getData().get(1);
      // Appending e and f gives 6 videos plus the one pending ad, 7 pages, with the existing items
      // kept in place.
      props("videoList", videos("a", "b", "c", "d", "e", "f"));
      idle(100);
      assertEquals(7, reel.getReelAdapter().getItemCount());
      assertSame(ad, reel.getData().get(1));
      assertSame(watched, page(2));
    }
  }

  @Test
  public void releaseClearsTheAdListeners() {
    VerticalVideoAdModel ad = mountWithPendingAd();
    // The reel is dropped while the ad is still loading.
    manager.onDropViewInstance(reel);

    // idle(0) runs the pending failure after the drop.
    idle(0);
    // the failure still ends the load, but nothing is told of it any more
    assertEquals(VerticalVideoAdModel.AdLoadState.NO_AD, ad.getAdState());
    // The slot stays in the data: after the drop, the failure no longer removes it.
    assertEquals(4, reel.getDataSize());
    assertSame(ad, reel.getData().get(1));
    // Setting reel to null stops stopHost from dropping the reel a second time.
    reel = null;
  }
}
