/*
 * Builds a full-screen overlay of controls for one vertical video, entirely in code. The overlay
 * has a top bar with volume and close buttons, a centred play button, and a bottom two-column
 * gradient area. The left column holds the header, title and expandable description; the right
 * column stacks the like, comment, share and report buttons. A full-size icon view sits beneath
 * all of these. Every button click becomes an ActionType passed through dispatchAction to a single
 * listener. Data arrives as a ReactVideoItem through setModel or bindModel and reaches the views
 * only when refreshOnUiThread runs bindAll on the activity's UI thread. A ReelModel supplies the
 * pager id used to hold off list scrolling and the config that hides the close button.
 */
package com.lorrozo.Module.VerticalVideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrozo.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ui.story.ActionButton;
import ui.story.ExpandableText;
import ui.story.StoryHeader;
import ui.story.TwoColumnLayout;
import utils.ViewUtils;
import widgets.ColorUtils;
import widgets.IconButton;
import widgets.StyledTextView;
import widgets.TouchableContainer;

public class VerticalVideoOverlayView extends FrameLayout {
  private final String tag = "VerticalVideoOverlayView";
  private @NotNull final ConstraintLayout topBar;
  private OnActionButtonClickListener actionListener;
  private final IconButton closeButton;
  private final ActionButton commentButton;
  private final ExpandableText descriptionView;
  private final ActionButton likeButton;
  private @NotNull final ConstraintLayout actionsLayout;
  private @NotNull final TwoColumnLayout gradientView;
  private @NotNull final IconButton overlayIcon;
  private final IconButton playButton;
  private final StoryHeader headerView;
  private final ActionButton reportButton;
  private final ActionButton shareButton;
  private final TouchableContainer touchContainer;
  private final StyledTextView titleView;
  private final IconButton volumeButton;
  private final ConstraintLayout contentLayout;
  private @NotNull final ConstraintLayout textContainer;
  /**
   * Null until setModel or bindModel is called; every bind step that reads it returns without
   * change while it is null.
   */
  private ReactVideoItem model;
  /**
   * Stays null unless setReelModel is called. Without it the description never blocks the pager
   * and updateCloseVisibility leaves the close button as it is.
   */
  private @Nullable ReelModel reelModel = null;
  /**
   * Becomes true at the first onLayout, so that callback posts the extra measure pass only once.
   */
  private boolean layoutDone = false;
  /**
   * A single Runnable instance, so every scheduleLayout posts the same measureAndLayout call.
   */
  private final Runnable postLayoutRunnable = this::measureAndLayout;

  public VerticalVideoOverlayView(@NotNull final Context context) {
    this(context, null);
  }

