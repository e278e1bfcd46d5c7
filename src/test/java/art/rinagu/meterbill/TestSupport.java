package art.rinagu.meterbill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Test helpers: a fresh start of the app's process, and views looked up as a user finds them. */
final class TestSupport {

    /** Each test is a new process: no database singletons from an earlier one, storage mounted. */
    static void freshStart() {
        DBHelper old = ReflectionHelpers.getStaticField(DBHelper.class, "sInstance");
        if (old != null) old.close();
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of a list at a position, scrolled into view as a user would. */
    static View row(RecyclerView list, int position) {
        idle();
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The dialog of the fragment that an activity shows under the app's one dialog tag. */
    static Dialog dialog(FragmentActivity activity) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("myCustomAlert");
        return fragment == null ? null : fragment.getDialog();
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The message of the dialog shown last, such as CommonFunc's info dialog. */
    static String lastMessage() {
        idle();
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    /**
     * Saves an object as the object dialog does: tariffs cold water 2.5, hot water 4, the third
     * water line 1.5, gas 0.9, electricity 0.2 and 0.15, in $ and m³ and kWh. Its first, zero
     * reading is dated two days back, so that later readings can be placed before now.
     */
    static long flat(Context context) {
        MyObject object = new MyObject();
        object.setTitle("Flat");
        object.setAddr("1 Main St");
        object.setCurrency("$");
        object.setWaterUnit("m³");
        object.setGasUnit("m³");
        object.setElUnit("kWh");
        float[] tariffs = {2.5f, 4f, 1.5f, 0.9f, 0.2f, 0.15f, 0f, 0f};
        for (int i = 0; i < tariffs.length; i++) object.setTariff(tariffs[i], i);
        DBManager db = DBManager.getInstance(context);
        db.insertObject(object);
        long id = newestObjectId(db);
        Cursor readings = db.selectReadings(id, 0, "ASC");
        readings.moveToFirst();
        db.updateReading(readings.getLong(0), new long[8], new MyDate(System.currentTimeMillis() - 48 * 60 * 60_000L));
        return id;
    }

    /** The object added last: the list shows objects newest first. */
    static long newestObjectId(DBManager db) {
        Cursor objects = db.selectObjects(0, 1);
        objects.moveToFirst();
        return objects.getLong(0);
    }

    /** Adds a reading in the order cold, hot, waste, gas, T1 to T4, dated minutesAgo before now. */
    static void reading(Context context, long objectId, int minutesAgo, long... values) {
        DBManager.getInstance(context).insertReading(objectId, values, new MyDate(System.currentTimeMillis() - minutesAgo * 60_000L));
    }
}
