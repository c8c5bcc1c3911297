/*
 * Moves the player view, and the control view when one is given, into a full-screen dialog and
 * back again. onStart records the player's parent, re-parents both views into dialogContent and
 * switches the control view's fullscreen button to its "exit" icon and description. onStop undoes
 * each step into the same parent and restores the "enter" state. parentContainer is the only state
 * shared between the two callbacks, so onStop depends on onStart having run first. A back press
 * runs fullscreenListener after the default handling.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.R;

/**
 * While started, moves playerContainer, and controlView if given, from their shared parent into a
 * full-screen frame. onStop moves them back.
 */
public class FullscreenPlayerDialog extends Dialog {
    private final PlayerControlView controlView;
    private final IMAVideoPlayerView playerContainer;
    private final FrameLayout dialogContent;
    private final Runnable fullscreenListener;
    /**
     * Set in onStart and cleared in onStop, so it is null whenever the dialog is not started.
     */
    private ViewGroup parentContainer;

    public FullscreenPlayerDialog(Context context, IMAVideoPlayerView playerContainer, PlayerControlView controlView, Runnable fullscreenListener) {
        // This theme gives the dialog a black window with no title bar that covers the whole
        // screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.controlView = controlView;
        this.playerContainer = playerContainer;
        this.fullscreenListener = fullscreenListener;

        dialogContent = new FrameLayout(context);
        // dialogContent is the dialog's only content view, and the moved views are added inside
        // it.
        setContentView(dialogContent, createFullscreenParams());
    }

    /**
     * Each call returns a new match-parent params object, so moved views do not share one
     * instance; views put back into their parent also get these params in place of the ones they
     * had before.
     */
    private FrameLayout.LayoutParams createFullscreenParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        return params;
    }

    @Override
    public void onBackPressed() {
        // Allow backPress to trigger transition into inline mode
        super.onBackPressed();
        // Runs after the default back handling, so the caller is notified once the dialog has
        // already handled the back press.
        fullscreenListener.run();
    }

    @Override
    protected void onStart() {
        // playerContainer must have a FrameLayout parent when the dialog starts, or this cast
        // fails. controlView must be a child of that same parent.
        parentContainer = (FrameLayout)playerContainer.getParent();
        parentContainer.removeView(playerContainer);
        // The player is added before the controls so the controls, as the later child of the
        // FrameLayout, draw on top of it.
        dialogContent.addView(playerContainer, createFullscreenParams());
        if (controlView != null) {
            ImageView button = controlView.findViewById(R.id.exo_fullscreen);
            // The same media3 button is switched to its exit icon and description, so it reflects
            // the dialog state while in full screen.
            button.setImageResource(R.drawable.exo_ic_fullscreen_exit);
            button.setContentDescription(getContext().getString(R.string.exo_controls_fullscreen_exit_description));
            parentContainer.removeView(controlView);
            dialogContent.addView(controlView, createFullscreenParams());
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        dialogContent.removeView(playerContainer);
        // The view is appended at the end of the parent's child list, not at its former index.
        parentContainer.addView(playerContainer, createFullscreenParams());
        if (controlView != null) {
            ImageView button = controlView.findViewById(R.id.exo_fullscreen);
            button.setImageResource(R.drawable.exo_ic_fullscreen_enter);
            button.setContentDescription(getContext().getString(R.string.exo_controls_fullscreen_enter_description));
            dialogContent.removeView(controlView);
            // Re-added after the player, so the controls stay above it in the parent.
            parentContainer.addView(controlView, createFullscreenParams());
        }
        parentContainer.requestLayout();
        // Cleared so the next onStart reads the player's current parent afresh.
        parentContainer = null;
        super.onStop();
    }
}
