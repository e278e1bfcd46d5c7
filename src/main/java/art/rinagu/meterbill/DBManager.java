/*
 * Stores and loads metered objects, their tariffs and their meter readings in a SQLite database
 * reached through a shared DBHelper, and shows a short toast when the database cannot be opened.
 * Each object row in MYOBJECT is linked by OBJECT_ID to one TARIFFS row and many READING rows.
 * insertObject writes all three in order, and deleteObject removes them together. Reading rows
 * keep their date in milliseconds in the TARIFFS_ID column, and every "previous/next reading"
 * lookup orders by it. The selectAll, truncateTable and insertLine methods work on whole tables at
 * once.
 */
package art.rinagu.meterbill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBManager {
    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static DBManager mInstance = null;
    private final DBHelper dbHelper;
    private Context mContext;

    /**
     * Hold the handle opened by the most recent insert or list call; each method fetches the
     * handle again rather than relying on these.
     */
    private SQLiteDatabase dbWrite;
    private SQLiteDatabase dbRead;

    /**
     * Column order here fixes the cursor indexes used below: _id is 0, the eight meter values are
     * 1 to 8 in the same order as the value arrays, and TARIFFS_ID is 11.
     */
    private final String[] queryReading = new String[] {"_id",
            "READING_CW", "READING_HW",
            "READING_WO", "READING_GAS",
            "READING_T1", "READING_T2",
            "READING_T3", "READING_T4",
            "READING_HEAT", "ADD_DATE",
            "TARIFFS_ID", "OBJECT_ID" };

    private final String[] queryObject = new String[] {"_id",
            "TITLE", "ADDRESS", "CURRENCY",
            "ELECTRICITY", "WATER", "GAS"};

    private final String[] queryTariffs = new String[] {"_id",
            "COST_PER_UNIT_CW", "COST_PER_UNIT_HW",
            "COST_PER_UNIT_WO", "COST_PER_UNIT_GAS",
            "COST_PER_UNIT_EL_T1", "COST_PER_UNIT_EL_T2",
            "COST_PER_UNIT_EL_T3", "COST_PER_UNIT_EL_T4",
            "EL_UNIT", "WATER_UNIT",
            "GAS_UNIT", "OBJECT_ID" };

    public DBManager(Context context) {
        this.dbHelper = DBHelper.getInstance(context);
        mContext = context;
    }

    public String[] getQueryObject(){
        return queryObject;
    }

    public String[] getQueryReading(){
        return queryReading;
    }

    public String[] getQueryTariffs(){
        return queryTariffs;
    }

    /**
     * Double-checked creation. The application context is stored so the long-lived instance does
     * not keep the caller's context.
     */
    public static DBManager getInstance(Context context){
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * The insert calls return -1 on failure, so each step runs only if the one before returned a
     * row id. A new object therefore gets its tariff row and then an all-zero starting reading
     * dated by a default-constructed MyDate.
     */
    public void insertObject(MyObject mo){
        try {
            dbWrite = dbHelper.getWritableDatabase();
            ContentValues mCV = getValues(mo);
            long id = dbWrite.insert("MYOBJECT", null, mCV);
            if (id > 0) {   //Insert row to MYOBJECT was successful
                mCV = getValuesTariffs(mo, id);
                long idTariffs = dbWrite.insert("TARIFFS", null, mCV);
                if (idTariffs > 0) {   //Insert row to TARIFFS was successful
                    // This zero reading gives later readings a baseline to compare against.
                    long[] lastRead = new long[MyObject.countTariffs]; //reading
                    for (int i = 0; i < MyObject.countTariffs; i++) lastRead[i] = 0;
                    insertReading(id, lastRead, new MyDate());
                }
            }
        }catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Availability flags are derived from the tariffs rather than set directly. For example,
     * tariffs {0, 0, 5, 0, 3.2, ...} give ELECTRICITY 1 (index 4 is non-zero), WATER 1 (index 2 is
     * non-zero) and GAS 0.
     */
    private ContentValues getValues(MyObject mo){
        ContentValues mCV = new ContentValues();
        mCV.put("TITLE", mo.getTitle());
        mCV.put("ADDRESS", mo.getAddr());
        mCV.put("CURRENCY", mo.getCurrency());

        if (mo.getTariff(4) != 0)
            mCV.put("ELECTRICITY", 1);
        else    mCV.put("ELECTRICITY", 0);

        if (mo.getTariff(0) != 0 ||
                mo.getTariff(1) != 0 ||
                mo.getTariff(2) != 0)
            mCV.put("WATER", 1);
        else    mCV.put("WATER", 0);

        if (mo.getTariff(3) != 0)
            mCV.put("GAS", 1);
        else    mCV.put("GAS", 0);

        return mCV;
    }

    /**
     * Maps tariff indexes 0 to 7 onto the cost columns in the same order as the reading value
     * array. OBJECT_ID ties the row to its object.
     */
    private ContentValues getValuesTariffs(MyObject mo, long id){
        ContentValues mCV = new ContentValues();
        mCV.put("COST_PER_UNIT_CW", mo.getTariff(0));
        mCV.put("COST_PER_UNIT_HW", mo.getTariff(1));
        mCV.put("COST_PER_UNIT_WO", mo.getTariff(2));
        mCV.put("COST_PER_UNIT_GAS", mo.getTariff(3));
        mCV.put("COST_PER_UNIT_EL_T1", mo.getTariff(4));
        mCV.put("COST_PER_UNIT_EL_T2", mo.getTariff(5));
        mCV.put("COST_PER_UNIT_EL_T3", mo.getTariff(6));
        mCV.put("COST_PER_UNIT_EL_T4", mo.getTariff(7));
        mCV.put("EL_UNIT", mo.getElUnit());
        mCV.put("WATER_UNIT", mo.getWaterUnit());
        mCV.put("GAS_UNIT", mo.getGasUnit());
        mCV.put("OBJECT_ID", id);

        return mCV;
    }

    /**
     * The insert's returned row id is not checked, so a failed insert leaves no trace apart from
     * the missing row.
     */
    public void insertReading(long idObject, long[] value, MyDate date) {
        try {
            dbWrite = dbHelper.getWritableDatabase();
            ContentValues mCV = getValuesRead(value, idObject, date);
            dbWrite.insert("READING", null, mCV);
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    //Numbers readings
    private ContentValues getValuesRead(long[] values, long idObject, MyDate date) {
        ContentValues mCV = new ContentValues();

        mCV.put("ADD_DATE", date.getFormatedDate()); //date
        // The reading date's millis are stored here, and every lookup sorts and compares readings
        // on this column.
        mCV.put("TARIFFS_ID", date.getMillis()); //date

        mCV.put("READING_T1", values[4]);  //T1
        mCV.put("READING_T2", values[5]);  //T2
        mCV.put("READING_T3", values[6]);  //T3
        mCV.put("READING_T4", values[7]);  //T4

        mCV.put("READING_CW", values[0]);    //CW
        mCV.put("READING_HW", values[1]);   //HW
        mCV.put("READING_WO", values[2]);   //WO
        mCV.put("READING_GAS", values[3]);

        if (idObject != -1)
            mCV.put("OBJECT_ID", idObject); //object

        return mCV;
    }

    /**
     * Returns an empty MyObject when the id is not found. Tariffs are filled only if the object
     * row exists.
     */
    public MyObject selectObject(long id){
        Cursor cursor;
        MyObject mObject = new MyObject();

        // A limit of 1 with a positive id yields at most the matching object row.
        cursor = selectObjects(id,1);
        if( (cursor!=null) && (cursor.moveToFirst()) ) {
            mObject.setTitle(cursor.getString(1));
            mObject.setAddr(cursor.getString(2));
            mObject.setCurrency(cursor.getString(3));
            mObject.setMeterEl(cursor.getInt(4));
            mObject.setMeterWater(cursor.getInt(5));
            mObject.setMeterGas(cursor.getInt(6));
            cursor.close();

            try {
                cursor = selectTariffs(id);
                if( (cursor!=null) && (cursor.moveToFirst()) ) {

                    float[] tar = getTarifValues(cursor);
                    String[] s = getTarifStrings(cursor);

                    mObject.setElUnit(cursor.getString(8));
                    mObject.setWaterUnit(cursor.getString(9));
                    mObject.setGasUnit(cursor.getString(10));

                    mObject.setTariffs(tar);
                    mObject.setTariffsS(s);
                }
            } catch (SQLiteException e) {
                Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
            }
        }
        // Closes the tariff cursor, or the object cursor when the object was not found.
        if (cursor != null) cursor.close();
        return mObject;
    }

    /**
     * The cursor must already be positioned on a row. A column that is null, empty or not a number
     * becomes 0; for example "4.5" gives 4.5f and "abc" gives 0.
     */
    public float[] getTarifValues(Cursor cursor){
        float[] tar = new float[MyObject.countTariffs];
        for(int i = 0; i<MyObject.countTariffs; i++){
            String s = cursor.getString(i);
            if ((s != null) && (!s.isEmpty())) {
                try {
                    tar[i] = Float.parseFloat(s);
                } catch (NumberFormatException e) {
                    tar[i] = 0;
                }
            } else tar[i] = 0;
        }
        return tar;
    }

    /**
     * Keeps the raw column text, including nulls, so the exact entered values can be shown again.
     */
    public String[] getTarifStrings(Cursor cursor){
        String[] tar = new String[MyObject.countTariffs];
        for(int i = 0; i<MyObject.countTariffs; i++){
            String s = cursor.getString(i);
            tar[i] = s;
        }
        return tar;
    }

    /**
     * The column list is passed as one comma-joined string, which the query builder inserts as is.
     * The resulting indexes are 0 to 7 for costs, 8 to 10 for units and 11 for OBJECT_ID. Returns
     * null if the database could not be opened, and the caller must close the cursor.
     */
    public Cursor selectTariffs(long id){
        Cursor cursor = null;
        String s = "COST_PER_UNIT_CW, COST_PER_UNIT_HW"
                + ", COST_PER_UNIT_WO, COST_PER_UNIT_GAS"
                + ", COST_PER_UNIT_EL_T1, COST_PER_UNIT_EL_T2"
                + ", COST_PER_UNIT_EL_T3, COST_PER_UNIT_EL_T4"
                + ", EL_UNIT, WATER_UNIT"
                + ", GAS_UNIT, OBJECT_ID";
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("TARIFFS",
                    new String[]{s},
                    "OBJECT_ID = ?",
                    new String[]{Long.toString(id)},null,null,null,"1");
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return cursor;
    }

    /**
     * An id of 0 or less drops the filter and lists every object. A maxCount of 0 means no limit.
     * Rows come newest id first.
     */
    public Cursor selectObjects(long id, int maxCount){
        Cursor cursor = null;
        String differentCondition;
        String[] args = null;

        if(id > 0){
            differentCondition = "_id = ?";
            args = new String[] {Long.toString(id)};
        }else differentCondition = null;
        try {
            dbRead = dbHelper.getReadableDatabase();
            if (maxCount == 0)
                cursor = dbRead.query("MYOBJECT",
                        queryObject, differentCondition, args,
                        null, null, "_id DESC, TITLE ASC");//sort
            else cursor = dbRead.query("MYOBJECT",
                    queryObject, differentCondition, args,
                    null, null, "_id DESC, TITLE ASC",
                    Integer.toString(maxCount));//limit
        } catch (SQLiteException e){
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return cursor;
    }

    /**
     * sort is appended directly after the column name, so it is expected to be "ASC" or "DESC".
     * This orders readings by their stored date millis.
     */
    public Cursor selectReadings (long idObject, int maxCount, String sort){
        Cursor cursor = null;
        String[] args = new String[] {Long.toString(idObject)};
        String orderBy = "TARIFFS_ID " + sort;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (maxCount == 0)
                cursor = db.query("READING",
                        queryReading, "OBJECT_ID = ?",
                        args, null, null, orderBy);
            else cursor = db.query("READING",
                    queryReading, "OBJECT_ID = ?",
                    args, null, null, orderBy, Integer.toString(maxCount));//limit
        } catch (SQLiteException e){
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return cursor;
    }

    /**
     * Finds the nearest reading of the same object, other than idReading itself, dated before
     * currentValue (direction false) or after it (direction true). Every entry is -1 when there is
     * no such reading.
     */
    public long[] selectLastReading (long idObject, long idReading, int countColumn,
                                     boolean direction, long currentValue) {
        Cursor cursor;
        long[] result = new long[countColumn];
        for( int i = 0; i < countColumn; i++) result[i] = -1;

        String beforeOrAfter, orderBy;

        if(direction==false) {//last read date earlier then the double read date
            beforeOrAfter = "TARIFFS_ID < ?";
            orderBy = "DESC";
        }else{
            beforeOrAfter = "TARIFFS_ID > ?";
            orderBy = "ASC";
        }
        // The argument order must match the three placeholders in the selection below.
        String[] args = {Long.toString(idObject), Long.toString(idReading), Long.toString(currentValue)};
        String s = "OBJECT_ID = ? AND _id != ? AND " + beforeOrAfter;
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("READING",
                        queryReading, s, args,
                        null, null, "TARIFFS_ID " + orderBy,"1");

            if (cursor.moveToFirst()) {
                for( int i = 0; i < countColumn; i++){
                    // Skips _id at index 0, so result[0] is READING_CW and result[4] is
                    // READING_T1, the same layout as the value arrays written by getValuesRead.
                    result[i] = cursor.getLong(i+1);
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Returns zeros, Java's array default, when the reading is missing or the database fails.
     * Column layout is as in selectLastReading.
     */
    public long[] selectReading(long idReading, int countColumn) {
        long[] result = new long[countColumn];

        String[] args = {Long.toString(idReading)};
        SQLiteDatabase db;

        try {
            db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("READING",
                    queryReading, "_id = ?", args,
                    null, null, null,"1");

            if (cursor.moveToFirst()) {
                for( int i = 0; i < countColumn; i++){
                    result[i] = cursor.getLong(i+1);
                }
            }
            cursor.close();
        } catch (SQLiteException e){
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Yields the date built from 0 millis when the reading is not found.
     */
    public MyDate selectReadingDate(long idReading) {
        return new MyDate(getReadDate(idReading));
    }

    public long selectReadingMillis(long idReading){
        return getReadDate(idReading);
    }

    /**
     * Shared by both date selectors above. Returns 0 when the row is missing or the query fails.
     */
    private long getReadDate(long idReading){
        long millis = 0;

        String[] args = {Long.toString(idReading)};

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("READING",
                    queryReading, "_id = ?", args,
                    null, null, null, "1");

            if (cursor.moveToFirst()) {
                millis = cursor.getLong(11); //TARIFFS_ID holds the reading date in millis
            }
            cursor.close();
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return millis;
    }

    /**
     * Rewrites the object row, including its recomputed availability flags, and then its tariff
     * row. OBJECT_ID is set again to the same id.
     */
    public void updateObject(long idObject, MyObject object){
        try {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            ContentValues mCV = getValues(object);
            dbWrite.update("MYOBJECT", mCV,
                    "_id = ?", new String[]{Long.toString(idObject)});

            mCV = getValuesTariffs(object, idObject);
            dbWrite.update("TARIFFS", mCV,
                    "OBJECT_ID = ?", new String[]{Long.toString(idObject)});
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return;
    }

    /**
     * The -1 keeps the reading's OBJECT_ID unchanged, so only the values and dates are replaced.
     */
    public void updateReading(long idReading, long[] lastRead, MyDate date) {
        try {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            ContentValues mCV = getValuesRead(lastRead, -1, date);
            dbWrite.update("READING", mCV,
                    "_id = ?", new String[]{Long.toString(idReading)});
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return;
    }

    /**
     * Writes a DESCRIPTION column of MYOBJECT, which queryObject does not select.
     */
    public void updateImage(long idObject, String imagePath){
        try {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            ContentValues mCV = new ContentValues();
            mCV.put("DESCRIPTION", imagePath);
            dbWrite.update("MYOBJECT", mCV,
                    "_id = ?", new String[]{Long.toString(idObject)});
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return;
    }

    /**
     * Removes the object together with its tariff row and all of its readings, as three separate
     * deletes.
     */
    public void deleteObject(long idObject){
        try {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            dbWrite.delete("MYOBJECT", "_id = ?",
                    new String[]{Long.toString(idObject)});

            dbWrite.delete("TARIFFS", "OBJECT_ID = ?",
                    new String[]{Long.toString(idObject)});

            dbWrite.delete("READING", "OBJECT_ID = ?",
                    new String[]{Long.toString(idObject)});
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return;
    }

    public void deleteReading(long idReading){
        try {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            dbWrite.delete("READING", "_id = ?",
                    new String[]{Long.toString(idReading)});
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return;
    }

    /**
     * Counts by fetching all ids. Returns 0 when the database cannot be opened.
     */
    public int getCountObjects() {
        Cursor cursor;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("MYOBJECT",
                    new String[]{"_id"}, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        }catch (SQLiteException e){
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
            return 0;
        }
    }

    /**
     * Shows a stored date in the device locale: medium date with short time when time is true,
     * otherwise a short date. Text that cannot be parsed is returned unchanged.
     */
    public static String getDate(String formatedDate, boolean time){
        String result;
        Date d = getDateFromString(formatedDate);
        if (d != null) {
            if (time) result = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(d);
            else result = DateFormat.getDateInstance(DateFormat.SHORT).format(d);
        } else result = formatedDate;
        return result;
    }

    /**
     * Returns 0 for text that neither parser accepts.
     */
    public static long getMillisDate(String formatedDate){
        long result;
        Date d = getDateFromString(formatedDate);
        if (d != null) {
           result = d.getTime();
        } else result = 0;
        return result;
    }

    /**
     * Tries the "yyyy-MM-dd'T'HH:mm:ss'Z'" pattern first, in which Z is a literal and not a zone,
     * so the default time zone applies. If that fails it falls back to the lenient Date(String)
     * constructor, and returns null if both fail.
     */
    public static Date getDateFromString (String formatedDate){
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date d;
        try {
            d = simpleDateformat.parse(formatedDate);
        } catch (ParseException e) {// The format was invalid.
            try {
                d = new Date(formatedDate);
            } catch (Exception ex) {
                d = null;
            }
        }
        return d;
    }

    /**
     * Returns the whole table in insertion id order, or null on failure. The caller closes the
     * cursor. The same holds for the two methods below.
     */
    public Cursor selectAllObjects() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("MYOBJECT",
                    queryObject, null, null, null, null, "_id ASC");//sort
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return cursor;
    }

    public Cursor selectAllTariffs() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("TARIFFS",
                    queryTariffs, null, null, null, null, "_id ASC");//sort
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return cursor;
    }

    public Cursor selectAllReadings() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("READING",
                    queryReading, null, null, null, null, "_id ASC");//sort
        } catch (SQLiteException e) {
            Toast.makeText(mContext, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return cursor;
    }

    /**
     * Deletes every row but keeps the table. Unlike most methods here, a SQLiteException
     * propagates to the caller.
     */
    public void truncateTable(String tableName){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + tableName + ";");
    }

    /**
     * Inserts a prepared row as is, with no toast and no check of the returned id.
     */
    public void insertLine(String table, ContentValues contentValues){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(table, null, contentValues);
    }

    /**
     * Closes the shared helper, so later calls have to reopen the database.
     */
    public void close(){
        dbHelper.close();
    }

    /**
     * The copy gets new ids and the same title, address, currency and tariffs. Readings are not
     * copied; it gets only the zero starting reading from insertObject.
     */
    public void copyObject(long id) {
        MyObject mo = selectObject(id);
        insertObject(mo);
    }
}
