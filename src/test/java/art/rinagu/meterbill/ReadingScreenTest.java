/*
 * Robolectric tests for ReadingActivity, reached through the bill button on Flat's row. They cover
 * its list of readings, adding and deleting one, picking two readings to build the bill table, and
 * saving that bill with tax as a one-page PDF in the app's Downloads folder. The table is read
 * back as the text of every TextView in order, found by walking nested view groups, and the PDF as
 * text through PDFBox. tap() idles after its clicks so the selection and the table it builds
 * settle before any assert.
 */
package art.rinagu.meterbill;

import static art.rinagu.meterbill.TestSupport.click;
import static art.rinagu.meterbill.TestSupport.dialog;
import static art.rinagu.meterbill.TestSupport.lastMessage;
import static art.rinagu.meterbill.TestSupport.row;
import static art.rinagu.meterbill.TestSupport.text;
import static art.rinagu.meterbill.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The readings screen, the bill between two readings and the PDF invoice. */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreenTest {

    private Application app;
    private DBManager db;
    private long flat;
    private ReadingActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        db = DBManager.getInstance(app);
        flat = TestSupport.flat(app);
    }

    /** The example: an older and a newer reading of cold, hot and gas and two electricity rates. */
    private void example() {
        // Cold goes from 100 to 112, hot from 50 to 55, gas from 1000 to 1030, and the two
        // electricity rates from 5000 to 5150 and 2000 to 2100.
        TestSupport.reading(app, flat, 120, 100, 50, 0, 1000, 5000, 2000, 0, 0);
        TestSupport.reading(app, flat, 60, 112, 55, 0, 1030, 5150, 2100, 0, 0);
    }

    private void open() {
        MainActivity main = TestSupport.main();
        click(row(main.findViewById(R.id.listView), 0), R.id.formBill);
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listViewRead);
    }

    private void tap(int... positions) {
        for (int position : positions) row(list, position).performClick();
        TestSupport.idle();
    }

    private List<String> table() {
        List<String> cells = new ArrayList<>();
        collect((TableLayout) activity.findViewById(R.id.table), cells);
        return cells;
    }

    /**
     * Depth-first in child order, so cells come in table order and the total is the last TextView.
     */
    private static void collect(ViewGroup group, List<String> cells) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) cells.add(((TextView) child).getText().toString());
            else if (child instanceof ViewGroup) collect((ViewGroup) child, cells);
        }
    }

    @Test
    public void readingsScreenListsAddsAndDeletesReadings() {
        example();
        open();
        assertEquals("Flat", activity.getSupportActionBar().getTitle().toString());
        assertEquals("1 Main St", activity.getSupportActionBar().getSubtitle().toString());
        // Three rows: the zero reading and the two from example().
        assertEquals(3, list.getAdapter().getItemCount());
        Cursor newest = db.selectReadings(flat, 1, "DESC");
        newest.moveToFirst();
        assertEquals(db.selectReadingDate(newest.getLong(0)).getMedShort(), text(row(list, 0), R.id.readDate));

        click(activity.getWindow().getDecorView(), R.id.addRead);
        Dialog add = dialog(activity);
        type(add, R.id.textTarifCW, "120");
        click(add, R.id.saveBut);
        assertEquals(app.getString(R.string.read_saved_mes), lastMessage());
        assertEquals(4, list.getAdapter().getItemCount());

        // Deleting the newest row, with confirmation, brings the count back to three.
        click(row(list, 0), R.id.butDeleteRead);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(app.getString(R.string.about), ((TextView) dialog(activity).findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Up leads to the parent that the manifest names
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up goes to MainActivity, as getSupportParentActivityIntent resolves it from the
        // manifest.
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void twoReadingsGiveTheBill() {
        example();
        open();
        assertFalse(activity.findViewById(R.id.savePDF).isEnabled());
        // Row 0 is the newer reading and row 1 the older; a bill needs both to be selected before
        // the PDF button is enabled.
        tap(0, 1);
        List<String> cells = table();
        // cold 12 x 2.5, hot 5 x 4, the derived line 17 x 1.5, gas 30 x 0.9, T1 150 x 0.2, T2 100 x 0.15
        for (String value : new String[]{"30.00", "20.00", "17", "25.50", "75.50", "27.00", "15.00", "45.00", "147.50"}) {
            assertTrue(value + " in " + cells, cells.contains(value));
        }
        assertEquals("147.50", cells.get(cells.size() - 1));
        assertTrue(activity.findViewById(R.id.savePDF).isEnabled());
    }

    @Test
    public void theOnlyReadingCannotMakeABill() {
        open();
        // With only the zero reading a single tap cannot make a pair, so a toast asks for another
        // reading and no table is drawn.
        tap(0);
        assertEquals(app.getString(R.string.need_add_read), ShadowToast.getTextOfLatestToast());
        assertTrue(table().isEmpty());
    }

    @Test
    public void aFallingMeterGivesANegativeAmount() {
        // The older reading has cold 112 and the newer 100, so cold is -12 and -30.00. The derived
        // line also gets -12, at 1.5 that is -18, and the total is -30 - 18 = -48.00.
        TestSupport.reading(app, flat, 120, 112, 50, 0, 1000, 5000, 2000, 0, 0);
        TestSupport.reading(app, flat, 60, 100, 50, 0, 1000, 5000, 2000, 0, 0);
        open();
        tap(0, 1);
        List<String> cells = table();
        assertTrue(cells.toString(), cells.contains("-12"));
        assertTrue(cells.contains("-30.00"));
        assertEquals("-48.00", cells.get(cells.size() - 1));
    }

    @Test
    public void selectionKeepsTheNewerReadingFirstAndAThirdTapClearsIt() {
        example();
        open();
        // Tapping the older row first still gives the same bill. A third tap on another row clears
        // the pair and disables the PDF button, and tapping the same row twice leaves no pair.
        tap(1, 0);
        assertTrue(table().contains("147.50"));
        tap(2);
        assertTrue(table().isEmpty());
        assertFalse(activity.findViewById(R.id.savePDF).isEnabled());
        tap(1, 1);
        assertTrue(table().isEmpty());
    }

    /**
     * Expects exactly one PDF and deletes it in finally, so the next call again finds exactly one.
     */
    private String savePdf(String tax) throws IOException {
        click(activity.getWindow().getDecorView(), R.id.savePDF);
        Dialog invoice = dialog(activity);
        type(invoice, R.id.edit_tax, tax);
        click(invoice, R.id.saveBut);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".pdf"));
        assertEquals(1, files.length);
        try (PDDocument pdf = Loader.loadPDF(files[0])) {
            // The whole invoice must fit on a single page.
            assertEquals(1, pdf.getNumberOfPages());
            return new PDFTextStripper().getText(pdf);
        } finally {
            files[0].delete();
        }
    }

    @Test
    public void savePdfWritesTheInvoiceWithTax() throws IOException {
        example();
        open();
        tap(0, 1);
        click(activity.getWindow().getDecorView(), R.id.savePDF);
        Dialog invoice = dialog(activity);
        assertEquals("Flat", text(invoice, R.id.edit_add_title));
        assertEquals("1 Main St", text(invoice, R.id.edit_add_addr));
        // The date defaults to today in the medium date format, and the period joins two dates
        // with an en dash.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()), text(invoice, R.id.edit_date));
        assertTrue(text(invoice, R.id.edit_period).contains(" – "));
        // The back button and the negative button both close the invoice dialog without saving.
        click(invoice, R.id.action_back);
        assertNull(dialog(activity));
        click(activity.getWindow().getDecorView(), R.id.savePDF);
        ((AlertDialog) dialog(activity)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(dialog(activity));

        String pdf = savePdf("20");
        assertEquals(app.getString(R.string.file_saved_mes), lastMessage());
        // 20% of 147.50 is 29.50, and 147.50 + 29.50 = 177.00.
        assertTrue(pdf, pdf.contains("$ 147.50"));
        assertTrue(pdf.contains(app.getString(R.string.tb_total_tax) + " (20%)"));
        assertTrue(pdf.contains("$ 29.50"));
        assertTrue(pdf.contains("$ 177.00"));
        // Saving again for the same readings taxes the bill, not the last invoice's total.
        pdf = savePdf("20");
        assertTrue(pdf, pdf.contains("$ 177.00"));
        pdf = savePdf("0");
        // With tax 0 the total stays 147.50, so 177.00 must not appear.
        assertFalse(pdf, pdf.contains("$ 177.00"));
    }

    @Test
    public void taxIsRoundedHalfUp() throws IOException {
        example();
        open();
        tap(0, 1);
        // 147.50 x 7% = 10.325
        String pdf = savePdf("7");
        // 10.325 rounds half up to 10.33, and 147.50 + 10.33 = 157.83, so the total adds the
        // rounded tax.
        assertTrue(pdf, pdf.contains("$ 10.33"));
        assertTrue(pdf.contains("$ 157.83"));
    }
}