  public VerticalVideoOverlayView(@NotNull final Context context,
                                  @Nullable final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalVideoOverlayView(@NotNull final Context context,
                                  @Nullable final AttributeSet attrs,
                                  final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.contentLayout = this.createContentLayout(context);
    this.gradientView = this.createGradientColumn(context);

    /* Left column related */
    this.headerView = this.createHeaderView(context);
    this.titleView = this.createTitleView(context);
    this.descriptionView = this.createDescriptionView(context);

    // Gets a generated id because constrainDescription connects the description's bottom to this
    // container by id.
    this.textContainer = new ConstraintLayout(context);
    this.textContainer.setId(View.generateViewId());
    this.textContainer.setLayoutParams(new ConstraintLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));
    this.textContainer.addView(this.headerView);
    this.textContainer.addView(this.titleView);
    this.textContainer.addView(this.descriptionView);
    // Must run after the three addView calls, because ConstraintSet.clone copies only the children
    // already present. It stacks the text upward: description at the bottom, title 8 above it,
    // header 16 above the title.
    this.constrainDescription(context);

    // Wraps the text container in a vertical LinearLayout with right-side padding only, and this
    // wrapper becomes the gradient's left column.
    this.touchContainer = this.createTouchContainer(context, this.textContainer);
    this.gradientView.addLeft(this.touchContainer);

    /* Right column related */
    this.actionsLayout = this.createLayout(context);
    this.gradientView.addRight(this.actionsLayout);

    /* Action buttons */
    this.likeButton = this.createLikeButton(context);
    this.commentButton = this.createCommentButton(context);
    this.shareButton = this.createShareButton(context);
    this.reportButton = this.createReportButton(context);

    // The order of addView does not decide placement. constrainActions builds a bottom-up chain:
    // report at the bottom, then share, comment and like, each 24 above the one below.
    this.actionsLayout.addView(this.commentButton);
    this.actionsLayout.addView(this.likeButton);
    this.actionsLayout.addView(this.shareButton);
    this.actionsLayout.addView(this.reportButton);

    // Has to follow the four addView calls for the same clone reason as constrainDescription.
    this.constrainActions();

    /* Top bar with volume and close buttons */
    this.volumeButton = this.createVolumeButton(context);
    this.closeButton = this.createCloseButton(context);

    this.topBar = this.createTopBar(context);
    this.topBar.addView(this.volumeButton);
    this.topBar.addView(this.closeButton);
    // Pins the volume button to the top-right corner of the bar and the close button to the
    // top-left corner, with no margins.
    this.constrainTopBar();

    this.playButton = this.createPlayButton(context);
    this.contentLayout.addView(this.topBar);
    this.contentLayout.addView(this.playButton);
    this.contentLayout.addView(this.gradientView);
    // Puts the top bar at the top and the gradient at the bottom across the full width, and
    // centres the play button by tying all four of its edges to the parent.
    this.constrainContent();

    this.overlayIcon = new IconButton(context);
    // Sized with MATCH_PARENT through setSize, so it covers the whole overlay.
    this.overlayIcon.setSize(ViewGroup.LayoutParams.MATCH_PARENT);

    // Added before contentLayout, so the FrameLayout draws it underneath the controls.
    this.addView(this.overlayIcon);
    this.addView(this.contentLayout);
    // Queues the first measure pass from the constructor. onLayout queues one more after the first
    // real layout.
    this.scheduleLayout();
  }

  /**
   * Only VISIBLE counts. The GONE set by hideOverlayIcon and any INVISIBLE state both return
   * false.
   */
  public boolean isOverlayIconVisible() {
    return this.overlayIcon.getVisibility() == View.VISIBLE;
  }

  @NotNull
  private ConstraintLayout createContentLayout(@NotNull final Context context) {
    ConstraintLayout layout = new ConstraintLayout(context);

    layout.setLayoutParams(new ConstraintLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));
    layout.setId(View.generateViewId());

