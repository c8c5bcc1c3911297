/*
 * Supplies the reel's pages: an ad view for items of type 1 and a video view for any other type,
 * each given the shared ReelModel and event emitter when bound. The item list is the caller's list
 * itself, so the reel view's changes show here once it sends a notify call. Window attach, detach
 * and recycling drive each view's resources: detach pauses and resets overlays, recycling
 * releases, and attach restores a released view. Bound holders are collected so the reel view can
 * later reach them by item id.
 */
package com.lorrozo.Module.VerticalVideo;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class VideoReelAdapter extends RecyclerView.Adapter {
    private final String tag = "VerticalVideoAdapter";

    private final ReelModel reelModel;
    private final VideoEventEmitter eventEmitter;
    private ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Holders used by the reel view's releaseAll and updateViewHolder; a holder is added on bind
     * only if no listed holder already shows the same item id.
     */
    private final ArrayList<RecyclerView.ViewHolder> boundHolders = new ArrayList<>();

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final String tag = "VerticalVideoViewHolder";
        private final VerticalVideoAdView view;

        public AdViewHolder(VerticalVideoAdView view) {
            super(view);
            this.view = view;
        }

        static VerticalVideoAdView getViewOf(AdViewHolder holder) {
            return holder.view;
        }

        public VerticalVideoAdView getView() {
            return view;
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final String tag = "VerticalVideoViewHolder";
        private final VerticalVideoView view;

        public VideoViewHolder(VerticalVideoView view) {
            super(view);
            this.view = view;
        }

        static VerticalVideoView getViewOf(VideoViewHolder holder) {
            return holder.view;
        }

        public VerticalVideoView getView() {
            return view;
        }
    }

    public VideoReelAdapter(ArrayList<VideoItem> items, ReelModel reelModel, VideoEventEmitter eventEmitter) {
        this.items.clear();
        // Keeps the caller's list rather than a copy; the clear above only empties the default
        // list being replaced.
        this.items = items;
        this.reelModel = reelModel;
        this.eventEmitter = eventEmitter;
    }

    private RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        final VerticalVideoAdView adView = new VerticalVideoAdView(parent.getContext());
        // The minimum size is the parent's measured size and the layout params are MATCH_PARENT,
        // so each page is one full reel in size.
        adView.setMinimumHeight(parent.getMeasuredHeight());
        adView.setMinimumWidth(parent.getMeasuredWidth());
        adView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new AdViewHolder(adView);
    }

    private RecyclerView.ViewHolder createVideoViewHolder(ViewGroup parent) {
        final VerticalVideoView videoView = new VerticalVideoView(parent.getContext());
        videoView.setMinimumHeight(parent.getMeasuredHeight());
        videoView.setMinimumWidth(parent.getMeasuredWidth());
        videoView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new VideoViewHolder(videoView);
    }

    public ArrayList<RecyclerView.ViewHolder> getBoundHolders() { return boundHolders; }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an ad; every callback here treats any other value as a video.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final VideoItem item = items.get(position);
        // Holders with getItemViewType() == 1 are cast to AdViewHolder and all others to VideoViewHolder, so
        // this test must match the holders built in onCreateViewHolder.
        if (holder.getItemViewType() == 1) {
            AdViewHolder.getViewOf((AdViewHolder) holder).setModel((VerticalVideoAdModel) item);
            AdViewHolder.getViewOf((AdViewHolder) holder).setReelModel(reelModel);
            AdViewHolder.getViewOf((AdViewHolder) holder).setEventEmitter(eventEmitter);
        } else {
            VideoViewHolder h = (VideoViewHolder) holder;
            VerticalVideoView v = VideoViewHolder.getViewOf(h);
            v.setModel((ReactVideoItem) item);
            v.setReelModel(reelModel);
            v.setEventEmitter(eventEmitter);
        }

        // Only keep one bound holder per item id
        for(int i = 0; i < boundHolders.size(); i++) {
            // The check runs after the new model is set, so a holder already in the list now
            // matches its own item and is not added twice; a new holder for an id that another
            // holder shows is not added either.
            RecyclerView.ViewHolder boundHolder = boundHolders.get(i);
            if (boundHolder == null) {
                continue;
            }
            if (boundHolder.getItemViewType() == 1) {
                if (AdViewHolder.getViewOf((AdViewHolder) boundHolder).getModel().getId().equals(item.getId())) {
                    return;
                }
            } else {
                if (VideoViewHolder.getViewOf((VideoViewHolder) boundHolder).getModel().getId().equals(item.getId())) {
                    return;
                }
            }
        }
        boundHolders.add(holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This must use the same type test as onBindViewHolder, which casts holders by it.
        if (viewType == 1) {
            return createAdViewHolder(parent);
        }

        return createVideoViewHolder(parent);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder.getItemViewType() != 1) {
            VideoViewHolder h = (VideoViewHolder) holder;
            // Only a video view that has no player and was released is reattached; a view that
            // still has a player is left as it is.
            if (VideoViewHolder.getViewOf(h).getPlayer() == null) {
                VerticalVideoView v = VideoViewHolder.getViewOf(h);
                if (v.released) {
                    v.reattachViews();
                }
            }
        } else {
            AdViewHolder h = (AdViewHolder) holder;
            if (AdViewHolder.getViewOf(h).isReleased()) {
                Log.d(tag, "configure view on attached to window");
                // A released ad view is configured again when it returns to the window.
                AdViewHolder.getViewOf(h).configureView(true);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() != 1) {
            VideoViewHolder h = (VideoViewHolder) holder;
            VerticalVideoView v = VideoViewHolder.getViewOf(h);
            // Detaching pauses the video and clears its overlay but keeps the player; the player
            // is released only in onViewRecycled.
            v.pausePlayer(true);
            v.forceHideOverlay();
            v.resetOverlay();
        } else {
            Log.d(tag, "onViewDetachedFromWindow");
            AdViewHolder h = (AdViewHolder) holder;
            VerticalVideoAdView v = AdViewHolder.getViewOf(h);
            v.stopPlayback(true);
            v.resetOverlayState();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() == 1) {
            Log.d(tag, "onViewRecycled");
            AdViewHolder h = (AdViewHolder) holder;
            VerticalVideoAdView v = AdViewHolder.getViewOf(h);

            // Recycling releases the view's player or ad resources; onViewAttachedToWindow
            // restores them when the view is shown again.
            v.release();
        } else {
            VideoViewHolder h = (VideoViewHolder) holder;
            VideoViewHolder.getViewOf(h).releasePlayer();
        }
    }
}
