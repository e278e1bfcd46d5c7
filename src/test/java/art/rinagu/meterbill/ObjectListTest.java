/*
 * Robolectric tests for the main screen's object list: adding an object through the fab dialog,
 * editing its tariffs, the per-row menu with its calculation, edit, delete and copy entries, and
 * the input rules of the object dialog. The tests expect the list to start with one object that
 * has no utilities; those that call TestSupport.flat get Flat as a second object, shown in row 0.
 * Results are checked both in the list rows and in DBManager, by the id of the newest object.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Add, edit, the object menu, delete and copy, and the object dialog's rules. */
@RunWith(RobolectricTestRunner.class)
public class ObjectListTest {

    private MainActivity activity;
    private DBManager db;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        db = DBManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The activity is built only after the test has written its rows, so its list shows them.
     */
    private void start() {
        activity = TestSupport.main();
        list = activity.findViewById(R.id.listView);
    }

    /**
     * idle lets the spinner's posted selection callback run before the next field is filled.
     */
    private void select(Dialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        TestSupport.idle();
    }

    @Test
    public void fabAddsAnObjectWithItsTariffsAndAZeroReading() {
        start();
        click(activity.getWindow().getDecorView(), R.id.fab);
        Dialog dialog = dialog(activity);
        assertEquals(activity.getString(R.string.add_new_object), text(dialog, R.id.titleDialog));
        type(dialog, R.id.edit_add_title, "Flat");
        type(dialog, R.id.edit_add_addr, "1 Main St");
        // Per the asserts below, currency position 1 saves as '$' and electricity unit position 1
        // as 'kWh'; tariff option 2 keeps the two electricity rates typed below.
        select(dialog, R.id.spinnerCurrency, 1);
        select(dialog, R.id.spinnerWaterUnit, 1);
        select(dialog, R.id.spinnerElUnit, 1);
        select(dialog, R.id.spinnerElTarif, 2);
        click(dialog, R.id.checkCW);
        type(dialog, R.id.textTarifCW, "2.5");
        click(dialog, R.id.checkHW);
        type(dialog, R.id.textTarifHW, "4");
        type(dialog, R.id.textTarifEl1, "0.2");
        type(dialog, R.id.textTarifEl2, "0.15");
        click(dialog, R.id.saveBut);

        View first = row(list, 0);
        assertEquals("Flat", text(first, R.id.objTitle));
        assertEquals("1 Main St", text(first, R.id.objAddr));
        // The reading, bill and graph buttons are all expected to show for this new object.
        for (int button : new int[]{R.id.postReadings, R.id.formBill, R.id.showGraph}) {
            assertEquals(View.VISIBLE, first.findViewById(button).getVisibility());
        }
        assertEquals(activity.getString(R.string.obj_saved_mes), lastMessage());

        long id = TestSupport.newestObjectId(db);
        MyObject saved = db.selectObject(id);
        assertEquals("$", saved.getCurrency());
        assertEquals("kWh", saved.getElUnit());
        // Tariffs are a fixed array of eight; the typed values land at indices 0, 1, 4 and 5, and
        // gas sits at index 3, as tariffRules shows.
        assertArrayEquals(new float[]{2.5f, 4f, 0f, 0f, 0.2f, 0.15f, 0f, 0f}, saved.getTariffs(), 0f);
        Cursor readings = db.selectReadings(id, 0, "ASC");
        assertEquals(1, readings.getCount());
        readings.moveToFirst();
        // The new object gets exactly one reading, found by the id in column 0, with all eight
        // values zero.
        assertArrayEquals(new long[8], db.selectReading(readings.getLong(0), 8));
    }