    return layout;
  }

  @NotNull
  private IconButton createPlayButton(@NotNull final Context context) {
    final IconButton button = new IconButton(context);

    button.setId(View.generateViewId());
    button.setIcon(R.drawable.play);
    button.setCircular(true);
    button.setPadding(20, 0, 20, 0);
    button.setSize(96);
    button.setBackgroundColor(ColorUtils.applyAlpha(Color.BLACK, 0.4f));
    button.setOnClickListener(this::onPlayClick);
    button.setContentDescription("btn-play");

    return button;
  }

  @NotNull
  private ActionButton createReportButton(@NotNull final Context context) {
    final ActionButton button = new ActionButton(context);

    button.setId(View.generateViewId());
    button.setResource(R.drawable.report);
    // Report and share suppress button text. Like and comment keep theirs so bindLikeCount and
    // bindCommentCount can show counts.
    button.setDisableButtonText(true);

    button.setOnClick(this::onReportClick);
    button.setContentDescription("btn-report");

    return button;
  }

  @NotNull
  private TouchableContainer createTouchContainer(
    @NotNull final Context context,
    @NotNull final ConstraintLayout view
  ) {
    final TouchableContainer container = new TouchableContainer(context);

    container.setLayoutParams(new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.WRAP_CONTENT
    ));

    // The listener always returns false, so the container's own touch handling still runs after
    // the pager check.
    container.setOnTouchListener((v, event) -> this.onDescriptionTouch(v, event));
    final LinearLayout helper = new LinearLayout(context);

    helper.setOrientation(LinearLayout.VERTICAL);
    helper.setLayoutParams
      (new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      ));

    helper.setPadding(0, 0, ViewUtils.dpToPx(context, 16), 0);
    helper.addView(view);
    container.addView(helper);

    return container;
  }

  @NotNull
  private ActionButton createShareButton(@NotNull final Context context) {
    final ActionButton button = new ActionButton(context);

    button.setId(View.generateViewId());
    button.setResource(R.drawable.share);
    button.setOnClick(this::onShareClick);
    button.setDisableButtonText(true);
    button.setContentDescription("btn-share");

    return button;
  }

  @NotNull
  private TwoColumnLayout createGradientColumn(@NotNull final Context context) {
    final TwoColumnLayout column = new TwoColumnLayout(context);

    column.setId(View.generateViewId());

    int padding = ViewUtils.dpToPx(context, 20);

    column.setPadding(padding, 0, padding, padding);
    // Caps the bottom area at half the screen height; for example, a 2000 px screen gives at most
    // 1000 px.
    column.setMaxHeight(ViewUtils.screenHeight(context) / 2);
    column.setColumnSize(ViewUtils.dpToPx(context, 32));

    // The gradient runs top to bottom from fully transparent through alpha 102, 152 and 200 to
    // opaque black, so the darkest band lies behind the lowest text and buttons.
    column.setBackground(new GradientDrawable(
      GradientDrawable.Orientation.TOP_BOTTOM,
      new int[] {
        Color.argb(0, 0, 0, 0),
        Color.argb(102, 0, 0, 0),
        Color.argb(152, 0, 0, 0),
        Color.argb(200, 0, 0, 0),
        Color.BLACK,
      })
    );

    return column;
  }

  @NotNull
  private StyledTextView createTitleView(@NotNull final Context context) {
    final StyledTextView title = new StyledTextView(context);

    title.setId(View.generateViewId());
    title.setLayoutParams(new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.WRAP_CONTENT
    ));

    title.setTextWeight(StyledTextView.TextWeight.BOLD);
    title.setTextSize(StyledTextView.TextSize.LARGE);
    title.setTextColor(Color.WHITE);

    // Leaves 8 of padding only below the title text.
    title.setTextPadding(0, 0, 0, 8);
    title.setContentDescription("video-story-player-title");
    return title;
  }

  @NotNull
  private IconButton createVolumeButton(@NotNull final Context context) {
    final IconButton button = new IconButton(context);

    button.setId(View.generateViewId());
    button.setPadding(
      ViewUtils.dpToPx(context, 7),
      ViewUtils.dpToPx(context, 7),
      ViewUtils.dpToPx(context, 7),
      ViewUtils.dpToPx(context, 7)
    );

    button.setSize(ViewUtils.dpToPx(context, 35));
    button.setIcon(R.drawable.sound_on);

    button.setCircular(true);
    button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    button.setBackgroundColor(ColorUtils.applyAlpha(Color.BLACK, 0.4f));
    button.setOnClickListener(this::onVolumeClick);
    button.setContentDescription("btn-sound-on");

    return button;
  }

  private void onCloseClick(@NotNull final View view) {
    this.dispatchAction(ActionType.CLOSE, view);
  }

  private void onCommentClick(@NotNull final View view) {
    this.dispatchAction(ActionType.COMMENT, view);
  }

  /**
   * Sends the ExpandableText itself rather than the clicked view. The action is chosen from the
   * state before any change: currently expanded sends FOLD_DESCRIPTION, and collapsed sends
   * EXPAND_DESCRIPTION. This method does not toggle the text itself.
   */
  private void onDescriptionClick(
    @NotNull final ExpandableText text,
    @NotNull final View view
  ) {
    if (text.isExpanded()) {
      this.dispatchAction(ActionType.FOLD_DESCRIPTION, text);
    } else {
      this.dispatchAction(ActionType.EXPAND_DESCRIPTION, text);
    }
  }

  private void onLikeClick(@NotNull final View view) {
    this.dispatchAction(ActionType.TOGGLE_LIKE, view);
  }

  private void onPlayClick(@NotNull final View view) {
    this.dispatchAction(ActionType.TOGGLE_PLAY, view);
  }

  private void onReportClick(@NotNull final View view) {
    this.dispatchAction(ActionType.REPORT, view);
  }

  // While the description is expanded, keeps the parent list from intercepting the gesture
  private boolean onDescriptionTouch(@NotNull View v, @NotNull MotionEvent event) {
    // The pager is looked up by getPagerViewId in the current activity. Nothing happens
    // when the text is collapsed or when there is no reel model, id, activity or RecyclerView with
    // that id. getContext must be a ThemedReactContext, because the cast throws otherwise.
    if (this.descriptionView.isExpanded() && (this.reelModel != null) && (this.reelModel.getPagerViewId() != null)) {

      final Activity activity = ((ThemedReactContext) this.getContext()).getCurrentActivity();
      if (activity != null) {
        RecyclerView recyclerView = activity.findViewById(this.reelModel.getPagerViewId());

        if (recyclerView != null) {
          // Set on every event while the text is expanded, including DOWN and MOVE. UP and CANCEL
          // then clear it in the same call, so the pager can intercept again once the gesture
          // ends.
          recyclerView.requestDisallowInterceptTouchEvent(true);

          switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              recyclerView.requestDisallowInterceptTouchEvent(false);
              break;
          }
        }
      }
    }

    // Never consumes the event, so the hosting container keeps processing it.
    return false;
  }

  private void onShareClick(@NotNull final View view) {
    this.dispatchAction(ActionType.SHARE, view);
  }

  private void onVolumeClick(@NotNull final View view) {
    this.dispatchAction(ActionType.TOGGLE_VOLUME, view);
  }

  /**
   * Re-measures with EXACTLY the view's current width and height and lays it out again at the same
   * bounds, giving the whole child tree a pass at the present size. Before the first layout, both
   * sizes are 0.
   */
  private void measureAndLayout() {
    final int parentWidth = this.getWidth();
    final int parentHeight = this.getHeight();

    this.measure(
      MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
    );

    this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
  }

  /**
   * Only stores the model unless reloadRootViews is true, in which case every view is rebound
   * through refreshOnUiThread. setModel passes false, so after it the views change only on a later
   * refreshOnUiThread.
   */
  public void bindModel(@NotNull final ReactVideoItem model, final boolean reloadRootViews) {
    this.model = model;

    if (reloadRootViews) {
      this.refreshOnUiThread();
    }
  }

  /**
   * Each model-based step returns early while no model is set. updateCloseVisibility reads only
   * the reel model.
   */
  private void bindAll() {
    this.bindTitle();
    this.bindDescription();
    this.bindLikeState();
    this.bindLikeCount();
    this.bindCommentCount();
    this.bindVideoSource();
    this.bindOverlayIconState();
    this.bindReportVisibility();

    this.updateCloseVisibility();
  }

  private void scheduleLayout() {
    // Posting defers the pass to the view's message queue, so it runs after the current
    // construction or layout call returns.
    this.post(this.postLayoutRunnable);
  }

  /**
   * Actions are dropped without any effect until setOnActionButtonClick has supplied a listener.
   */
  private void dispatchAction(@NotNull final ActionType type, @NotNull final View view) {
    if (this.actionListener != null) {
      this.actionListener.onAction(type, view);
    }
  }

  private void bindDescription() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    final String description = model.getDescription();

    // An empty description is skipped, so the previous text stays. For example, an old "abc"
    // followed by a new "" still shows "abc". Equal text is not set again, which avoids a needless
    // relayout of the touch container.
    if (!description.isEmpty() && !this.descriptionView.getText().equals(description)) {
      this.descriptionView.setText(description);
      this.touchContainer.requestLayout();
    }
  }

  private void bindLikeState() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    final boolean isLiked = model.isLiked();

    // The icon and the content description switch together, so the content description always
    // matches the shown like state.
    this.likeButton.setResource(isLiked ? R.drawable.like_active : R.drawable.like);
    this.likeButton.setContentDescription(isLiked ? "btn-like-active" : "btn-like");
  }

  private void bindTitle() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    final String title = model.getTitle();

    // Follows the same rule as the description: empty titles leave the old text, and unchanged
    // titles are not set again.
    if (!title.isEmpty() && !this.titleView.getText().equals(title)) {
      this.titleView.setText(title);
    }
  }

  private void constrainActions() {
    final ConstraintSet constraints = new ConstraintSet();

    // Clone first so the existing layout params of the four buttons are kept. Only the bottom
    // edges are connected here, and no horizontal constraint is added.
    constraints.clone(this.actionsLayout);

    constraints.connect(
      this.reportButton.getId(),
      ConstraintSet.BOTTOM,
      this.actionsLayout.getId(),
      ConstraintSet.BOTTOM
    );

    constraints.connect(
      this.shareButton.getId(),
      ConstraintSet.BOTTOM,
      this.reportButton.getId(),
      ConstraintSet.TOP,
      ViewUtils.dpToPx(this.getContext(), 24)
    );

    constraints.connect(
      this.commentButton.getId(),
      ConstraintSet.BOTTOM,
      this.shareButton.getId(),
      ConstraintSet.TOP,
      ViewUtils.dpToPx(this.getContext(), 24)
    );

    constraints.connect(
      this.likeButton.getId(),
      ConstraintSet.BOTTOM,
      this.commentButton.getId(),
      ConstraintSet.TOP,
      ViewUtils.dpToPx(this.getContext(), 24)
    );

    constraints.applyTo(this.actionsLayout);
  }

  private void constrainTopBar() {
    ConstraintSet constraints = new ConstraintSet();

    // Both buttons share the bar's top edge; the volume button is held to the right side and the
    // close button to the left side.
    constraints.clone(this.topBar);

    constraints.connect(
      this.volumeButton.getId(),
      ConstraintSet.TOP,
      this.topBar.getId(),
      ConstraintSet.TOP,
      0
    );

    constraints.connect(
      this.volumeButton.getId(),
      ConstraintSet.RIGHT,
      this.topBar.getId(),
      ConstraintSet.RIGHT,
      0
    );

    constraints.connect(
      this.closeButton.getId(),
      ConstraintSet.TOP,
      this.topBar.getId(),
      ConstraintSet.TOP,
      0
    );

    constraints.connect(
      this.closeButton.getId(),
      ConstraintSet.LEFT,
      this.topBar.getId(),
      ConstraintSet.LEFT,
      0
    );

    constraints.applyTo(this.topBar);
  }

  private void constrainDescription(@NotNull final Context context) {
    final ConstraintSet constraints = new ConstraintSet();

    // Builds a bottom-anchored chain, so a taller description pushes the title and header upward
    // instead of downward.
    constraints.clone(this.textContainer);

    constraints.connect(
      this.descriptionView.getId(),
      ConstraintSet.BOTTOM,
      this.textContainer.getId(),
      ConstraintSet.BOTTOM,
      0
    );

    constraints.connect(
      this.titleView.getId(),
      ConstraintSet.BOTTOM,
      this.descriptionView.getId(),
      ConstraintSet.TOP,
      ViewUtils.dpToPx(context, 8)
    );

    constraints.connect(
      this.headerView.getId(),
      ConstraintSet.BOTTOM,
      this.titleView.getId(),
      ConstraintSet.TOP,
      ViewUtils.dpToPx(context, 16)
    );

    constraints.applyTo(this.textContainer);
  }

  private void constrainContent() {
    final ConstraintSet constraints = new ConstraintSet();

    // The gradient is anchored by start, end and bottom only, so its height comes from its own
    // content, up to the max height set earlier.
    constraints.clone(this.contentLayout);

    constraints.connect(
      this.gradientView.getId(),
      ConstraintSet.START,
      this.contentLayout.getId(),
      ConstraintSet.START,
      0
    );

    constraints.connect(
      this.gradientView.getId(),
      ConstraintSet.END,
      this.contentLayout.getId(),
      ConstraintSet.END,
      0
    );

    constraints.connect(
      this.gradientView.getId(),
      ConstraintSet.BOTTOM,
      this.contentLayout.getId(),
      ConstraintSet.BOTTOM,
      0
    );

    constraints.connect(
      this.topBar.getId(),
      ConstraintSet.TOP,
      this.contentLayout.getId(),
      ConstraintSet.TOP,
      0
    );

    constraints.connect(
      this.playButton.getId(),
      ConstraintSet.TOP,
      this.contentLayout.getId(),
      ConstraintSet.TOP
    );

    constraints.connect(
      this.playButton.getId(),
      ConstraintSet.BOTTOM,
      this.contentLayout.getId(),
      ConstraintSet.BOTTOM
    );

    constraints.connect(
      this.playButton.getId(),
      ConstraintSet.START,
      this.contentLayout.getId(),
      ConstraintSet.START
    );

    constraints.connect(
      this.playButton.getId(),
      ConstraintSet.END,
      this.contentLayout.getId(),
      ConstraintSet.END
    );

    constraints.applyTo(this.contentLayout);
  }

  /**
   * Collapses the text directly and does not dispatch FOLD_DESCRIPTION.
   */
  public void collapseDescription() {
    if (this.descriptionView != null) {
      this.descriptionView.setExpanded(false);
    }
  }

  public void hideOverlayIcon() {
    this.overlayIcon.setVisibility(View.GONE);
  }

  @NotNull
  private ConstraintLayout createLayout(@NotNull final Context context) {
    ConstraintLayout layout = new ConstraintLayout(context);

    layout.setId(View.generateViewId());

    layout.setLayoutParams(new ConstraintLayout.LayoutParams(
      ConstraintLayout.LayoutParams.MATCH_PARENT,
      ConstraintLayout.LayoutParams.MATCH_PARENT));

    return layout;
  }

  @NotNull
  private StoryHeader createHeaderView(@NotNull final Context context) {
    final StoryHeader headerView = new StoryHeader(context);
    headerView.setId(View.generateViewId());

    return headerView;
  }

  @NotNull
  private IconButton createCloseButton(@NotNull final Context context) {
    final IconButton button = new IconButton(context);

    button.setId(View.generateViewId());
    button.setIcon(R.drawable.close);

    button.setPadding(
      ViewUtils.dpToPx(context, 5),
      ViewUtils.dpToPx(context, 5),
      ViewUtils.dpToPx(context, 5),
      ViewUtils.dpToPx(context, 5)
    );

    button.setSize(ViewUtils.dpToPx(context, 35));
    button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    button.setCircular(true);
    button.setBackgroundColor(ColorUtils.applyAlpha(Color.BLACK, 0.4f));
    button.setOnClickListener(this::onCloseClick);
    button.setContentDescription("btn-close");

    return button;
  }

  @NotNull
  private ActionButton createCommentButton(@NotNull final Context context) {
    final ActionButton button = new ActionButton(context);

    button.setId(View.generateViewId());
    button.setResource(R.drawable.comment);

    button.setOnClick(this::onCommentClick);
    button.setContentDescription("btn-comment");

    return button;
  }

  @NotNull
  private ExpandableText createDescriptionView(@NotNull final Context context) {
    final ExpandableText description = new ExpandableText(context);
    // Sets the labels for the see-more and see-less toggles.
    description.setSeeMoreText("Tampilkan lebih banyak");
    description.setSeeLessText("Tampilkan lebih sedikit");
    description.setId(View.generateViewId());

    // Text clicks go through onDescriptionClick with this ExpandableText, so the dispatched action
    // reflects its current expanded state.
    description.setOnClickTextListener((view) -> this.onDescriptionClick(description, view));

    description.setOnTouchListener(new OnTouchListener() {
      // Keeps the raw Y of the last DOWN so that UP can measure vertical travel. It lives in this
      // single listener instance across events.
      private float startY;

      private void refreshLayouts(@NotNull final ExpandableText description) {
        description.requestLayout();
        VerticalVideoOverlayView.this.touchContainer.requestLayout();
      }

      @Override
      public boolean onTouch(@NotNull View v, @NotNull MotionEvent event) {
        final boolean isExpanded = description.isExpanded();

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            this.startY = event.getRawY();
            // Returning true on DOWN keeps the MOVE and UP events for this gesture coming to this
            // listener.
            return true;
          case MotionEvent.ACTION_MOVE:
            // Collapsed text leaves the drag to the pager untouched.
            if (!isExpanded) {
              return false;
            }

            final Activity activity = ((ThemedReactContext) VerticalVideoOverlayView.this.getContext()).getCurrentActivity();

            // Expanded text stops the pager found by getPagerViewId from taking the drag.
            // Returning false still lets the text handle the move itself.
            if (VerticalVideoOverlayView.this.reelModel != null && (VerticalVideoOverlayView.this.reelModel.getPagerViewId() != null) && (activity != null)) {
              RecyclerView recyclerView = activity.findViewById(VerticalVideoOverlayView.this.reelModel.getPagerViewId());

              if (recyclerView != null) {
                recyclerView.requestDisallowInterceptTouchEvent(true);
              }
            }

            return false;

          case MotionEvent.ACTION_UP:
            final float currentY = event.getRawY();
            final float diff = Math.abs(currentY - startY);

            // An UP within 10 raw pixels of the DOWN counts as a tap. For example, DOWN at 500 and
            // UP at 506 give a diff of 6, which is a tap. UP at 520 gives 20, which falls through
            // and returns false.
            if (diff < 10.0f) {
              final Activity tapActivity = ((ThemedReactContext) VerticalVideoOverlayView.this.getContext()).getCurrentActivity();

              if (VerticalVideoOverlayView.this.reelModel != null && (VerticalVideoOverlayView.this.reelModel.getPagerViewId() != null) && (tapActivity != null)) {
                RecyclerView tapRecyclerView = tapActivity.findViewById(VerticalVideoOverlayView.this.reelModel.getPagerViewId());
                if (tapRecyclerView != null) {
                  // On a tap the pager is allowed to intercept again, undoing the block set during
                  // MOVE.
                  tapRecyclerView.requestDisallowInterceptTouchEvent(false);
                }
              }

              // Requests layout on the description and the touch container 100 ms after the tap,
              // rather than at once.
              ViewUtils.postDelayed(() -> this.refreshLayouts(description), 100);

              return true;
            }
        }

        // This is reached by CANCEL, by other actions, and by an UP that moved 10 px or more; none
        // of them consume the event.
        return false;
      }
    });

    return description;
  }

  @NotNull
  private ConstraintLayout createTopBar(@NotNull final Context context) {
    final ConstraintLayout layout = new ConstraintLayout(context);

    layout.setId(View.generateViewId());
    layout.setLayoutParams(new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    final int padding = ViewUtils.dpToPx(context, 20);
    // Padding of 20 goes on top, left and right; the bar has no bottom padding.
    layout.setPadding(padding, padding, padding, 0);

    // This gradient mirrors the bottom one: alpha 152 at the top fades to fully transparent at the
    // bottom.
    layout.setBackground(new GradientDrawable(
      GradientDrawable.Orientation.TOP_BOTTOM,
      new int[] {
        Color.argb(152, 0, 0, 0),
        Color.argb(102, 0, 0, 0),
        Color.argb(51, 0, 0, 0),
        Color.argb(0, 0, 0, 0),
      })
    );

    return layout;
  }

  @NotNull
  private ActionButton createLikeButton(@NotNull final Context context) {
    final ActionButton button = new ActionButton(context);

    button.setId(View.generateViewId());

    button.setResource(R.drawable.like);
    button.setOnClick(this::onLikeClick);
    button.setContentDescription("btn-like");

    return button;
  }

  public void showOverlayIcon() {
    this.overlayIcon.setVisibility(View.VISIBLE);
  }

  public void refreshOnUiThread() {
    // The cast requires a ThemedReactContext. With no current activity the call returns, and
    // nothing is rebound.
    final Activity activity = ((ThemedReactContext) this.getContext()).getCurrentActivity();

    if (activity == null) {
      return;
    }

    activity.runOnUiThread(this::bindAll);
  }

  public void setModel(@NotNull final ReactVideoItem model) {
    this.bindModel(model, false);
  }

  public void setOnActionButtonClick(@NotNull final OnActionButtonClickListener listener) {
    this.actionListener = listener;
  }

  /**
   * Changes only the play button's icon and content description; it dispatches no action.
   */
  public void setPlaying(final boolean isPlaying) {
    if (isPlaying) {
      this.playButton.setIcon(R.drawable.pause);
      this.playButton.setContentDescription("btn-pause");
    } else {
      this.playButton.setIcon(R.drawable.play);
      this.playButton.setContentDescription("btn-play");
    }
  }

  public void setReelModel(@Nullable ReelModel reelModel) {
    this.reelModel = reelModel;
  }

  public void setVolumeStatus(final float volume) {
    // Only exactly 0 counts as mute. A volume of 0.01 shows the sound-on icon.
    final boolean isMute = (volume == 0);

    this.setVolumeStatus(isMute);
  }

  public void setVolumeStatus(final boolean isMute) {
    this.volumeButton.setIcon(isMute ? R.drawable.sound_off : R.drawable.sound_on);
    this.volumeButton.setContentDescription(isMute ? "btn-sound-off" : "btn-sound-on");
  }

  public void bindVideoSource() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    String date = ViewUtils.formatDate(model.getDate());

    // Shows "-" when formatDate returns null for the model's date.
    if (date == null) {
      date = "-";
    }

    // The header setters are chained and fill the author name, date, avatar URL and thumbnail
    // visibility from the same model in one statement.
    this.headerView
      .setAuthor(model.getAuthorName())
      .setDate(date)
      .setAvatarUrl(model.getAuthorPicture())
      .setThumbnailVisible(model.isAuthorVerified());

  }

  public void updateCloseVisibility() {
    // With no reel model or no config, the close button keeps its current visibility. INVISIBLE
    // still reserves its space, so the volume button's position does not change.
    if (this.reelModel != null && this.reelModel.getConfig() != null) {
      if (this.reelModel.getConfig().hideCloseButton) {
        this.closeButton.setVisibility(INVISIBLE);
      } else {
        this.closeButton.setVisibility(VISIBLE);
      }
    }
  }

  public void bindCommentCount() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    final int replyCount = model.getCommentCount();

    // A count of 0 shows empty text rather than "0"; a count of 12 shows "12".
    this.commentButton.setText(replyCount == 0 ? "" : String.valueOf(replyCount));
  }

  public void bindLikeCount() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    final int likeCount = model.getLikeCount();

    // Uses the same rule as the comment count: 0 shows an empty label, and any other value shows
    // its decimal string.
    this.likeButton.setText(likeCount == 0 ? "" : String.valueOf(likeCount));
  }

  public void bindOverlayIconState() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    // Loads the cover path into the full-size icon that sits behind the controls.
    this.overlayIcon.setImageUrl(model.getCoverPath());
  }

  public boolean getIsDescriptionTextExpanded() {
    // True only when the text is both truncated and expanded. Text that fits without truncation
    // reports false even if its expanded flag is set.
    return this.descriptionView.isTruncated() && this.descriptionView.isExpanded();
  }

  public void bindReportVisibility() {
    final ReactVideoItem model = this.model;

    if (model == null) {
      return;
    }

    // The report button is removed with GONE, not INVISIBLE, when the model's isSelf is true.
    this.reportButton.setVisibility(model.isSelf() ? View.GONE : View.VISIBLE);
  }

  @Override
  protected void onLayout(final boolean changed, final int left,
                          final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Only the first layout posts an extra measureAndLayout; later layouts skip it, so the two
    // passes cannot loop.
    if (!this.layoutDone) {
      this.layoutDone = true;
      this.scheduleLayout();
    }
  }

  /**
   * The single receiver of every ActionType that dispatchAction sends. Only one can be set at a
   * time.
   */
  public interface OnActionButtonClickListener {
    void onAction(@NotNull final ActionType type, @NotNull final View view);
  }

  /**
   * Each value matches one control. EXPAND_DESCRIPTION and FOLD_DESCRIPTION come from the same
   * text click, depending on its current state.
   */
  public enum ActionType {
    TOGGLE_LIKE,
    COMMENT,
    SHARE,
    REPORT,
    EXPAND_DESCRIPTION,
    FOLD_DESCRIPTION,
    TOGGLE_VOLUME,
    CLOSE,
    TOGGLE_PLAY,
  }
}
