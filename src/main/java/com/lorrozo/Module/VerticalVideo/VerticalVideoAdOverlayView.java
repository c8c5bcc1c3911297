/*
 * Builds, entirely in code, a full-screen overlay for a vertical video ad. It has a top bar with
 * sound and close buttons, a centred play button, a bottom gradient bar with a sponsor header,
 * title, expandable description and call-to-action button, and a thin time bar along the bottom
 * edge. The constructor creates each child through factory methods, nests them in
 * ConstraintLayouts and then applies ConstraintSets; each ConstraintSet step needs its views
 * already added and given ids. Clicks become ButtonAction values sent to one OnActionListener, and
 * text comes from a VerticalVideoAdModel pushed into the views by refreshViews on the UI thread.
 * An optional ReelModel supplies the close-button setting and the id of a pager RecyclerView whose
 * touch interception is blocked while an expanded description is dragged.
 */
package com.lorrozo.Module.VerticalVideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import androidx.media3.ui.DefaultTimeBar;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lorrozo.R;

import fonts.FontLoader;


import utils.ViewUtils;
import widgets.ColorUtils;
import widgets.IconButton;
import widgets.StyledTextView;
import widgets.TouchableContainer;

import ui.story.ExpandableText;
import ui.story.StoryHeader;

public class VerticalVideoAdOverlayView extends FrameLayout {

    /**
     * Kinds of user action the overlay reports; dispatchAction passes each one to
     * OnActionListener.onAction together with the view that produced it.
     */
    public enum ButtonAction {
        EXPAND_DESCRIPTION,
        FOLD_DESCRIPTION,
        TOGGLE_VOLUME,
        CLOSE,
        TOGGLE_PLAY,
        CLICK_CTA,
    }


    /**
     * Single callback for every ButtonAction; only one listener is held, and a later
     * setOnActionButtonClick replaces the earlier one.
     */
    public interface OnActionListener {
        void onAction(ButtonAction action, View sender);
    }

    private final StoryHeader sponsorView;
    private final StyledTextView titleView;
    private final ExpandableText descriptionView;
    private final Button visitButton;
    private final TouchableContainer textContainer;
    private final DefaultTimeBar timeBar;
    private final IconButton soundButton;
    private final IconButton closeButton;
    private final ConstraintLayout descriptionContainer;
    private final ConstraintLayout rootLayout;
    private final ConstraintLayout bottomBar;
    private final ConstraintLayout topBar;
    private final IconButton playButton;

    /**
     * Source of the pager view id and the close-button config; null until setReelModel, and every
     * read checks for null, so the overlay also works without it.
     */
    private ReelModel reelModel = null;
    /**
     * Set to true on the first onLayout and not cleared anywhere in this class, so onLayout issues
     * its extra requestLayout only once.
     */
    private boolean pendingLayout = false;
    /**
     * Content source for refreshViews; each update method does nothing while it is null.
     */
    private VerticalVideoAdModel model;
    private VerticalVideoAdOverlayView.OnActionListener actionListener;


    public VerticalVideoAdOverlayView(Context context) {
        this(context, null);
    }

    public VerticalVideoAdOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VerticalVideoAdOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 1. Struktur Root
        rootLayout = createRootLayout(context);
        bottomBar = createBottomBar(context);

        // 3. Content view (Sponsor, Title, Description, Visit button)
        sponsorView = createSponsorView(context);
        titleView = createTitleView(context);
        descriptionView = createDescriptionView(context);
        visitButton = createVisitButton(context);

