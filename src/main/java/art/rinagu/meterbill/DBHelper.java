/*
 * Owns the app's SQLite database through one shared helper. The helper creates three tables,
 * MYOBJECT, TARIFFS and READING, and seeds one default object with a tariff row and a reading row,
 * both linked to it through OBJECT_ID. onCreate and onUpgrade both go through updateMyDatabase,
 * which runs each schema step only when the stored version is below that step's number.
 */
package art.rinagu.meterbill;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "meterbill";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
     * next open.
     */
    private static final int DB_VERSION = 1;
    /**
     * volatile lets the double-checked lock in getInstance hand a fully built helper to other
     * threads.
     */
    private static volatile DBHelper sInstance;
    /**
     * Title of the seeded object; the constructor replaces this default with the localized
     * my_object string before onCreate can read it.
     */
    private static String newObj = "My Object";

    public static DBHelper getInstance(Context context) {
        // The outer check skips locking once the helper exists. The inner check, under the lock,
        // covers this case: threads A and B both see null, A builds the helper, and B then finds
        // it set and returns A's.
        if (sInstance == null) {
            synchronized(DBHelper.class) {
                if (sInstance == null) {
                    sInstance = new DBHelper(context);
                }
            }
        }
        return sInstance;
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        newObj = context.getResources().getString(R.string.my_object);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Starting from version 0 makes every step run on a fresh database.
        updateMyDatabase(db, 0, DB_VERSION);
    }

    private void updateMyDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 step: it creates all three tables, each keyed by an autoincrement _id, and
        // then seeds the default object.
        if (oldVersion < 1) {
            db.execSQL("CREATE TABLE MYOBJECT (_id INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, ADDRESS TEXT, DESCRIPTION TEXT, CURRENCY TEXT, ELECTRICITY INTEGER, WATER INTEGER, GAS INTEGER, HEATING INTEGER, SERVICE5 INTEGER, SERVICE6 INTEGER, OBJ_TYPE INTEGER, POSITION INTEGER, IMAGE_RESOURCE_ID INTEGER);");
            db.execSQL("CREATE TABLE TARIFFS (_id INTEGER PRIMARY KEY AUTOINCREMENT, EL_UNIT TEXT, COST_PER_UNIT_EL_T1 FLOAT, COST_PER_UNIT_EL_T2 FLOAT, COST_PER_UNIT_EL_T3 FLOAT, COST_PER_UNIT_EL_T4 FLOAT, WATER_UNIT TEXT, COST_PER_UNIT_CW FLOAT, COST_PER_UNIT_HW FLOAT, COST_PER_UNIT_WO FLOAT, GAS_UNIT TEXT, COST_PER_UNIT_GAS FLOAT, HEAT_UNIT TEXT, COST_PER_UNIT_HEAT FLOAT, POSITION INTEGER, OBJECT_ID LONG);");
            db.execSQL("CREATE TABLE READING (_id INTEGER PRIMARY KEY AUTOINCREMENT, MOUNTH INTEGER, YEAR INTEGER, ADD_DATE TEXT, READING_T1 LONG, READING_T2 LONG, READING_T3 LONG, READING_T4 LONG, READING_CW LONG, READING_HW LONG, READING_WO LONG, READING_GAS LONG, READING_HEAT LONG, OBJECT_ID LONG, BILL_ID LONG, TARIFFS_ID LONG);");
            insertObject(db, newObj, "", "");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        updateMyDatabase(db, oldVersion, newVersion);
    }

    private static void insertObject(SQLiteDatabase db, String name, String desc, String address) {
        ContentValues objectValues = new ContentValues();
        objectValues.put("TITLE", name);
        objectValues.put("ADDRESS", address);
        objectValues.put("DESCRIPTION", desc);
        objectValues.put("ELECTRICITY", 0);
        objectValues.put("WATER", 0);
        objectValues.put("GAS", 0);
        // insert returns the new row id, or -1 on failure, and this id becomes OBJECT_ID in the
        // tariff and reading rows.
        long objid = db.insert("MYOBJECT", null, objectValues);

        // Unit columns get empty strings, and every cost column is left null.
        ContentValues tariffsValues = new ContentValues();
        tariffsValues.put("OBJECT_ID", objid);
        tariffsValues.put("EL_UNIT", "");
        tariffsValues.put("WATER_UNIT", "");
        tariffsValues.put("GAS_UNIT", "");

        db.insert("TARIFFS", null, tariffsValues);

        // The seed reading takes ADD_DATE and TARIFFS_ID from a new MyDate. MOUNTH, YEAR and
        // READING_HEAT stay null, and the other meter columns start at zero.
        MyDate bd = new MyDate();
        ContentValues readingValues = new ContentValues();
        readingValues.put("ADD_DATE", bd.getFormatedDate());
        readingValues.put("TARIFFS_ID", bd.getMillis());
        readingValues.put("OBJECT_ID", objid);

        readingValues.put("READING_T1", 0);
        readingValues.put("READING_T2", 0);
        readingValues.put("READING_T3", 0);
        readingValues.put("READING_T4", 0);
        readingValues.put("READING_CW", 0);
        readingValues.put("READING_HW", 0);
        readingValues.put("READING_WO", 0);
        readingValues.put("READING_GAS", 0);
        db.insert("READING", null, readingValues);
    }
}
