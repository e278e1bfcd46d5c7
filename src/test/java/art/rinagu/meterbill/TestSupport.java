package art.rinagu.meterbill;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at a position, once the main looper has laid the list out. */
    static View row(RecyclerView list, int position) {
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