        // 2.1 Description Container (Sponsor, Title, Description)
        descriptionContainer = new ConstraintLayout(context);
        // ConstraintSet.clone and connect address children by id, so every view placed in a
        // ConstraintLayout here gets a generated id before any constraints are applied.
        descriptionContainer.setId(generateViewId());
        descriptionContainer.setLayoutParams(new ConstraintLayout
                .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        {
            descriptionContainer.addView(sponsorView);
            descriptionContainer.addView(titleView);
            descriptionContainer.addView(descriptionView);
            // Must follow the three addView calls, because clone reads the children present at
            // that moment.
            applyDescriptionConstraints(context);
        }

        // 4. Middle bar (title, sponsor, description)
        textContainer = createTextContainer(context, descriptionContainer);

        // 2.2. Time bar
        timeBar = createTimeBar(context);

        {
            // bottomBar holds only the text container and the CTA button; the time bar goes into
            // rootLayout so applyRootConstraints can pin bottomBar's bottom edge to the time bar's
            // top.
            bottomBar.addView(textContainer);
            bottomBar.addView(visitButton);
            applyBottomConstraints(context);
        }

        // 6. Top navigation bar
        soundButton = createSoundButton(context);
        closeButton = createCloseButton(context);
        topBar = createTopBar(context);

        {
            topBar.addView(soundButton);
            topBar.addView(closeButton);
            applyTopBarConstraints();
        }


        // 7 Play button
        playButton = createPlayButton(context);

        // All four children must be in rootLayout before applyRootConstraints connects each of
        // them by id to the root.
        rootLayout.addView(topBar);
        rootLayout.addView(playButton);
        rootLayout.addView(bottomBar);
        rootLayout.addView(timeBar);
        applyRootConstraints();

        addView(rootLayout);
        // The overlay and its root are neither clickable nor focusable, so touches that miss the
        // buttons and the text container are not claimed by these layouts.
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        rootLayout.setClickable(false);
        rootLayout.setFocusable(false);
        rootLayout.setFocusableInTouchMode(false);

        // Goes through the override below, so besides the normal request it also posts a
        // remeasure.
        requestLayout();

    }

