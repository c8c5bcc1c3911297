/*
 * Checks two widget rules: an empty author replaces an earlier one in the story header, and an
 * action button keeps its image first and its label second even when the label is set before the
 * image.
 */
package ui.story;

import static com.lorrozo.StartExample.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoryWidgetsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void anAuthorChangedToEmptyClearsTheHeader() {
    // setAuthor returns the header, so both calls chain on it; the empty second value must
    // overwrite Ana rather than be skipped.
    StoryHeader header = new StoryHeader(context).setAuthor("Ana").setAuthor("");

    assertEquals("", ((TextView) find(header, "video-story-player-author")).getText().toString());
  }

  @Test
  public void aLabelSetBeforeTheImageStaysBelowIt() {
    ActionButton button = new ActionButton(context);
    button.setText("3");
    button.setResource(R.drawable.like);

    assertTrue(button.getChildAt(0) instanceof ImageButton);
    assertEquals("3", ((TextView) button.getChildAt(1)).getText().toString());
  }
}
