/*
 * Shows a vertical feed of videos with ads placed among them, built on a RecyclerView that snaps
 * to one page per swipe. React video items are kept in videoData and ad models in ads.
 * rebuildItems merges them into data, the list the adapter reads directly, and into entries, which
 * records for each page whether it is a video or an ad and its index in its source list. The first
 * merge runs 500 ms after construction; until then setData, setAdsData and setInitialIndex only
 * store values. A scroll listener tracks the fully visible page, starts it and records it in the
 * shared ReelModel, which the host and window callbacks then use to pause or resume it.
 */
package com.lorrozo.Module.VerticalVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VerticalVideoReelView extends RecyclerView implements LifecycleEventListener {
    private final String tag = VerticalVideoReelView.class.getSimpleName();

    private final ReactApplicationContext reactContext;
    private final VideoEventEmitter eventEmitter;
    private final ReelModel reelModel;

    /**
     * Number of pages from the end at which the scroll listener asks for more videos.
     */
    private final int preloadCount = 2;
    private final int cacheSize = preloadCount + 1;
    private final ArrayList<ReactVideoItem> videoData = new ArrayList<>();
    private final ArrayList<VerticalVideoAdModel> ads = new ArrayList<>();
    /**
     * One map per page, in page order, with "type" 0 for a video or 1 for an ad and
     * "referenceIndex" pointing into videoData or ads; it is kept the same length and order as
     * data.
     */
    private final ArrayList<HashMap<String, Integer>> entries = new ArrayList<>();
    /**
     * The same list object the adapter reads, so every change to it must be followed by an adapter
     * notify call.
     */
    private final ArrayList<VideoItem> data = new ArrayList<>();

    /**
     * Page index from which ads are counted, and the page shown after a build; it stays -1 until
     * set, and applyIndex rejects -1.
     */
    private int initialIndex = -1;
    /**
     * Set by the delayed first build; before it, setData only stores the list and the delayed
     * build uses it.
     */
    private boolean firstBuildDone = false;

    public VerticalVideoReelView(@NonNull Context context) {
        this(context, null);
    }

    public VerticalVideoReelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalVideoReelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The casts require the context to be a ThemedReactContext; lifecycle listeners are later
        // registered on its application context.
        reactContext = ((ThemedReactContext) context).getReactApplicationContext();
        reelModel = new ReelModel();
        eventEmitter = new VideoEventEmitter((ThemedReactContext) context);
        eventEmitter.setReelModel(reelModel);

        initView(context);
    }

