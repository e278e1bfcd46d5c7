/*
 * Robolectric tests for the dialog that adds or edits a reading. setUp adds Flat and gives it a
 * reading one hour back, above its zero reading, so new values are checked against 100 cold and 50
 * hot. Readings are read back through DBManager by the id in cursor column 0, as arrays of eight
 * values.
 */
package art.rinagu.meterbill;

import static art.rinagu.meterbill.TestSupport.click;
import static art.rinagu.meterbill.TestSupport.dialog;
import static art.rinagu.meterbill.TestSupport.lastMessage;
import static art.rinagu.meterbill.TestSupport.row;
import static art.rinagu.meterbill.TestSupport.text;
import static art.rinagu.meterbill.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding readings from the list, and the reading dialog's check against its neighbours. */
@RunWith(RobolectricTestRunner.class)
public class ReadingDialogTest {

    private Application app;
    private DBManager db;
    private long flat;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        db = DBManager.getInstance(app);
        flat = TestSupport.flat(app);
        TestSupport.reading(app, flat, 60, 100, 50, 0, 1000, 5000, 2000, 0, 0);
    }

    private Dialog openFromList() {
        MainActivity activity = TestSupport.main();
        click(row(activity.findViewById(R.id.listView), 0), R.id.postReadings);
        return dialog(activity);
    }

    /**
     * Takes one row in DESC order, the newest reading, and reads its eight values; the object
     * needs at least one reading.
     */
    private long[] newest(long objectId) {
        Cursor cursor = db.selectReadings(objectId, 1, "DESC");
        cursor.moveToFirst();
        return db.selectReading(cursor.getLong(0), 8);
    }

    @Test
    public void postReadingsSavesValuesAboveThePreviousOnes() {
        Dialog dialog = openFromList();
        assertEquals(app.getString(R.string.add_readings), text(dialog, R.id.titleDialog));
        // The previous value is shown after the prev label and a space.
        assertEquals(app.getString(R.string.prev) + " 100", text(dialog, R.id.prevCW));
        type(dialog, R.id.textTarifCW, "112");
        type(dialog, R.id.textTarifHW, "55");
        click(dialog, R.id.saveBut);

        assertEquals(app.getString(R.string.read_saved_mes), lastMessage());
        // Three readings: the zero one, the one from setUp and the new one.
        assertEquals(3, db.selectReadings(flat, 0, "ASC").getCount());
        // blank fields take the previous reading
        assertArrayEquals(new long[]{112, 55, 0, 1000, 5000, 2000, 0, 0}, newest(flat));
    }

    @Test
    public void aValueBelowThePreviousReadingSavesNothing() {
        Dialog dialog = openFromList();
        type(dialog, R.id.textTarifCW, "90");
        click(dialog, R.id.saveBut);
        // 90 is below the previous 100, so the error shows and the count stays at two.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorMes).getVisibility());
        assertEquals(app.getString(R.string.read_add_error1), text(dialog, R.id.errorMes));
        assertEquals(2, db.selectReadings(flat, 0, "ASC").getCount());
    }

    @Test
    public void anObjectWithoutTariffsOffersToEditThem() {
        MainActivity activity = TestSupport.main();
        // Row 1 is the object without tariffs. Entry 0 of its menu opens the reading dialog, which
        // shows an error and no save button.
        click(row(activity.findViewById(R.id.listView), 1), R.id.button);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, 0, 0);
        Dialog dialog = dialog(activity);
        assertEquals(app.getString(R.string.error_add_read), text(dialog, R.id.errorMes));
        assertEquals(View.GONE, dialog.findViewById(R.id.saveBut).getVisibility());
        // The edit tariffs button leads to the object dialog in edit mode.
        click(dialog, R.id.editTariffs);
        assertEquals(app.getString(R.string.edit_object), text(dialog(activity), R.id.titleDialog));
    }

    @Test
    public void anEditedReadingMustStayBetweenItsNeighbours() {
        TestSupport.reading(app, flat, 180, 80, 40, 0, 900, 4900, 1900, 0, 0);
        // With the reading from setUp, Flat now has cold values 80, 90 and 100 at three, two and
        // one hour back, plus the zero reading.
        TestSupport.reading(app, flat, 120, 90, 45, 0, 950, 4950, 1950, 0, 0);
        Intent intent = new Intent(app, ReadingActivity.class).putExtra("object_id", flat);
        // ReadingActivity is started directly, with the object id under the "object_id" extra.
        ReadingActivity activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listViewRead);
        // newest first: 1, 2 and 3 hours ago, then the zero reading; the middle one is edited
        click(row(list, 1), R.id.butEdit);
        Dialog dialog = dialog(activity);
        assertEquals("90", text(dialog, R.id.textTarifCW));
        assertEquals(db.selectReadingDate(middle()).getMedShort(), text(dialog, R.id.dateRead));
        // 79 is below the older neighbour's 80 and 101 is above the newer neighbour's 100, so both
        // are refused and the stored 90 stays. 100, equal to the newer neighbour, is accepted
        // below.
        for (String rejected : new String[]{"79", "101"}) {
            type(dialog, R.id.textTarifCW, rejected);
            click(dialog, R.id.saveBut);
            assertEquals(app.getString(R.string.read_add_error1), text(dialog, R.id.errorMes));
            assertEquals(90, middleColdWater());
        }
        // picking a time within the hour keeps it between its neighbours and resets the seconds
        TimePicker time = dialog.findViewById(R.id.timePicker);
        // One minute later, or 59 minutes earlier when 59 wraps to 0, keeps the reading within an
        // hour of two hours back, so it stays between its neighbours at one and three hours.
        time.setMinute((time.getMinute() + 1) % 60);
        type(dialog, R.id.textTarifCW, "100");
        click(dialog, R.id.saveBut);
        assertEquals(app.getString(R.string.read_saved_mes), lastMessage());
        assertEquals(100, middleColdWater());
        // Seconds of 0 show that a time edit stores whole minutes.
        assertEquals(0, db.selectReadingDate(middle()).getSec());
        // Still four readings: the edit changed the middle one in place.
        assertEquals(4, db.selectReadings(flat, 0, "ASC").getCount());
    }

    /**
     * Position 1 in newest-first order is the reading two hours back.
     */
    private long middle() {
        Cursor readings = db.selectReadings(flat, 0, "DESC");
        readings.moveToPosition(1);
        return readings.getLong(0);
    }

    private long middleColdWater() {
        return db.selectReading(middle(), 8)[0];
    }
}
