/*
 * Opens the about-company section through the shared open() helper and checks its title and
 * rendered text, which must be long, free of paragraph tags and split into four
 * blank-line-separated paragraphs.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;

/** About company shows its text, the HTML paragraphs rendered. */
public class AboutJobTest extends JobTest {

    @Test
    public void aboutTextShown() {
        UniversalActivity activity = open(R.string.tab_about_company);
        assertEquals("О компании", activity.getSupportActionBar().getTitle().toString());
        String text = ((TextView) activity.findViewById(R.id.textAboutCompany)).getText().toString();
        assertTrue(text.length() > 500);
        assertFalse(text.contains("<p"));
        // Trimming drops the outer newlines, so a leading blank line cannot add an empty first
        // piece to the count.
        assertEquals(4, text.trim().split("\n\n").length);
    }
}
