/*
 * Header row for a story: a round avatar, the author's name with the date beneath it, and a small
 * circular thumbnail icon to the right of the name. Children are created with generated ids. A
 * ConstraintSet places them relative to each other and to this view's id, so it is rebuilt
 * whenever that id changes. Setters return the header for chaining and skip work when the value is
 * unchanged.
 */
package ui.story;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import com.lorrozo.R;
import utils.ViewUtils;
import widgets.IconButton;
import widgets.StyledTextView;

public class StoryHeader extends ConstraintLayout {
    private String author = "";
    private final Avatar avatar;
    private final StyledTextView authorView;
    private final StyledTextView dateView;
    private final IconButton thumbnail;
    private String date = "";

    /**
     * clone copies the current constraints of every child, which requires each child to have an
     * id; the creators below assign one with View.generateViewId. Offsets: avatar 4 dp below the
     * top, author 12 dp right of the avatar, date directly under the author on the same left edge,
     * thumbnail 4 dp below the top and 7 dp right of the author.
     */
    private void layoutChildren(Context context) {
        ConstraintSet set = new ConstraintSet();

        set.clone(this);
        set.connect(avatar.getId(), ConstraintSet.LEFT, getId(), ConstraintSet.LEFT);
        set.connect(avatar.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, ViewUtils.dpToPx(context, 4));

        set.connect(authorView.getId(), ConstraintSet.LEFT, avatar.getId(), ConstraintSet.RIGHT, ViewUtils.dpToPx(context, 12));

        set.connect(dateView.getId(), ConstraintSet.LEFT, authorView.getId(), ConstraintSet.LEFT);
        set.connect(dateView.getId(), ConstraintSet.TOP, authorView.getId(), ConstraintSet.BOTTOM);

        set.connect(thumbnail.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, ViewUtils.dpToPx(context, 4));
        set.connect(thumbnail.getId(), ConstraintSet.LEFT, authorView.getId(), ConstraintSet.RIGHT, ViewUtils.dpToPx(context, 7));

        set.applyTo(this);
    }

    private Avatar createAvatar(Context context) {
        var avatar = new Avatar(context);

        avatar.setId(View.generateViewId());
        avatar.setContentDescription("video-story-player-avatar");

        return avatar;
    }

    private StyledTextView createDateView(Context context) {
        var dateView = new StyledTextView(context);

        dateView.setId(View.generateViewId());
        dateView.setTextSize(StyledTextView.TextSize.MICRO)
                .setTextWeight(StyledTextView.TextWeight.NORMAL);
        dateView.setTextColor(0xff999999);
        dateView.setContentDescription("video-story-player-date");

        return dateView;
    }

    private StyledTextView createAuthorView(Context context) {
        var tv = new StyledTextView(context);

        tv.setId(View.generateViewId());
        tv.setTextSize(StyledTextView.TextSize.SMALL)
                .setTextWeight(StyledTextView.TextWeight.MEDIUM);
        tv.setTextColor(Color.WHITE);
        tv.setContentDescription("video-story-player-author");

        return tv;
    }

    private IconButton createThumbnail(Context context) {
        var thumbnail = new IconButton(context);

        thumbnail.setId(View.generateViewId());
        thumbnail.setCircular(true).setSize(ViewUtils.dpToPx(context, 12)).setIcon(R.drawable.thumbnail);
        // Starts hidden but keeps its size; setThumbnailVisible switches only between VISIBLE and
        // INVISIBLE.
        thumbnail.setVisibility(View.INVISIBLE);

        return thumbnail;
    }

    /**
     * An empty url is ignored, leaving the avatar as it was, for example still showing the
     * author's initial.
     */
    public StoryHeader setAvatarUrl(String url) {
        if (url.isEmpty()) {
            return this;
        }

        avatar.setImageUrl(url);
        return this;
    }

    /**
     * The stored date starts as "", so a first call with "" leaves the view's text untouched.
     */
    public StoryHeader setDate(String date) {
        if (!this.date.equals(date)) {
            this.date = date;
            dateView.setText(date);
        }

        return this;
    }

    public StoryHeader setThumbnailVisible(boolean isVisible) {
        thumbnail.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }


    /**
     * The author also drives the avatar: setAuthor("sam") shows "s" on the avatar and lets
     * ColorUtils choose its colors from the same string.
     */
    public StoryHeader setAuthor(String author) {
        if (!this.author.equals(author)) {
            this.author = author;
            authorView.setText(author);
            // A change to an empty author clears the avatar's initial.
            avatar.setText(this.author);
        }

        return this;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // Constraints reference this view's id, so they are rebuilt whenever it changes
        layoutChildren(getContext());
    }

    public StoryHeader(Context context) {
        this(context, null);
    }

    public StoryHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        avatar = createAvatar(context);
        authorView = createAuthorView(context);
        dateView = createDateView(context);
        thumbnail = createThumbnail(context);

        addView(avatar);
        addView(authorView);
        addView(dateView);
        addView(thumbnail);

        // Generating an id goes through the setId override, which already lays out the children;
        // the layoutChildren call after it repeats that with the same id.
        setId(View.generateViewId());
        layoutChildren(context);
    }
}
