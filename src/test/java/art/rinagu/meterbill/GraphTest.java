/*
 * Robolectric tests for the graph dialog opened from Flat's row. Robolectric never creates a
 * drawing surface, so createSurface gives the surface's callbacks a holder whose canvas draws into
 * a bitmap, and shows() scans that bitmap for a colour to prove it was drawn. The rate test calls
 * the dialog fragment's private getRangeVals by reflection, after laying out readings so that each
 * skip rule is hit.
 */
package art.rinagu.meterbill;

import static art.rinagu.meterbill.TestSupport.click;
import static art.rinagu.meterbill.TestSupport.dialog;
import static art.rinagu.meterbill.TestSupport.row;
import static art.rinagu.meterbill.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The consumption graph, and the hourly rate that scales it. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    private Application app;
    private long flat;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        flat = TestSupport.flat(app);
    }

    private Dialog openGraph() {
        activity = TestSupport.main();
        click(row(activity.findViewById(R.id.listView), 0), R.id.showGraph);
        return dialog(activity);
    }

    /** Android creates the surface; Robolectric never does, so the test hands one over. */
    private Bitmap createSurface(Dialog dialog) {
        SurfaceView surface = dialog.findViewById(R.id.surface);
        // The bitmap takes the surface's laid-out size, so the dialog must already be shown and
        // measured; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(bitmap);
            }
        };
        // Every callback the surface registered gets surfaceCreated with the bitmap-backed holder,
        // as Android would call it once a real surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return bitmap;
    }

    /**
     * Checks the pixels column by column and stops at the first exact ARGB match.
     */
    private boolean shows(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void graphDrawsTheChosenUtility() {
        // The third argument is minutes back, so these readings lie 24 and 12 hours back, at times
        // apart from the zero reading.
        TestSupport.reading(app, flat, 24 * 60, 100, 50, 0, 1000, 5000, 2000, 0, 0);
        TestSupport.reading(app, flat, 12 * 60, 130, 55, 0, 1030, 5150, 2100, 0, 0);
        Dialog dialog = openGraph();
        assertEquals("Flat", text(dialog, R.id.titleDialog));
        Spinner spinner = dialog.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // cold stays -1 when no entry matches; the check that it is above 0 also shows that cold
        // water is not the first entry.
        int cold = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (app.getString(R.string.cold_water).equals(spinner.getItemAtPosition(i))) cold = i;
        }
        assertTrue(cold > 0);

        Bitmap bitmap = createSurface(dialog);
        // Creating the surface already paints a white background, checked at the corner pixel.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        spinner.setSelection(cold);
        TestSupport.idle();
        // After cold water is chosen and posted work has run, its colour must appear somewhere in
        // the bitmap.
        assertTrue(shows(bitmap, app.getColor(android.R.color.holo_blue_bright)));

        click(dialog, R.id.cancelButton);
        // Cancel must close the dialog completely, and the fab opening the add-object dialog then
        // shows the main screen is free for a new dialog.
        assertNull(dialog(activity));
        click(activity.getWindow().getDecorView(), R.id.fab);
        assertEquals(app.getString(R.string.add_new_object), text(dialog(activity), R.id.titleDialog));
    }

    @Test
    public void readingsAllAtOneTimeAreNotEnough() {
        Dialog dialog = openGraph();
        // With only the zero reading there is no second time to plot, so the spinner is hidden and
        // a note is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.spinner).getVisibility());
        assertEquals(app.getString(R.string.not_enough_data), text(dialog, R.id.textNote));
        click(dialog, R.id.action_back);
        assertNull(dialog(activity));
    }

    @Test
    public void hourlyRateIsTheHighestRateBetweenReadingsAnHourOrMoreApart() {
        // from the zero reading two days back: 84 in 42 hours, then 30 in 3 hours (10 an hour)
        TestSupport.reading(app, flat, 6 * 60, 84, 0, 0, 0, 0, 0, 0, 0);
        // The readings lie 3, 2.5, 1 and 0 hours back, all after the zero reading two days back.
        TestSupport.reading(app, flat, 3 * 60, 114, 0, 0, 0, 0, 0, 0, 0);
        // half an hour later: under an hour, so skipped, and the start stays at 114
        TestSupport.reading(app, flat, 150, 200, 0, 0, 0, 0, 0, 0, 0);
        // two hours after 114: 26 in 2 hours, 13 an hour
        TestSupport.reading(app, flat, 60, 140, 0, 0, 0, 0, 0, 0, 0);
        // a falling reading is skipped
        TestSupport.reading(app, flat, 0, 100, 0, 0, 0, 0, 0, 0, 0);
        openGraph();
        // The fragment is found by the tag it was shown with; getRangeVals is private and takes
        // the column name of the cold-water readings.
        DialogFragment graph = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("myCustomAlert");
        double rate = ReflectionHelpers.callInstanceMethod(graph, "getRangeVals",
                ClassParameter.from(String.class, "READING_CW"));
        // 13 beats the 10 and 2 before it, so the result is the largest rate over the kept pairs,
        // not the latest rate or an average.
        assertEquals(13.0, rate, 1e-9);
    }
}