    @Test
    public void menuCreateOpensTheObjectDialogInAddMode() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_create_object);
        assertEquals(activity.getString(R.string.add_new_object), text(dialog(activity), R.id.titleDialog));
    }

    @Test
    public void editTariffsFillsTheDialogAndUpdatesThatObject() {
        long id = TestSupport.flat(RuntimeEnvironment.getApplication());
        start();
        // Editing Flat fills every field from its stored values, with tariffs shown as short
        // decimal strings such as '2.5' and '0.15'.
        click(row(list, 0), R.id.editTariffs);
        Dialog dialog = dialog(activity);
        assertEquals(activity.getString(R.string.edit_object), text(dialog, R.id.titleDialog));
        assertEquals("Flat", text(dialog, R.id.edit_add_title));
        assertEquals("1 Main St", text(dialog, R.id.edit_add_addr));
        assertEquals("$", text(dialog, R.id.edit_curr));
        assertEquals("kWh", text(dialog, R.id.edit_el_unit));
        assertEquals("2.5", text(dialog, R.id.textTarifCW));
        assertEquals("0.15", text(dialog, R.id.textTarifEl2));
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkWO)).isChecked());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinnerElTarif)).getSelectedItemPosition());

        type(dialog, R.id.textTarifCW, "3");
        click(dialog, R.id.saveBut);
        // Still two objects: saving in edit mode updates Flat in place, and only the changed
        // tariff moves.
        assertEquals(2, db.getCountObjects());
        assertEquals(3f, db.selectObject(id).getTariff(0), 0f);
        assertEquals(0.15f, db.selectObject(id).getTariff(5), 0f);
    }

    @Test
    public void tappingAnObjectWithoutUtilitiesOpensItsTariffs() {
        start();
        // A tap on the only row, the object without utilities, opens its edit dialog filled with
        // the default name.
        row(list, 0).performClick();
        Dialog dialog = dialog(activity);
        assertEquals(activity.getString(R.string.edit_object), text(dialog, R.id.titleDialog));
        assertEquals(activity.getString(R.string.my_object), text(dialog, R.id.edit_add_title));
    }

    /**
     * Opens the row's menu from its button; the latest dialog is that menu.
     */
    private AlertDialog openMenu(int position) {
        click(row(list, position), R.id.button);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The position is passed as the id as well, and idle lets the menu's handler and any dialog it
     * opens finish.
     */
    private void choose(AlertDialog menu, int entry) {
        ListView entries = menu.getListView();
        entries.performItemClick(null, entry, entry);
        TestSupport.idle();
    }

    @Test
    public void objectMenuHasFourEntriesWithoutUtilitiesAndFiveWithThem() {
        TestSupport.flat(RuntimeEnvironment.getApplication());
        start();
        // Row 1 is the object without utilities and row 0 is Flat. Flat's menu has the calculation
        // entry at position 1, edit at 2, delete at 3 and copy at 4.
        assertEquals(4, openMenu(1).getListView().getAdapter().getCount());
        AlertDialog menu = openMenu(0);
        assertEquals(5, menu.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.calculation), menu.getListView().getAdapter().getItem(1).toString());
        choose(menu, 1);
        // Starting ReadingActivity is checked by the class name in the intent's component.
        assertEquals(ReadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a tap on the row of an object with a utility opens its readings too
        row(list, 0).performClick();
        assertEquals(ReadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choose(openMenu(0), 2);
        assertEquals(activity.getString(R.string.edit_object), text(dialog(activity), R.id.titleDialog));
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheObjectWithItsRows() {
        long id = TestSupport.flat(RuntimeEnvironment.getApplication());
        start();
        choose(openMenu(0), 3);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.are_you_sure_delete), text(ask, android.R.id.message));
        // No keeps both objects; the second attempt below confirms with yes.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, db.getCountObjects());

        choose(openMenu(0), 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, db.getCountObjects());
        // Deleting the object also removes its tariffs and readings, checked by its id after it is
        // gone.
        assertEquals(0, db.selectTariffs(id).getCount());
        assertEquals(0, db.selectReadings(id, 0, "ASC").getCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void copyAddsASecondObjectWithTheSameTariffsAndAZeroReading() {
        long id = TestSupport.flat(RuntimeEnvironment.getApplication());
        TestSupport.reading(RuntimeEnvironment.getApplication(), id, 60, 100, 50, 0, 1000, 5000, 2000, 0, 0);
        start();
        choose(openMenu(0), 4);

        long copy = TestSupport.newestObjectId(db);
        assertTrue(copy != id);
        assertEquals("Flat", db.selectObject(copy).getTitle());
        assertArrayEquals(db.selectObject(id).getTariffs(), db.selectObject(copy).getTariffs(), 0f);
        // The copy has one reading, not the original's two, so readings are not copied and the
        // copy starts from its own zero reading.
        assertEquals(1, db.selectReadings(copy, 0, "ASC").getCount());
        // Three objects: the default one, Flat and its copy.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void tariffRules() {
        start();
        click(activity.getWindow().getDecorView(), R.id.fab);
        Dialog dialog = dialog(activity);
        type(dialog, R.id.edit_add_title, "Rules");
        // an unchecked water line stores 0, whatever its field holds
        type(dialog, R.id.textTarifCW, "2.5");
        click(dialog, R.id.checkHW);
        type(dialog, R.id.textTarifHW, "4");
        // a fifth integer digit is cut and a dot appended
        type(dialog, R.id.textTarifGas, "12345");
        assertEquals("1234.", text(dialog, R.id.textTarifGas));
        // electricity rates are kept as a non-zero prefix
        select(dialog, R.id.spinnerElTarif, 3);
        type(dialog, R.id.textTarifEl1, "5.2");
        type(dialog, R.id.textTarifEl3, "3.1");
        click(dialog, R.id.saveBut);

        // The stored result: cold water's 2.5 becomes 0 because its box was never checked, hot
        // water stays 4, gas is 1234, and under tariff option 3 only El1's 5.2 is kept because El2
        // is blank, so El3's 3.1 is dropped.
        assertArrayEquals(new float[]{0f, 4f, 0f, 1234f, 5.2f, 0f, 0f, 0f},
                db.selectObject(TestSupport.newestObjectId(db)).getTariffs(), 0f);
    }
}