// Public Functions

    public boolean hasSameVideoIds(ReadableArray incomingData) {
        if (videoData.isEmpty()) {
            return false;
        }

        // Ids are compared only when exactly 10 items arrive, and any other count returns false;
        // 10 current videos with the same ids in the same order give true, while 20 current videos
        // whose first 10 match still give false, since the whole lists are compared.
        int incomingDataLimit = 10;

        if (incomingData.size() == incomingDataLimit) {
            ArrayList currentIds = new ArrayList<>();
            for (ReactVideoItem item : videoData) {
                currentIds.add(item.getId());
            }

            ArrayList incomingIds = new ArrayList<>();
            for (int i = 0; i < incomingData.size(); i++) {
                String id = incomingData.getMap(i).getString("id");
                // Items without an id are left out of the incoming list, which makes it shorter
                // than the 10 items received.
                if (id != null) {
                    incomingIds.add(id);
                }
            }

            return currentIds.equals(incomingIds);
        }
        return false;
    }

    public void appendVideos(ArrayList reactVideo) {
        // previousSize counts entries, ads included, before the rebuild. The insert notice covers
        // every page added after them: the appended videos and the ads placed among them.
        int previousSize = getDataSize();
        videoData.addAll(videoData.size(), reactVideo);
        // Ad positions are counted from initialIndex, as in the first build, so the pages already
        // shown keep their places.
        rebuildFromInitialIndex();
        VideoReelAdapter adapter = getReelAdapter();
        if (adapter == null) {
            return;
        }
        adapter.notifyItemRangeInserted(previousSize, getDataSize() - previousSize);
    }

    public void releaseAll() {
        // Releases the view of each holder the adapter has bound, freeing a video's player only if
        // one exists, and then releases every ad model, whether or not it has a page.
        ArrayList<RecyclerView.ViewHolder> holders = getReelAdapter().getBoundHolders();
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).getItemViewType() == 1) {
                VideoReelAdapter.AdViewHolder adViewHolder = (VideoReelAdapter.AdViewHolder) holders.get(i);
                if (adViewHolder != null) {
                    adViewHolder.getView().releaseAndClear(true);
                }
            } else {
                VideoReelAdapter.VideoViewHolder videoViewHolder = (VideoReelAdapter.VideoViewHolder) holders.get(i);
                if (videoViewHolder != null) {
                    if (videoViewHolder.getView().getPlayer() != null) {
                        videoViewHolder.getView().releasePlayerInternal(true);
                    }
                }
            }
        }
        for (int i = 0; i < ads.size(); i++) {
            VerticalVideoAdModel ad = ads.get(i);
            ad.release();
        }
    }

    public void setAdsData(ArrayList<VerticalVideoAdModel> incomingAds) {
        // Arrays.equals compares element by element with equals, so the same ads in the same order
        // leave the list untouched; the new list is read only by the next rebuild, and pages
        // already built keep their ads until then.
        if (Arrays.equals(incomingAds.toArray(), ads.toArray())) {
            return;
        }

        ads.clear();
        ads.addAll(incomingAds);
    }

    public void setConfig(ReelConfig config) {
        reelModel.setConfig(config);
    }

    public void setCurrentIndex(int currentIndex) {
        // Records the index without scrolling; the scroll listener calls this for each fully
        // visible page.
        applyIndex(currentIndex, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<ReactVideoItem> reactVideo) {
        videoData.clear();
        videoData.addAll(reactVideo);
        // A list set after the delayed first build (a reload, or a first list that came late) drops
        // the pages already built, so the reel is built and shown as for a first list.
        if (firstBuildDone) {
            // Swapping the adapter for itself with true makes RecyclerView remove and recycle the
            // current views, so onViewRecycled releases their players before the rebuild.
            swapAdapter(getReelAdapter(), true);
            scrollToInitialIndex();
        }
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        eventEmitter.setViewId(id);
    }

    public void setInitialIndex(int initialIndex) {
        // Only stores the index; it takes effect at the next rebuild and scroll, not now.
        if (this.initialIndex == initialIndex) {
            return;
        }
        this.initialIndex = initialIndex;
    }

    @Override
    public void onHostPause() {
        pauseCurrentPlayer();
    }

    @Override
    public void onHostResume() {
        resumeCurrentPlayer();
    }

    @Override
    public void onHostDestroy() {
        // Host destroy releases every bound player and ad, not only the current one.
        releaseAll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means host pause and resume events reach
        // the reel only while it is attached to a window.
        registerLifecycle();
        resumeCurrentPlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterLifecycle();
        pauseCurrentPlayer();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request posts a remeasure, so the children get a full measure and layout
        // pass at the current size after this call returns.
        scheduleRemeasure();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scheduleRemeasure();
    }

// Functions

    private void initView(Context context) {
        // A vertical linear layout combined with PagerSnapHelper makes each swipe settle on one
        // full page.
        super.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the data list itself, which stays empty until the first build.
        VideoReelAdapter adapter = new VideoReelAdapter(data, reelModel, eventEmitter);
        super.setAdapter(adapter);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);

        addScrollListener();

        // The first build and scroll run 500 ms after construction, so values set within that time
        // are used by the first build.
        new Handler().postDelayed(() -> {
            firstBuildDone = true;
            scrollToInitialIndex();
        }, 500);
    }

    private void scrollToInitialIndex() {
        refreshItems();
        // The rebuild and notify come before applyIndex because applyIndex checks the index
        // against the adapter's item count.
        applyIndex(initialIndex, true);
    }

    // Forces a measure and layout pass at the current size
    private void remeasure() {
        // EXACTLY specs at the current width and height keep the reel's size while making its
        // children measure again.
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
        );
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    private final Runnable layoutRunnable = this::remeasure;

    private void removeAd(HashMap<String, Integer> entry, VerticalVideoAdModel ad, int pos) {
        // entries.remove matches maps by content, so it removes the first entry with type 1 and
        // this ad's reference index; data.remove uses the ad's equals.
        entries.remove(entry);
        this.data.remove(ad);

        VideoReelAdapter adapter = getReelAdapter();
        if (adapter == null) {
            return;
        }

        // pos comes from data.indexOf when the failure is reported, so it is the ad's page at that
        // moment even if earlier pages have changed.
        adapter.notifyItemRemoved(pos);
    }

    private void addScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                // While a swipe is between pages no item is fully visible and the callback stops
                // here; it acts once a page is fully shown.
                int visibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (visibleIndex == NO_POSITION) {
                    return;
                }

                Log.d(tag, "currentVisibleIndex: " + visibleIndex);
                // Updates the shared index and nextIndex on every scroll callback without
                // scrolling.
                setCurrentIndex(visibleIndex);

                // The event is sent on every scroll callback while within two pages of the end;
                // with 10 entries, that is at pages 8 and 9.
                if (visibleIndex >= (entries.size() - preloadCount)) {
                    eventEmitter.sendLoadMoreVideoEvent();
                }

                RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(visibleIndex);

                if (holder == null) {
                    return;
                }

                Log.d(tag, "holder: " + holder.getItemViewType());
                // For an ad page, the ad view is wired and marked as in the viewport, and the
                // current video view is cleared, so pause and resume do nothing while an ad is
                // shown.
                if (holder.getItemViewType() == 1) {
                    VerticalVideoAdView v = ((VideoReelAdapter.AdViewHolder) holder).getView();
                    v.setEventEmitter(eventEmitter);
                    v.refreshOverlay();
                    v.setReelModel(reelModel);
                    v.setIsInViewport(true);
                    v.updateForAdState();
                    reelModel.setPagerViewId(getId());
                    reelModel.setCurrentVideoView(null);
                } else {
                    // For a video page, the view is synced from the shared model, starts playing
                    // and becomes the current video that pause and resume act on.
                    VerticalVideoView v = ((VideoReelAdapter.VideoViewHolder) holder).getView();
                    v.syncViewsWithModel();
                    v.syncPlayerVolume();
                    v.showOverlayInstantly();
                    v.playPlayer();
                    v.setEventEmitter(eventEmitter);
                    v.setReelModel(reelModel);
                    reelModel.setPagerViewId(getId());
                    reelModel.setCurrentVideoView(v);
                    v.emitStarted();
                }
            }
        });
    }

    private void refreshItems() {
        rebuildFromInitialIndex();

        VideoReelAdapter adapter = getReelAdapter();
        if (adapter == null) {
            return;
        }
        // notifyDataSetChanged rebinds every page, because a rebuild can place ads and videos at
        // new positions.
        adapter.notifyDataSetChanged();
    }

    private void pauseCurrentPlayer() {
        if (reelModel.getCurrentVideoView() == null) {
            Log.e(tag, "Error on pauseCurrentPlayer, currentViewedVideo is null.");
            return;
        }
        reelModel.getCurrentVideoView().pausePlayer();
    }

    private void scheduleRemeasure() {
        post(layoutRunnable);
    }

    private void resumeCurrentPlayer() {
        if (reelModel.getCurrentVideoView() == null) {
            Log.e(tag, "Error on resumeCurrentPlayer, currentViewedVideo is null.");
            return;
        }
        final VerticalVideoView currentVideoView = reelModel.getCurrentVideoView();
        // If the player exists but is not playing, it resumes; if there is no player, the view is
        // set up the same way as in the scroll listener, which starts playback again.
        if (currentVideoView.getPlayer() != null) {
            if (!currentVideoView.isPlaying()) {
                currentVideoView.playPlayerInternal(true);
            }
        } else {
            currentVideoView.syncViewsWithModel();
            currentVideoView.syncPlayerVolume();
            currentVideoView.showOverlayInstantly();
            currentVideoView.playPlayer();
            currentVideoView.setEventEmitter(eventEmitter);
            currentVideoView.setReelModel(reelModel);
            currentVideoView.emitStarted();
        }
    }

    private void rebuildFromInitialIndex() {
        rebuildItems(initialIndex);
    }

    private void rebuildItems(int initialIndex) {
        Log.d(tag, "startIndex: " + initialIndex);
        entries.clear();
        data.clear();

        // Maps each ad's position to its index in ads; if two ads share a position, the later one
        // replaces the earlier and only the later one is placed.
        HashMap<Integer, Integer> adIndexMap = new HashMap<>();
        for (int i = 0; i < ads.size(); i++) {
            adIndexMap.put(ads.get(i).getPosition(), i);
        }

        for (int i = 0; i < videoData.size(); i++) {
            HashMap<String, Integer> videoEntry = new HashMap<>();
            videoEntry.put("type", 0);
            videoEntry.put("referenceIndex", i);
            entries.add(videoEntry);
            data.add(videoData.get(i));

            // An ad goes right after video i when its position equals i - initialIndex. With
            // initialIndex 3, an ad at position 0 follows video 3 and one at position 2 follows
            // video 5. With initialIndex -1, position 0 is never reached and position 1 follows
            // video 0.
            if (i >= initialIndex && adIndexMap.get(i - initialIndex) != null) {
                Integer idx = adIndexMap.get(i - initialIndex);
                ads.get(idx).setContext(getContext());
                HashMap<String, Integer> adEntry = new HashMap<>();
                adEntry.put("type", 1);
                adEntry.put("referenceIndex", idx);
                final VerticalVideoAdModel ad = ads.get(idx);
                // The failure listener is set before load(), so a failure reported during loading
                // still finds it. The listener removes the ad from entries and data, at the page where
                // it stands when it fails.
                if (ad.getAdState() == VerticalVideoAdModel.AdLoadState.UNLOADED) {
                    ad.setFailedListener(() -> {
                        removeAd(adEntry, ad, data.indexOf(ad));
                    });
                    ad.load();
                } else if (ad.getAdState() == VerticalVideoAdModel.AdLoadState.NO_AD) {
                    continue;
                }
                entries.add(adEntry);
                data.add(ad);
            }
        }
        Log.d(tag, "size: " + data.size() + ", " + Arrays.toString(
                data.stream().map(v -> {
                    if (v.getType() == 0) {
                        return "Video";
                    } else {
                        return "AD";
                    }
                }).toArray()
        ));
    }

    private void updateViewHolder(ReactVideoItem videoItem, int index) {
        RecyclerView.ViewHolder holder = null;
        ArrayList<RecyclerView.ViewHolder> holders = getReelAdapter().getBoundHolders();
        for (int i = 0; i < holders.size(); i++) {
            holder = holders.get(i);

            VideoReelAdapter.VideoViewHolder videoViewHolder = null;
            VerticalVideoView vv = null;
            // Only video holders are compared, so an ad holder never matches.
            if (holder.getItemViewType() != 1) {
                videoViewHolder = (VideoReelAdapter.VideoViewHolder) holder;
                vv = videoViewHolder.getView();
                if (vv != null && vv.getModel() != null && vv.getModel().getId().equals(videoItem.getId())) {
                    break;
                }
            }

            // Reset after each miss, so after the loop holder is either a video holder showing
            // this item's id or null.
            holder = null;
        }

        if (holder == null) {
            Log.w(tag, "Failed updateViewHolder at index: " + index + ". holder is null");
            return;
        }

        if (reelModel != null) {
            // The shared liked flag is set from this item even when it is not the page on screen.
            reelModel.setLiked(videoItem.isLiked());
        } else {
            Log.w(tag, "Failed setCurrentVideoIsLiked on updateViewHolder, reelModel is not defined");
        }

        if (holder.getItemViewType() == 1) {
            VerticalVideoAdView av = ((VideoReelAdapter.AdViewHolder) holder).getView();
            av.refreshOverlay();
        } else {
            VideoReelAdapter.VideoViewHolder videoViewHolder = (VideoReelAdapter.VideoViewHolder) holder;
            VerticalVideoView vv = videoViewHolder.getView();
            // The view's model is updated in place with path, counts and liked state, and then its
            // views are refreshed from it.
            vv.getModel()
                    .setPath(videoItem.getPath())
                    .setLikeCount(videoItem.getLikeCount())
                    .setLiked(videoItem.isLiked())
                    .setCommentCount(videoItem.getCommentCount());

            vv.syncViewsWithModel();
        }
    }

