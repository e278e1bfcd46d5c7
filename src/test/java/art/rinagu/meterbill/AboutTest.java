/*
 * Robolectric test that opens the about dialog from the main menu, clicks each of its links and
 * checks the intent the activity starts for each. The three page links share one loop, and the
 * mail link must start a chooser that wraps a mailto intent. The dialog is then closed with its
 * negative button, and the fab must still open the add-object dialog afterwards.
 */
package art.rinagu.meterbill;

import static art.rinagu.meterbill.TestSupport.click;
import static art.rinagu.meterbill.TestSupport.dialog;
import static art.rinagu.meterbill.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The about dialog's links, and its OK that lets another dialog open. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void aboutLinksOpenTheirPagesAndTheMailChooser() {
        MainActivity activity = TestSupport.main();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = dialog(activity);
        // links and pages are parallel arrays, so index i of one pairs with index i of the other;
        // a new link needs its expected string at the same position.
        int[] links = {R.id.googleplay, R.id.website, R.id.privacyPolicy};
        int[] pages = {R.string.googleplay_link, R.string.website_link, R.string.meterbill_privacy_policy_html};
        for (int i = 0; i < links.length; i++) {
            click(about, links[i]);
            // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each
            // click is checked against the intent it started.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(activity.getString(pages[i]), view.getDataString());
        }
        click(about, R.id.email);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent under EXTRA_INTENT; the address is the part of the
        // mailto data after the scheme.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.info_rinagu_art), mail.getData().getSchemeSpecificPart());

        ((AlertDialog) about).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(dialog(activity));
        // With the about dialog gone, the fab opening the add-object dialog shows the main screen
        // can show another dialog.
        click(activity.getWindow().getDecorView(), R.id.fab);
        assertEquals(activity.getString(R.string.add_new_object), text(dialog(activity), R.id.titleDialog));
    }
}
