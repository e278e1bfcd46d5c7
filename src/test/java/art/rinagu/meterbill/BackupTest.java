/*
 * Robolectric tests for backups: export from the main menu into an app-named folder under public
 * Downloads, import of a file chosen through the document picker, and keeping the existing rows
 * when an import fails. rows() flattens all objects, tariffs and readings into strings, so a whole
 * database can be compared before and after an import. importFile drives the menu entry, the
 * confirmation and the picker result in the order the activity needs. The round-trip test calls
 * ReserveCopy directly, without the UI.
 */
package art.rinagu.meterbill;

import static art.rinagu.meterbill.TestSupport.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Export a backup, import one back, and restore the old data from a bad file. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private Application app;
    private DBManager db;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        db = DBManager.getInstance(app);
    }

    private File[] backups() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name));
        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist, so an absent folder counts as no
        // backups.
        return files == null ? new File[0] : files;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row becomes its column strings, each followed by '|', as in 'a|b|c|', so two lists
        // are equal only when row order and every column value match.
        for (Cursor cursor : new Cursor[]{db.selectAllObjects(), db.selectAllTariffs(), db.selectAllReadings()}) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) row.append(cursor.getString(i)).append('|');
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void exportWritesTheTablesUnderDownloads() throws IOException {
        TestSupport.flat(app);
        MainActivity activity = TestSupport.main();
        shadowOf(activity).clickMenuItem(R.id.action_export);
        assertEquals(app.getString(R.string.reserv_copy_succ_mes), lastMessage());
        assertEquals(1, backups().length);
        String text = new String(Files.readAllBytes(backups()[0].toPath()), StandardCharsets.UTF_8);
        // The asserts pin the export format: each table name sits between a newline and a blank
        // line, and the object's title, address and currency follow one another on their own
        // lines.
        assertTrue(text.contains("\nMYOBJECT\n\n"));
        assertTrue(text.contains("\nTARIFFS\n\n"));
        assertTrue(text.contains("\nREADING\n\n"));
        assertTrue(text.contains("\nFlat\n1 Main St\n$\n"));
    }

    /**
     * Drives an import the way a user does. The idle calls let posted work run after the
     * confirmation and after the picker result, before the next step reads their effects.
     */
    private MainActivity importFile(File file) {
        MainActivity activity = TestSupport.main();
        shadowOf(activity).clickMenuItem(R.id.action_import);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // receiveResult hands the activity a file URI as if the picker had returned it; the file
        // need not exist, which the missing-file case relies on.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idle();
        return activity;
    }

    @Test
    public void importRestoresTheBackedUpObjects() {
        long id = TestSupport.flat(app);
        File backup = new File(app.getCacheDir(), "backup.txt");
        new ReserveCopy(app).exportCopy(backup.getPath());
        db.deleteObject(id);
        // One object remains after the delete, so the import has to bring the count back to two.
        assertEquals(1, db.getCountObjects());

        MainActivity activity = importFile(backup);
        assertEquals(app.getString(R.string.reserv_copy_succ_mes2), ShadowToast.getTextOfLatestToast());
        // Two rows: the object left in place and the restored Flat, which is shown first.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.listView)).getAdapter().getItemCount());
        assertEquals("Flat", TestSupport.text(TestSupport.row(activity.findViewById(R.id.listView), 0), R.id.objTitle));
    }

    @Test
    public void aBrokenFileBringsTheOldDataBack() throws IOException {
        TestSupport.flat(app);
        List<String> before = rows();
        File broken = new File(app.getCacheDir(), "broken.txt");
        // A table header is followed by text where the exported format has a blank line, so the
        // import fails partway through.
        Files.write(broken.toPath(), "\nMYOBJECT\nnot a blank line\n".getBytes(StandardCharsets.UTF_8));

        MainActivity activity = importFile(broken);
        assertEquals(app.getString(R.string.reserv_copy_err_mes), ShadowToast.getTextOfLatestToast());
        // Rows equal to the snapshot show that the failed import left no partial data and lost
        // none.
        assertEquals(before, rows());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.listView)).getAdapter().getItemCount());

        // A file that does not exist fails the same way and leaves the same rows.
        importFile(new File(app.getCacheDir(), "gone.txt"));
        assertEquals(app.getString(R.string.reserv_copy_err_mes), ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows());
    }

    @Test
    public void aBackupImportedBackGivesTheSameRows() {
        long id = TestSupport.flat(app);
        TestSupport.reading(app, id, 60, 100, 50, 0, 1000, 5000, 2000, 0, 0);
        List<String> before = rows();
        File backup = new File(app.getCacheDir(), "backup.txt");
        ReserveCopy copy = new ReserveCopy(app);
        // Called directly, exportCopy and importCopy report success as booleans, with no toast or
        // picker; the rows after import must equal the snapshot column for column.
        assertTrue(copy.exportCopy(backup.getPath()));
        db.deleteObject(id);
        assertTrue(copy.importCopy(Uri.fromFile(backup)));
        assertEquals(before, rows());
    }
}