// Getters

    public ArrayList<VideoItem> getData() { return data; }

    public int getDataSize() {
        // Counts pages with ads included, unlike getVideoDataSize.
        return entries.size();
    }

    public VideoReelAdapter getReelAdapter() {
        return (VideoReelAdapter) getAdapter();
    }

    public ArrayList<ReactVideoItem> getVideoData() {
        return videoData;
    }

    public int getVideoDataSize() {
        return videoData.size();
    }

    public void applyIndex(int index, boolean scroll) {
        VideoReelAdapter adapter = getReelAdapter();

        // Rejects the default initialIndex of -1, and any index before the first build, when the
        // adapter has no items.
        if (adapter == null || index < 0 || index >= adapter.getItemCount()) {
            Log.e(tag, "Error setCurrentIndex, Invalid index: " + index);
            return;
        }

        reelModel.setCurrentIndex(index);

        // nextIndex is capped at the item count, one past the last page: with 5 items, index 2
        // gives 3 and index 4 gives 5.
        int next = index + 1 >= adapter.getItemCount() ? adapter.getItemCount() : index + 1;
        reelModel.setNextIndex(next);

        if (scroll) {
            // requestLayout also posts a remeasure, so the jump is laid out at the current size.
            scrollToPosition(index);
            requestLayout();
        }
    }

    public void registerLifecycle() {
        reactContext.addLifecycleEventListener(this);
    }

    public void unregisterLifecycle() {
        reactContext.removeLifecycleEventListener(this);
    }

    public void updateVideo(ReactVideoItem videoItem, int index) {
        // index is a position in videoData, not a page index; once ads are placed, a video's page
        // can come later than its index.
        videoData.set(index, videoItem);

        // Finds the video entry for that index; get() throws NoSuchElementException when there is
        // none, such as before the first build.
        Map<String, Integer> entry = entries.stream().filter(v -> (v.get("type") == 0 && v.get("referenceIndex") == index)).findFirst().get();
        // The holder is found by the item's id, and the index passed on is used only in the
        // warning log.
        updateViewHolder(videoItem, entry.get("referenceIndex"));
    }
}
