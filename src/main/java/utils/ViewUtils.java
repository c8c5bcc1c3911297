package utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

/**
 * View helpers shared by the reel pages and the story widgets. Delayed work runs on the main looper.
 */
public final class ViewUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("d MMM yyyy");

    /**
     * A runnable posted with runDelayed; cancelDelayed removes it before it runs.
     */
    public static final class DelayedTask {
        private final Runnable runnable;

        private DelayedTask(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    private ViewUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public static DelayedTask runDelayed(Runnable runnable, long delayMs) {
        DelayedTask task = new DelayedTask(runnable);
        mainHandler.postDelayed(task.runnable, delayMs);
        return task;
    }

    public static void cancelDelayed(DelayedTask task) {
        mainHandler.removeCallbacks(task.runnable);
    }

    /**
     * Makes the view visible and animates its alpha to 1.
     */
    public static void fadeIn(View view, long durationMs) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(durationMs).start();
    }

    /**
     * Animates the view's alpha to 0, then sets it GONE.
     */
    public static void fadeOut(View view, long durationMs) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(durationMs).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    /**
     * True when the ringer is silent or on vibrate.
     */
    public static boolean isDeviceMuted(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * An ISO-8601 date or date-time as e.g. "5 Mar 2024"; null when the text is null or not such a date.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return null;
        }
        for (DateTimeFormatter format : new DateTimeFormatter[] {DateTimeFormatter.ISO_DATE_TIME, DateTimeFormatter.ISO_DATE}) {
            try {
                TemporalAccessor parsed = format.parse(date);
                return DISPLAY_DATE.format(parsed);
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