    /**
     * A full-width 4 dp DefaultTimeBar on black; setDuration and setPosition supply its duration
     * and position from outside.
     */
    private DefaultTimeBar createTimeBar(Context context) {
        DefaultTimeBar timeBar = new DefaultTimeBar(context);
        timeBar.setId(generateViewId());
        timeBar.setLayoutParams(new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 4)));
        timeBar.setBackgroundColor(Color.BLACK);
        return timeBar;
    }

    private StyledTextView createTitleView(Context context) {
        final StyledTextView titleView = new StyledTextView(context);
        titleView.setId(generateViewId());
        titleView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView.setTextWeight(StyledTextView.TextWeight.BOLD);
        titleView.setTextSize(StyledTextView.TextSize.LARGE);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextPadding(0, 0, 0, 8);
        titleView.setContentDescription("video-story-player-title");
        return titleView;
    }

    /**
     * Bottom gradient panel that holds the text block and the CTA button, with 20 dp horizontal
     * padding.
     */
    private ConstraintLayout createBottomBar(Context context) {
        final ConstraintLayout bottomBar = new ConstraintLayout(context);
        bottomBar.setId(generateViewId());
        bottomBar.setLayoutParams(new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = ViewUtils.dpToPx(context, 20);
        bottomBar.setPadding(padding, 0, padding, 0);
        // Half of the screen width as a max height.
        bottomBar.setMaxHeight(ViewUtils.screenWidth(context) / 2);
        // Eight stops run from fully transparent at the top to opaque black at the bottom (alphas
        // 0, 102, 152, 170, 200, 230, 255, 255), darkening the video behind the white text.
        bottomBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.argb(0, 0, 0, 0),
                Color.argb(102, 0, 0, 0),
                Color.argb(152, 0, 0, 0),
                Color.argb(170, 0, 0, 0),
                Color.argb(200, 0, 0, 0),
                Color.argb(230, 0, 0, 0),
                Color.argb(255, 0, 0, 0),
                Color.argb(255, 0, 0, 0),
        }));
        return bottomBar;
    }

    @SuppressLint("ClickableViewAccessibility")
    private TouchableContainer createTextContainer(
            Context context,
            View descriptionContainer
    ) {
        final TouchableContainer textContainer = new TouchableContainer(context);
        textContainer.setId(generateViewId());
        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Cap of half the screen width minus 80 dp; for example, with a 1080 px screen and 80 dp
        // converting to 240 px, the cap is 540 - 240 = 300 px.
        params.matchConstraintMaxWidth = ViewUtils.screenWidth(context) / 2 - ViewUtils.dpToPx(context, 80);
        textContainer.setLayoutParams(params);
        // onContainerTouch always returns false, so it only changes the pager's interception and
        // lets the container's own touch handling run.
        textContainer.setOnTouchListener(this::onContainerTouch);

        // A vertical LinearLayout between the container and descriptionContainer adds 16 dp of
        // padding on the right side of the text.
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setPadding(0, 0, ViewUtils.dpToPx(context, 16), 0);
        container.addView(descriptionContainer);
        textContainer.addView(container);
        return textContainer;
    }

    private IconButton createPlayButton(Context context) {
        final IconButton playButton = new IconButton(context);
        playButton.setId(generateViewId());
        playButton.setIcon(R.drawable.play);
        playButton.setContentDescription("btn-play");
        playButton.setCircular(true);
        playButton.setPadding(20, 0, 20, 0);
        playButton.setSize(96);
        // Same translucent black backing as the sound and close buttons.
        playButton.setBackgroundColor(ColorUtils.applyAlpha(Color.BLACK, 0.4f));
        // Starts with the play icon; updatePlayIcon switches it to pause while playing.
        playButton.setOnClickListener(this::onPlayClick);
        return playButton;
    }

    private ConstraintLayout createRootLayout(Context context) {
        final ConstraintLayout rootLayout = new ConstraintLayout(context);
        rootLayout.setLayoutParams(new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        rootLayout.setId(generateViewId());
        return rootLayout;
    }

    private ConstraintLayout createTopBar(Context context) {
        final ConstraintLayout topBar = new ConstraintLayout(context);
        topBar.setId(generateViewId());
        topBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        int padding = ViewUtils.dpToPx(context, 20);
        topBar.setPadding(padding, padding, padding, 0);
        // The gradient runs opposite to bottomBar's: alpha 152 at the top, fading through 102 and
        // 51 to transparent, shading the area behind the two buttons.
        topBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
            Color.argb(152, 0, 0, 0),
            Color.argb(102, 0, 0, 0),
            Color.argb(51, 0, 0, 0),
            Color.argb(0, 0, 0, 0)
        }));
        return topBar;
    }

    /**
     * A 35 dp circle with 5 dp padding; updateCloseVisibility later sets its visibility from
     * reelModel's hideCloseButton flag.
     */
    private IconButton createCloseButton(Context context) {
        IconButton closeButton = new IconButton(context);
        closeButton.setId(generateViewId());
        closeButton.setIcon(R.drawable.close);
        closeButton.setPadding(
            ViewUtils.dpToPx(context, 5),
            ViewUtils.dpToPx(context, 5),
            ViewUtils.dpToPx(context, 5),
            ViewUtils.dpToPx(context, 5)
        );
        closeButton.setSize(ViewUtils.dpToPx(context, 35));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setCircular(true);
        closeButton.setBackgroundColor(ColorUtils.applyAlpha(Color.BLACK, 0.4f));
        closeButton.setOnClickListener(this::onCloseClick);
        closeButton.setContentDescription("btn-close");

        return closeButton;
    }

    /**
     * Same 35 dp circle as the close button but with 7 dp padding; it shows the sound-on icon
     * until setVolumeStatus reports otherwise.
     */
    private IconButton createSoundButton(Context context) {
        final IconButton soundButton = new IconButton(context);
        soundButton.setId(generateViewId());
        soundButton.setPadding(
            ViewUtils.dpToPx(context, 7), ViewUtils.dpToPx(context, 7),
            ViewUtils.dpToPx(context, 7), ViewUtils.dpToPx(context, 7)
        );
        soundButton.setSize(ViewUtils.dpToPx(context, 35));
        soundButton.setIcon(R.drawable.sound_on);
        soundButton.setContentDescription("btn-sound-on");
        soundButton.setCircular(true);
        soundButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        soundButton.setBackgroundColor(ColorUtils.applyAlpha(Color.BLACK, 0.4f));
        soundButton.setOnClickListener(this::onSoundClick);
        return soundButton;
    }

    private ExpandableText createDescriptionView(Context context) {
        final ExpandableText descriptionView = new ExpandableText(context);

        // Set text
        descriptionView.setSeeMoreText("Tampilkan lebih banyak");
        descriptionView.setSeeLessText("Tampilkan lebih sedikit");

        descriptionView.setId(generateViewId());
        // Text clicks go to onDescriptionClick, which reports FOLD or EXPAND from the state at the
        // time of the click.
        descriptionView.setOnClickTextListener((view) -> this.onDescriptionClick(descriptionView, view));

        // Separates taps from drags by vertical travel and coordinates with the pager RecyclerView
        // found through reelModel.
        descriptionView.setOnTouchListener(new OnTouchListener() {
            // Raw Y of the last ACTION_DOWN; raw coordinates are screen-based, so the distance
            // stays valid even if the view moves during the gesture.
            private float clickDownY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isExpanded = descriptionView.isExpanded();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true for DOWN makes this view the touch target, so it receives
                        // the MOVE and UP events of the same gesture.
                        clickDownY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Example: DOWN at raw Y 500 and UP at 506 gives 6, under the 10 px
                        // threshold, so it counts as a tap; UP at 530 gives 30 and the method
                        // returns false.
                        float deltaY = Math.abs(event.getRawY() - clickDownY);

                        // Treat as a tap when the finger barely moved
                        if (deltaY < 10) {
                            // Explicitly enable scroll from pager.
                            Activity activity = ((ThemedReactContext) getContext()).getCurrentActivity();

                            if (reelModel != null && reelModel.getPagerViewId() != null && activity != null) {
                                // The value from getPagerViewId() is used as a view id to find
                                // the pager RecyclerView in the current activity. If there is no
                                // model, no id, no activity or no match, the pager is left
                                // untouched.
                                RecyclerView pager = activity.findViewById(reelModel.getPagerViewId());
                                if (pager != null) pager.requestDisallowInterceptTouchEvent(false);
                            }

                            // Resize container after state change.
                            ViewUtils.postDelayed(() -> requestRelayout(descriptionView), 100);

                            // Returning true on UP keeps View.onTouchEvent from running for this
                            // event, so a plain OnClickListener on this view would not fire from
                            // the tap.
                            return true;
                        }
                        // A vertical move of 10 px or more is not consumed here.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // Explicitly disable scroll from pager.
                        if (isExpanded) {
                            // Like the UP branch, this cast needs getContext() to be a
                            // ThemedReactContext, or it throws ClassCastException.
                            Activity activity = ((ThemedReactContext) getContext()).getCurrentActivity();
                            // Runs only while the description is expanded; a collapsed description
                            // leaves the pager free to intercept drags.
                            if (reelModel != null && reelModel.getPagerViewId() != null && activity != null) {
                                RecyclerView pager = activity.findViewById(reelModel.getPagerViewId());
                                if (pager != null) pager.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        // Returns false even after blocking the pager, so the move still reaches
                        // the view's own handling.
                        return false;

                    default:
                        return false;
                }
            }

            // Runs 100 ms after a tap, then asks both the description and the text container to
            // lay out again, so the container's height follows the new text length.
            private void requestRelayout(ExpandableText descriptionView) {
                descriptionView.requestLayout();
                textContainer.requestLayout();
            }
        });

        return descriptionView;
    }

    private Button createVisitButton(Context context) {
        final Button button = new Button(context);
        button.setId(generateViewId());
        button.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 40)
        ));
        // Full width at a fixed 40 dp height, with a start-aligned label that is not upper-cased
        // and 16 dp by 8 dp inner padding.
        button.setAllCaps(false);
        button.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        button.setTextSize(14f);
        button.setTypeface(FontLoader.loadTypeface(getContext(), R.font.bold));

        int padding = ViewUtils.dpToPx(context, 16);
        int paddingVertical = ViewUtils.dpToPx(context, 8);
        button.setPadding(padding, paddingVertical, padding, paddingVertical);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(ViewUtils.dpToPx(context, 6));
        // ARGB value with alpha byte ff, so the fill is fully opaque, drawn on a rectangle with 6
        // dp rounded corners.
        background.setColor(0xffef700d);

        button.setBackground(background);

        // The cast requires R.drawable.visit to resolve to a BitmapDrawable; any other drawable
        // type throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.visit
        )).getBitmap();

        // Scaled to a 20 dp square with filtering, so the icon's size does not depend on the
        // source bitmap's pixel size.
        BitmapDrawable icon = new BitmapDrawable(
                getResources(),
                Bitmap.createScaledBitmap(
                        bitmap, ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 20), true
                )
        );

        // The scaled bitmap's intrinsic bounds set its drawn size, and it goes in the right-hand
        // slot after the label.
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        // Default label, also used by updateCtaText when the model's call-to-action is null.
        button.setText("Kunjungi Website");
        button.setOnClickListener(this::onCtaClick);

        return button;
    }

    /**
     * Filled later by updateSponsor; only the id is set here.
     */
    private StoryHeader createSponsorView(Context context) {
        final StoryHeader sponsorView = new StoryHeader(context);
        sponsorView.setId(generateViewId());
        return sponsorView;
    }

    private void applyRootConstraints() {
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(rootLayout);

        // The time bar is pinned to the bottom and both sides of the root, and bottomBar is
        // stacked directly above it.
        constraints.connect(
                timeBar.getId(),
                ConstraintSet.BOTTOM,
                rootLayout.getId(),
                ConstraintSet.BOTTOM,
                0
        );

        constraints.connect(
                timeBar.getId(),
                ConstraintSet.START,
                rootLayout.getId(),
                ConstraintSet.START,
                0
        );

        constraints.connect(
                timeBar.getId(),
                ConstraintSet.END,
                rootLayout.getId(),
                ConstraintSet.END,
                0
        );


        constraints.connect(
                bottomBar.getId(),
                ConstraintSet.START,
                rootLayout.getId(),
                ConstraintSet.START,
                0
        );

        constraints.connect(
                bottomBar.getId(),
                ConstraintSet.END,
                rootLayout.getId(),
                ConstraintSet.END,
                0
        );

        constraints.connect(
                bottomBar.getId(),
                ConstraintSet.BOTTOM,
                timeBar.getId(),
                ConstraintSet.TOP,
                0
        );

        // The top bar is tied only to the root's top; its width comes from MATCH_PARENT.
        constraints.connect(
                topBar.getId(),
                ConstraintSet.TOP,
                rootLayout.getId(),
                ConstraintSet.TOP,
                0
        );

        // Tying the play button to all four root edges with no margins centres it in the overlay.
        constraints.connect(
                playButton.getId(),
                ConstraintSet.TOP,
                rootLayout.getId(),
                ConstraintSet.TOP
        );

        constraints.connect(
                playButton.getId(),
                ConstraintSet.BOTTOM,
                rootLayout.getId(),
                ConstraintSet.BOTTOM
        );

        constraints.connect(
                playButton.getId(),
                ConstraintSet.START,
                rootLayout.getId(),
                ConstraintSet.START
        );

        constraints.connect(
                playButton.getId(),
                ConstraintSet.END,
                rootLayout.getId(),
                ConstraintSet.END
        );

        // applyTo writes the constraints into the children's layout params, which is why the views
        // must already be in rootLayout.
        constraints.applyTo(rootLayout);
    }

    private void applyBottomConstraints(Context context) {
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(bottomBar);

        constraints.connect(
                textContainer.getId(),
                ConstraintSet.START,
                bottomBar.getId(),
                ConstraintSet.START,
                0
        );

        constraints.connect(
                textContainer.getId(),
                ConstraintSet.END,
                bottomBar.getId(),
                ConstraintSet.END,
                0
        );

        constraints.connect(
                textContainer.getId(),
                ConstraintSet.TOP,
                bottomBar.getId(),
                ConstraintSet.TOP,
                0
        );

        // The text container spans the bar and sits between the bar's top and the visit button,
        // with a 16 dp gap; the button is 20 dp above the bar's bottom, so a wrap-content bar fits
        // text, button and both gaps.
        constraints.connect(
                textContainer.getId(),
                ConstraintSet.BOTTOM,
                visitButton.getId(),
                ConstraintSet.TOP,
                ViewUtils.dpToPx(context, 16)
        );

        constraints.connect(
                visitButton.getId(),
                ConstraintSet.BOTTOM,
                bottomBar.getId(),
                ConstraintSet.BOTTOM,
                ViewUtils.dpToPx(context, 20)
        );

        constraints.applyTo(bottomBar);
    }

    /**
     * Builds the stack from the bottom up: description at the container's bottom, title 8 dp above
     * it, sponsor 16 dp above the title, so the block is anchored at its bottom edge.
     */
    private void applyDescriptionConstraints(Context context) {
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(descriptionContainer);

        constraints.connect(
                descriptionView.getId(),
                ConstraintSet.BOTTOM,
                descriptionContainer.getId(),
                ConstraintSet.BOTTOM,
                0
        );

        constraints.connect(
                titleView.getId(),
                ConstraintSet.BOTTOM,
                descriptionView.getId(),
                ConstraintSet.TOP,
                ViewUtils.dpToPx(context, 8)
        );

        constraints.connect(
                sponsorView.getId(),
                ConstraintSet.BOTTOM,
                titleView.getId(),
                ConstraintSet.TOP, ViewUtils.dpToPx(context, 16)
        );

        constraints.applyTo(descriptionContainer);
    }

    private void applyTopBarConstraints() {
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(topBar);

        // Sound button at the top-right and close button at the top-left; LEFT and RIGHT are
        // absolute sides, so this placement does not mirror in right-to-left layouts.
        constraints.connect(
            soundButton.getId(),
            ConstraintSet.TOP,
            topBar.getId(),
            ConstraintSet.TOP,
            0
        );

        constraints.connect(
            soundButton.getId(),
            ConstraintSet.RIGHT,
            topBar.getId(),
            ConstraintSet.RIGHT,
            0
        );

        constraints.connect(
            closeButton.getId(),
            ConstraintSet.TOP,
            topBar.getId(),
            ConstraintSet.TOP,
            0
        );

        constraints.connect(
            closeButton.getId(),
            ConstraintSet.LEFT,
            topBar.getId(),
            ConstraintSet.LEFT,
            0
        );

        constraints.applyTo(topBar);
    }
    /**
     * Measures the overlay at exactly its current size and lays it out again at its current
     * position, so children such as the text container pick up size changes without waiting for a
     * parent pass.
     */
    private void remeasure() {
        int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        measure(width, height);

        final int left = getLeft();
        final int top = getTop();
        final int right = getRight();
        final int bottom = getBottom();
        layout(left, top, right, bottom);
    }

    /**
     * Kept in a field so every post schedules the same Runnable instance.
     */
    private final Runnable layoutRunnable = this::remeasure;

    /**
     * After the first layout, one extra requestLayout is issued, which through the override below
     * also posts remeasure; pendingLayout stops this from repeating on later layouts.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!pendingLayout) {
            pendingLayout = true;
            requestLayout();
        }
    }

    /**
     * Besides the normal request, this posts remeasure to the message queue, so the overlay
     * measures and lays itself out on a later loop pass even if no parent pass follows.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(layoutRunnable);
    }

    // Exposed method
    public void bindModel(VerticalVideoAdModel model, boolean reloadRootViews) {
        // Only stores the model; the views change only when reloadRootViews is true or when
        // refreshOnUiThread is called later. setModel is the variant that passes false.
        this.model = model;

        if (reloadRootViews) {
            refreshOnUiThread();
        }
    }

    /**
     * Needs a ThemedReactContext with a current activity; with no activity the refresh is dropped,
     * not deferred. runOnUiThread runs refreshViews at once when already on the UI thread and
     * posts it otherwise.
     */
    public void refreshOnUiThread() {
        Activity activity = ((ThemedReactContext) getContext()).getCurrentActivity();
        if (activity == null) return;

        activity.runOnUiThread(this::refreshViews);
    }

    private void updateTitle() {
        if (model != null) {
            String title = model.getTitle();
            // Skips empty and unchanged titles, so an empty model title leaves the previous title
            // showing.
            if (!title.isEmpty() && !titleView.getText().equals(title)) {
                titleView.setText(title);
            }
        }
    }

    private void updateDescription() {
        if (model != null) {
            String description = model.getDescription();
            // Uses the same skip rules as updateTitle; the text container is laid out again only
            // when the text really changes, because the description's height drives the
            // container's height.
            if (!description.isEmpty() && !descriptionView.getText().equals(description)) {
                descriptionView.setText(description);
                textContainer.requestLayout();
            }
        }
    }

    private void updateCtaText() {
        if (model != null) {
            String cta = model.getCallToAction();
            // Unlike title and description, this always sets the text; a null call-to-action falls
            // back to the constructor's default label.
            visitButton.setText(cta == null ? "Kunjungi Website" : cta);
        }
    }

    public void updateSponsor() {
        if (model != null) {
            String author = model.getAuthorName();
            String authorImage = model.getAuthorImageUrl();
            // A null author becomes "-" and a null image URL becomes an empty string; the date
            // field always shows "Sponsored" and the thumbnail is hidden.
            sponsorView.setAuthor(author == null ? "-" : author)
                    .setDate("Sponsored")
                    .setAvatarUrl(authorImage == null ? "" : authorImage)
                    .setThumbnailVisible(false);
        }
    }

    public void updateCloseVisibility() {
        // Without a reelModel nothing changes, so the close button keeps its last visibility;
        // INVISIBLE hides it but keeps its space in the top bar.
        if (reelModel != null) {
            if (reelModel.getConfig().hideCloseButton) closeButton.setVisibility(INVISIBLE);
            else closeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Switches the play button between the pause and play icons. The sound icon is set by
     * setVolumeStatus().
     */
    public void updatePlayIcon(boolean isPlaying) {
        if (isPlaying) playButton.setIcon(R.drawable.pause);
        else playButton.setIcon(R.drawable.play);
    }

    public boolean getIsDescriptionTextExpanded() {
        // True only when the text is both truncated and expanded, so text short enough to show in
        // full counts as not expanded.
        return descriptionView.isTruncated() && descriptionView.isExpanded();
    }

    public void resetDescription() {
        if (descriptionView != null) {
            descriptionView.scheduleUpdate();
        }
    }

    /**
     * Hides the play button, sound button and time bar with GONE; nothing in this class makes them
     * visible again, and the close button and text block stay as they are.
     */
    public void hideControls() {
        if (playButton != null) playButton.setVisibility(View.GONE);
        if (soundButton != null) soundButton.setVisibility(View.GONE);
        if (timeBar != null) timeBar.setVisibility(View.GONE);
    }


    //=======================================================================================
    // Listener
    private void onCtaClick(View v) {
        dispatchAction(ButtonAction.CLICK_CTA, v);
    }

    private void onCloseClick(View v) {
        dispatchAction(ButtonAction.CLOSE, v);
    }

    /**
     * The action reflects the state before the click: expanded reports FOLD_DESCRIPTION and
     * collapsed reports EXPAND_DESCRIPTION; the sender passed on is the descriptionView argument,
     * not v.
     */
    private void onDescriptionClick(ExpandableText descriptionView, View v) {
        if (descriptionView.isExpanded()) {
            dispatchAction(ButtonAction.FOLD_DESCRIPTION, descriptionView);
        } else dispatchAction(ButtonAction.EXPAND_DESCRIPTION, descriptionView);
    }

    private void onPlayClick(View v) {
        dispatchAction(ButtonAction.TOGGLE_PLAY, v);
    }

    private boolean onContainerTouch(View v, MotionEvent event) {
        // On every event the block is requested again, and UP or CANCEL releases it; a collapsed
        // description or a missing model, id, activity or pager leaves interception unchanged.
        if (descriptionView.isExpanded()) {
            // Explicitly disable scroll from pager until the gesture ends.
            if (reelModel != null && reelModel.getPagerViewId() != null) {
                Activity activity = ((ThemedReactContext) getContext()).getCurrentActivity();
                if (activity != null) {
                    RecyclerView pager = activity.findViewById(reelModel.getPagerViewId());
                    if (pager != null) {
                        pager.requestDisallowInterceptTouchEvent(true);
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP
                                || action == MotionEvent.ACTION_CANCEL) {
                            pager.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        }
        // Always returns false, so the container's own touch handling still runs after the pager
        // adjustment.
        return false;
    }

    private void onSoundClick(View v) {
        dispatchAction(ButtonAction.TOGGLE_VOLUME, v);
    }


    /**
     * Must run on the UI thread, which refreshOnUiThread arranges; the play and sound icons are
     * not set here but by updatePlayIcon and setVolumeStatus.
     */
    private void refreshViews() {
        updateTitle();
        updateDescription();
        updateSponsor();
        updateCtaText();
        updateCloseVisibility();
    }

    //=======================================================================================
    // Setter

    public void setModel(VerticalVideoAdModel model) {
        bindModel(model, false);
    }

    public void setDuration(long duration) {
        // DefaultTimeBar takes the duration and the position in milliseconds; both setters pass
        // their values through unchanged.
        if(timeBar != null)
            timeBar.setDuration(duration);
    }

    public void setPosition(long position) {
        if(timeBar != null)
            timeBar.setPosition(position);
    }

    public void setVolumeStatus(float volume) {
        // Only an exact 0 counts as muted; any other value, such as 0.01, shows the sound-on icon.
        setVolumeStatus(volume == 0);
    }

    public void setVolumeStatus(boolean isMuted) {
        soundButton.setIcon(isMuted ? R.drawable.sound_off : R.drawable.sound_on);
    }

    public void setOnActionButtonClick(VerticalVideoAdOverlayView.OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * reelModel is read on each touch event and in updateCloseVisibility, so a new one takes
     * effect on the next event or refresh.
     */
    public void setReelModel(ReelModel reelModel) {
        this.reelModel = reelModel;
    }

    public void collapseDescription() {
        // Collapses the text directly; this path does not call dispatchAction itself.
        if (descriptionView != null) {
            descriptionView.setExpanded(false);
        }
    }

    private void dispatchAction(ButtonAction action, View view) {
        // With no listener set, the action is dropped without notice.
        if (actionListener != null) actionListener.onAction(action, view);
    }

}
