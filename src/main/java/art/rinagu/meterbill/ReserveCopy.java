/*
 * Backs up and restores three database tables as a plain text file. exportCopy writes each table's
 * name followed by its rows, with one column value per line and a blank line after each row.
 * importCopy empties the same tables and then rebuilds them by reading that layout back, matching
 * values to the column lists that DBManager supplies for each table.
 */
package art.rinagu.meterbill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class ReserveCopy {

    private Context context;
    private DBManager dbManager;

    public ReserveCopy(Context context) {
        this.context = context;
        this.dbManager = DBManager.getInstance(context);
    }

    /**
     * The tables are emptied before any line is read, so if false is returned partway through,
     * only the rows inserted so far remain.
     */
    public boolean importCopy(Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(inputStream)))) {

            dbManager.truncateTable("MYOBJECT");
            dbManager.truncateTable("TARIFFS");
            dbManager.truncateTable("READING");

            String currentLine;
            String table = "";
            String[] query = null;
            ContentValues cv = null;

            int columnCount = 0;
            int count = 0;

            while ((currentLine = reader.readLine()) != null) {
                // A table name line starts a new section and picks the column list for that table.
                // Lines before the first name are ignored.
                if (currentLine.equals("MYOBJECT") ||
                        currentLine.equals("TARIFFS") ||
                        currentLine.equals("READING")) {
                    count = 0;
                    if (currentLine.equals("MYOBJECT")) {
                        query = dbManager.getQueryObject();
                    } else if (currentLine.equals("READING")) {
                        query = dbManager.getQueryReading();
                    } else if (currentLine.equals("TARIFFS")) {
                        query = dbManager.getQueryTariffs();
                    }
                    table = currentLine;
                    columnCount = query.length;
                } else if (!table.isEmpty()) {
                    if (count <= columnCount) {
                        // Position 0 must be a blank separator line; a non-blank line there means
                        // the data is out of step, and the import stops with false.
                        if (count == 0) {
                            if (!currentLine.isEmpty()) return false;
                        } else {
                            // Values at positions 1 to columnCount are stored under the matching
                            // column names. A section that ends partway through a record is
                            // dropped without being inserted.
                            if (count == 1) {
                                cv = new ContentValues();
                            }
                            if (cv != null) {
                                cv.put(query[count - 1], currentLine);
                            }
                        }
                        count++;
                        // Once every column is filled the row is inserted, and the count returns
                        // to 0 to expect the blank line that ends the row.
                        if (count > columnCount) {
                            if (cv != null) {
                                dbManager.insertLine(table, cv);
                            }
                            // next record starts with a blank separator line
                            count = 0;
                        }
                    }
                }
            }

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Reached when the URI cannot be opened or reading fails.
        return false;
    }

    /**
     * An empty name writes a randomly named .txt file into the download directory, creating the
     * directory if it is missing. Returns false if opening or writing the file throws.
     */
    public boolean exportCopy(String outFileName) {
        if (outFileName.isEmpty()) {

            String downLoadDir = PathManager.getDownLoadDir(context);
            File dir = new File(downLoadDir);
            if (!dir.exists())
                dir.mkdirs();

            outFileName = downLoadDir + PathManager.getRandomName(".txt");
        }

        try {
            File file = new File(outFileName);
            OutputStream outputStream = new FileOutputStream(file);
            Writer output = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            BufferedWriter bufferedWriter = new BufferedWriter(output);

            writeDataToFile(bufferedWriter);

            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The tables are written in the order that importCopy expects, and the writer is closed after
     * the last table.
     */
    private void writeDataToFile(BufferedWriter bufferedWriter) throws IOException {

        insertLines("MYOBJECT", bufferedWriter, dbManager.selectAllObjects());
        insertLines("TARIFFS", bufferedWriter, dbManager.selectAllTariffs());
        insertLines("READING", bufferedWriter, dbManager.selectAllReadings());

        bufferedWriter.close();
    }

    /**
     * Writes a blank line, the table name and another blank line, then each row's columns one per
     * line, each row followed by a blank line. Writer.append writes a null column as the text
     * "null", which is how importCopy reads it back. A null cursor writes nothing for that table.
     */
    private void insertLines(String table, BufferedWriter bufferedWriter, Cursor cursor) throws IOException {
        if (cursor != null) {
            bufferedWriter.newLine();
            bufferedWriter.append(table);
            bufferedWriter.newLine();
            bufferedWriter.newLine();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    bufferedWriter.append(cursor.getString(i));
                    bufferedWriter.newLine();
                }
                bufferedWriter.newLine();
            }
            cursor.close();
            bufferedWriter.newLine();
        }
    }
}
