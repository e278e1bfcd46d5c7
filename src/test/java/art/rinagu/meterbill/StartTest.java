/*
 * Launches MainActivity after the database singletons have been reset and checks its first screen.
 * The list must hold one row titled with the my_object string, the bar must show app_name, and the
 * fab must be visible. setUp runs freshStart before each test, so no earlier test's database state
 * carries over.
 */
package art.rinagu.meterbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @Test
    public void firstStartListsTheSeededObject() {
        MainActivity activity = TestSupport.main();
        RecyclerView list = activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = TestSupport.row(list, 0).findViewById(R.id.objTitle);
        assertEquals(activity.getString(R.string.my_object), title.getText().toString());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // The ad stub's AdView is an empty FrameLayout, so this only checks that the layout
        // inflates that class.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    }
}
