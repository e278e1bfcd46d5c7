/*
 * Shows the stored meter readings of one object, builds a bill from a chosen reading and the
 * reading before it, and saves that bill through a PDF template. The reading list is a
 * RecyclerView fed by a database cursor. Picking an item calls onChooseItem, which fills the
 * on-screen table and a MyInvoice together and only then enables the save button. Saving runs
 * through a permission check, the invoice dialog and generatePDF, which adds tax to the stored
 * total. One flag keeps a single dialog open at a time, and the dialog callbacks clear it; an
 * interstitial ad loaded at start is shown after a successful save.
 */
package art.rinagu.meterbill;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the listener for the reading, invoice and about dialogs and for the reading list
 * adapter, so edits, deletes, choices and dialog results all come back through the callbacks
 * below.
 */
public class ReadingActivity extends AppCompatActivity implements ReadingDialogFrag.ReadingDialogListener
        , ReadingAdapter.ReadingAdapterListener, InvoiceDialogFrag.InvoiceDialogListener
        , AboutDialogFrag.AboutDialogListener {

    private DBManager dbManager;
    private RecyclerView list;
    private ReadingAdapter readingAdapter;
    private TableLayout table;
    private long objectId;
    private String objectTitle;
    /**
     * Seven table columns: tariff name, current, previous, usage, unit, rate and amount.
     * createHeader, the row loop in onChooseItem and createTotal all build rows of this width.
     */
    private final int columns = 7;
    /**
     * Set before a dialog is shown and cleared by the dialog callbacks; while it is true, taps
     * that would open another dialog do nothing.
     */
    private boolean dialogIsShown = false;
    /**
     * Keeps loadInterstitialAd from starting a second request while one is still pending.
     */
    private boolean isLoading;
    /**
     * Screen density taken in onCreate and read by dpToPixels.
     */
    public float scale;
    /**
     * Shared formatter for rates and money, with grouping and exactly two fraction digits, so
     * 1234.5 becomes 1,234.50 using the default locale's symbols.
     */
    public static final DecimalFormat df = new DecimalFormat("###,##0.00");
    /**
     * Ids of the reading chosen in the list and of the reading before it, set by onChooseItem; the
     * save button and the permission result both bill choosenId.
     */
    private long choosenId, choosenPrevId;
    private MyObject myObject;
    /**
     * date1 is the chosen reading's date and date2 the previous reading's, so the invoice period
     * runs from date2 to date1.
     */
    private MyDate date1;
    private MyDate date2;
    /**
     * Sum of all group subtotals before tax, kept so generatePDF can compute the tax from it.
     */
    private BigDecimal totalSumFloat;
    /**
     * Built anew on every choice in the list and completed by generatePDF; invoiceDialog reads it,
     * so no invoice dialog can open before a reading is chosen.
     */
    private MyInvoice myInvoice;
    private Button savePDF;
    private TextView readNote;
    /**
     * Kept so onPause can dismiss an open invoice dialog.
     */
    private InvoiceDialogFrag dialogInv;
    /**
     * Null until a load succeeds, and null again once the ad is dismissed or fails to show.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The extras must carry object_id; an empty title or address falls back to the untitled or
        // not-specified string for the toolbar.
        Bundle extras = getIntent().getExtras();
        objectId = extras.getLong("object_id");
        objectTitle = extras.getString("obj_title", "");
        String objectAddr = extras.getString("obj_addr", "");
        objectTitle = objectTitle.isEmpty() ? getString(R.string.untitled) : objectTitle;
        objectAddr = objectAddr.isEmpty() ? getString(R.string.not_specified) : objectAddr;
        actionBar.setTitle(objectTitle);
        actionBar.setSubtitle(objectAddr);

        // Starts the ads SDK with an empty completion callback and requests the first interstitial
        // at once, so one may be ready by the time a bill is saved.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadInterstitialAd();

        table = findViewById(R.id.table);
        scale = this.getResources().getDisplayMetrics().density;
        list = findViewById(R.id.listViewRead);
        list.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
        list.addItemDecoration(dividerItemDecoration);

        dbManager = DBManager.getInstance(this);
        // Readings of this object, newest first. The adapter owns this cursor until onDestroy
        // closes it, and delete and save replace it with a fresh query through changeCursor.
        Cursor cursor = dbManager.selectReadings(objectId, 0, "DESC");
        if (cursor != null) {
            readingAdapter = new ReadingAdapter(this, cursor);
            readingAdapter.setListener(this);
            if (readingAdapter != null) {
                list.setAdapter(readingAdapter);
            }
        }
        // Holds the tariffs, units and currency that onChooseItem uses to price each reading.
        myObject = dbManager.selectObject(objectId);

        readNote = findViewById(R.id.textNote);

        // Bills the reading last chosen in the list. cleanTable disables this button, and
        // onChooseItem enables it again once the table and invoice are ready.
        savePDF = findViewById(R.id.savePDF);
        savePDF.setOnClickListener(view -> {
            showInvoiceDialog(choosenId);
        });

        ImageButton addRead = findViewById(R.id.addRead);
        // Id 0 opens the reading dialog for a new reading.
        addRead.setOnClickListener(view -> showReadingDialog(0L));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_read, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The about dialog opens only when no other dialog is shown; onAboutDialogNegativeClick
        // clears the flag again.
        if (id == R.id.action_about) {
            if (!dialogIsShown) {
                dialogIsShown = true;
                AboutDialogFrag dialog = new AboutDialogFrag();
                dialog.show(getSupportFragmentManager(), "myCustomAlert");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the table, the list selection and any open invoice dialog, so after a pause the
        // user must pick a reading again before saving.
        cleanTable();
        readingAdapter.deselect();
        if (dialogInv!=null) dialogInv.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (readingAdapter != null) readingAdapter.closeCursor();
    }

    private void cleanTable() {
        // Disabling save while the table is empty stops an invoice from being billed without a
        // visible bill.
        savePDF.setEnabled(false);
        table.removeAllViewsInLayout();
        table.removeAllViews();
    }

    @Override
    public void onEditItem(long readingId) {
        showReadingDialog(readingId);
    }

    @Override
    public void onDeleteItem(long readingId) {
        showDeleteDialog(readingId);
    }

    /**
     * Lets the adapter clear the bill table and disable saving.
     */
    @Override
    public void onCleanTable() {
        cleanTable();
    }

    private void showDeleteDialog(final long readingId) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_reading))
                .setMessage(getString(R.string.are_you_sure_delete))
                .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
                    // After the delete, the list is queried again in the same newest-first order
                    // and the cursor is swapped so the row disappears.
                    dbManager.deleteReading(readingId);
                    Cursor newCursor = dbManager.selectReadings(objectId, 0, "DESC");
                    readingAdapter.changeCursor(newCursor);
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .setIcon(getDrawable(android.R.drawable.ic_dialog_alert)).show();
    }

    private void showReadingDialog(long readingId) {

        ReadingDialogFrag reading;
        Bundle args = new Bundle();
        args.putLong("object_id", objectId);
        // A positive id adds reading_id so the dialog edits that reading; 0 leaves it out and the
        // dialog creates a new one.
        if (readingId > 0) {
            args.putLong("reading_id", readingId);
        }

        if (!dialogIsShown) {
            dialogIsShown = true;
            reading = new ReadingDialogFrag();
            reading.setArguments(args);
            reading.show(getSupportFragmentManager(), "myCustomAlert");
        }
    }

    private void showInvoiceDialog(long readingId) {
        boolean permis = true;
        // Only API 23 through 32 check WRITE_EXTERNAL_STORAGE at run time; on other versions the
        // dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permis = false;
                // Request code 2 is matched in onRequestPermissionsResult, which opens the dialog
                // for choosenId once the permission is granted; until then nothing opens.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        if (permis) invoiceDialog(readingId);
    }

    /**
     * Passes the invoice's current title, address, date and for-value, plus a period such as
     * previous date – current date. myInvoice, date1 and date2 come from onChooseItem, which must
     * have run first.
     */
    private void invoiceDialog(long readingId) {
        Bundle args = new Bundle();
        args.putLong("object_id", objectId);
        args.putLong("reading_id", readingId);
        args.putString("title", myInvoice.getTitle());
        args.putString("address", myInvoice.getAddress());
        args.putString("date", myInvoice.getDate());
        args.putString("for_val", myInvoice.getForVal());
        args.putString("period", date2.getShortDate() + " – " + date1.getShortDate());

        if (!dialogIsShown) {
            dialogIsShown = true;
            dialogInv = new InvoiceDialogFrag();
            dialogInv.setArguments(args);
            dialogInv.show(getSupportFragmentManager(), "myCustomAlert");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array shows neither the dialog nor the denial toast.
        if (requestCode == 2) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    invoiceDialog(choosenId);
                } else
                    Toast.makeText(this, getString(R.string.perm_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the table and the invoice for one reading against its predecessor: per tariff,
     * usage is current minus previous, priced by the tariff rate and grouped into water, gas and
     * electricity with subtotals and a grand total.
     */
    @Override
    public void onChooseItem(long readingId, long readingPrevId, String readingDate) {

        // The invoice date is today, in medium style for the default locale.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date());
        myInvoice = new MyInvoice(columns, myObject.getTitle(), myObject.getAddr(), date, getString(R.string.bill_period));

        readNote.setVisibility(View.GONE);
        choosenId = readingId;
        choosenPrevId = readingPrevId;

        //titles
        String[] titles = {getString(R.string.tb_cw), getString(R.string.tb_hw), getString(R.string.tb_wo), getString(R.string.gas), getString(R.string.t1), getString(R.string.t2), getString(R.string.t3), getString(R.string.t4)};
        // Short names for table rows and long names for the invoice, both indexed like the
        // tariffs: 0 cold water, 1 hot water, 2 used water, 3 gas, and 4 to 7 the electricity
        // tariffs.
        String[] largeTitles = {getString(R.string.cold_water), getString(R.string.hot_water), getString(R.string.used_water2), getString(R.string.gas), getString(R.string.t1), getString(R.string.t2), getString(R.string.t3), getString(R.string.t4)};
        // createHeader, called below, replaces these titles with the column headings; only the
        // large titles stay as set here.
        myInvoice.setTitles(titles);
        myInvoice.setTitlesLarge(largeTitles);

        //values
        long[] readings = dbManager.selectReading(readingId, MyObject.countTariffs);
        // Each array holds one counter per tariff index and is read with MyObject.countTariffs
        // entries.
        long[] readingsPrev = dbManager.selectReading(readingPrevId, MyObject.countTariffs);
        date1 = dbManager.selectReadingDate(readingId);
        date2 = dbManager.selectReadingDate(readingPrevId);

        // Clearing first removes the rows of an earlier choice before the new header is added.
        cleanTable();
        createHeader();

        String unit = "";

        // BigDecimal sums keep money in exact decimals while the rows are added up.
        BigDecimal subTotalWater = BigDecimal.valueOf(0);
        BigDecimal subTotalEl = BigDecimal.valueOf(0);
        BigDecimal subTotalGas = BigDecimal.valueOf(0);

        // Cold and hot usage live outside the loop so the used-water row can add them. The flags
        // record which water rows were shown, so the water sub-header appears only once.
        long usageW = 0;
        long usageHW = 0;
        boolean coldWaterD = false;
        boolean hotWaterD = false;

        // last water and electricity tariffs in use, where their subtotals go
        int lastW = -1;
        int lastE = -1;
        // Scans water indices 2 down to 0 and electricity 7 down to 4 for the highest index with a
        // non-zero tariff; that row closes its group with the subtotal. For example, tariffs on 0
        // and 1 only give lastW = 1.
        for (int t = 2; t >= 0; t--) {
            if (myObject.getTariff(t) != 0) {
                lastW = t;
                break;
            }
        }
        for (int t = 7; t >= 4; t--) {
            if (myObject.getTariff(t) != 0) {
                lastE = t;
                break;
            }
        }
        // A group's invoice unit is set only when the group has a priced tariff, and it receives
        // that group's last index plus one.
        if (lastW>=0) myInvoice.setUnitWater(getString(R.string.water), lastW + 1);
        if (lastE>=0) myInvoice.setUnitEl(getString(R.string.electricity), lastE + 1);

        for (int i = 0; i < MyObject.countTariffs; i++) {
            // A zero tariff hides that meter completely: no row, no usage and no share of any
            // subtotal.
            if (myObject.getTariff(i) == 0) continue;
            long usageT = 0;
            String[] row = new String[columns];
            // The rate is parsed from its string form. BigDecimal.valueOf then uses the double's
            // shortest decimal text, so 2.35 stays 2.35.
            double tariff = Double.valueOf(myObject.getTariffS(i));
            // The sub-header and unit are set on the first shown row of a group, and later rows of
            // the group reuse the unit. Hot water adds the water header only when cold water was
            // hidden.
            if (i == 0) {
                coldWaterD = true;
                createSubHeader(getString(R.string.water));
                unit = myObject.getWaterUnit();
                usageW = readings[i] - readingsPrev[i];
                usageT = usageW;
            } else if (i == 1) {
                if (!coldWaterD) {
                    createSubHeader(getString(R.string.water));
                    unit = myObject.getWaterUnit();
                }
                hotWaterD = true;
                usageHW = readings[i] - readingsPrev[i];
                usageT = usageHW;
            } else if (i == 2 && (coldWaterD || hotWaterD)) {
                usageT = usageW + usageHW;
            } else if (i == 3) {
                createSubHeader(getString(R.string.gas));
                unit = myObject.getGasUnit();
                myInvoice.setUnitGas(getString(R.string.gas), 1);
                usageT = readings[i] - readingsPrev[i];
            } else if (i == 4) {
                createSubHeader(getString(R.string.electricity));
                unit = myObject.getElUnit();
                usageT = readings[i] - readingsPrev[i];
            } else if (i > 4) {
                usageT = readings[i] - readingsPrev[i];
            } else continue;
            BigDecimal usageBig = BigDecimal.valueOf(usageT);
            BigDecimal tariffBig = BigDecimal.valueOf(tariff);
            // Amount is usage × rate: 50 × 2.5 = 125.0, which df shows as 125.00.
            BigDecimal amountBig = usageBig.multiply(tariffBig);

            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(0, 0, 0, 1);

            row[0] = titles[i];
            // Used water has no meter readings of its own, so its current and previous cells show
            // dashes.
            if (i == 2) {
                row[1] = "–";
                row[2] = "–";
            } else {
                row[1] = String.valueOf(readings[i]);
                row[2] = String.valueOf(readingsPrev[i]);
            }
            row[3] = String.valueOf(usageT);
            row[4] = unit;
            row[5] = df.format(myObject.getTariff(i));
            row[6] = df.format(amountBig);

            // The first and last cells get dark text; the middle cells keep the default text
            // colour. All cells have a white background.
            createTextView(titles[i], tableRow, R.color.dark_text_color, R.color.white, 12, View.TEXT_ALIGNMENT_CENTER, 5, false);
            for (int ix = 1; ix < columns - 1; ix++) {
                createTextView(row[ix], tableRow, -1, R.color.white, 12, View.TEXT_ALIGNMENT_CENTER, 5, false);
            }
            createTextView(row[6], tableRow, R.color.dark_text_color, R.color.white, 12, View.TEXT_ALIGNMENT_CENTER, 5, false);

            table.addView(tableRow);
            //sub total
            if (i < 3) {
                subTotalWater = subTotalWater.add(amountBig);
                myInvoice.addRowWater(row);
                if (i == lastW) {
                    String subT = df.format(subTotalWater);
                    String subTotalWaterW = myObject.getCurrency() + " " + subT;
                    myInvoice.setUnitWaterTotal(subTotalWaterW);
                    createTotal(getResources().getString(R.string.tb_subtotal), subT, 1, 0);
                }
            } else if (i == 3) {
                subTotalGas = subTotalGas.add(amountBig);
                String subT = df.format(subTotalGas);
                String subTotalGasW = myObject.getCurrency() + " " + subT;
                myInvoice.addRowGas(row);
                myInvoice.setUnitGasTotal(subTotalGasW);
                createTotal(getResources().getString(R.string.tb_subtotal), subT, 1, 0);
            } else {
                subTotalEl = subTotalEl.add(amountBig);
                myInvoice.addRowEl(row);
                if (i == lastE) {
                    String subT = df.format(subTotalEl);
                    String subTotalElW = myObject.getCurrency() + " " + subT;
                    myInvoice.setUnitElTotal(subTotalElW);
                    createTotal(getResources().getString(R.string.tb_subtotal), subT, 1, 0);
                }
            }
        }
        // The grand total adds the three subtotals. The table shows it without currency and the
        // invoice with the currency prefix.
        totalSumFloat = subTotalWater.add(subTotalGas);
        totalSumFloat = totalSumFloat.add(subTotalEl);
        String totalSumFloatSW = myObject.getCurrency() + " " + df.format(totalSumFloat);
        String totalSumFloatS = df.format(totalSumFloat);

        // Before tax, subtotal and total are the same; generatePDF sets the total from this
        // subtotal and the tax rate on each save.
        myInvoice.setSubtotal(totalSumFloatSW);
        myInvoice.setTotal(totalSumFloatSW);
        createTotal(getResources().getString(R.string.tb_total), totalSumFloatS, 0, 3);

        // From here on the chosen reading can be saved.
        savePDF.setEnabled(true);
    }

    /**
     * Adds a purple header row with the seven column headings, leaving the first blank above the
     * tariff names, and sets these headings as the invoice titles. Padding is 15 dp on top and 10
     * dp below.
     */
    private void createHeader() {
        int[] paddings = {0, dpToPixels(15), 0, dpToPixels(10)};

        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.setBackgroundColor(getResources().getColor(R.color.purple_200));
        tableRow.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);

        String[] titles = {"", getResources().getString(R.string.tb_current), getResources().getString(R.string.tb_previous), getResources().getString(R.string.tb_usage), getResources().getString(R.string.tb_unit), getResources().getString(R.string.tb_tarif), getResources().getString(R.string.tb_amount)};
        myInvoice.setTitles(titles);

        for (int i = 0; i < columns; i++) {
            createTextView(titles[i], tableRow, R.color.white_daynight, -1, 12, View.TEXT_ALIGNMENT_CENTER, 5, true);
        }
        table.addView(tableRow);
    }

    private void createSubHeader(String title) {
        int padLarge = dpToPixels(5);
        // The sub-header sits in its own nested TableLayout so its single centred cell spans the
        // table width instead of sitting in the first of the seven columns.
        TableLayout subTable = new TableLayout(this);

        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.setBackgroundColor(getResources().getColor(R.color.read_act_subhead));
        tableRow.setPadding(0, padLarge, 0, padLarge);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        TextView subHead = new TextView(this);
        subHead.setLayoutParams(layoutParams);
        subHead.setTextSize(15);
        subHead.setText(title);
        subHead.setPadding(padLarge, padLarge, padLarge, padLarge);
        subHead.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        subHead.setGravity(Gravity.CENTER_HORIZONTAL);
        subHead.setTypeface(Typeface.DEFAULT_BOLD);
        tableRow.addView(subHead);

        subTable.addView(tableRow);
        table.addView(subTable);
    }

    /**
     * Five blank cells push the label into the rate column and the value into the amount column.
     * top and bottom are paddings in dp: subtotals use 1 and 0, the grand total 0 and 3.
     */
    private void createTotal(String rowT, String total, int top, int bottom) {
        int pTop = dpToPixels(top);
        int pBottom = dpToPixels(bottom);

        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.setPadding(0, pTop, 0, pBottom);

        createTextView("", tableRow, -1, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, false);
        createTextView("", tableRow, -1, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, false);
        createTextView("", tableRow, -1, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, false);
        createTextView("", tableRow, -1, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, false);
        createTextView("", tableRow, -1, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, false);
        createTextView(rowT, tableRow, R.color.dark_text_color, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, true);
        createTextView(total, tableRow, R.color.dark_text_color, R.color.read_total, 14, View.TEXT_ALIGNMENT_CENTER, 8, true);
        table.addView(tableRow);
    }

    /**
     * A colour or background of -1 keeps the default. The text size is in sp, the padding is in dp
     * on all four sides, and the view is added to the row as well as returned.
     */
    private TextView createTextView(String text, TableRow row, int color, int backColor, int size, int align, int paddingDp, boolean isBold) {
        int padding = dpToPixels(paddingDp);

        TextView textView = new TextView(this);
        textView.setTextSize(size);
        if (color != -1) textView.setTextColor(getResources().getColor(color));
        textView.setPadding(padding, padding, padding, padding);
        // A color of -1 leaves the default text color or background.
        textView.setTextAlignment(align);
        if (backColor != -1) textView.setBackgroundColor(getResources().getColor(backColor));
        if (isBold) textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(text);
        row.addView(textView);
        return textView;
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5, cast to 23.
     */
    public int dpToPixels(int dp) {
        return (int) (dp * scale + 0.5f);
    }

    /**
     * markedVal 1 updates the given reading and any other value inserts it. A confirmation
     * follows, and the list is refreshed newest first.
     */
    @Override
    public void onReadDialogPositiveClick(DialogFragment dialog, long[] readings, MyDate date, long readingId, int markedVal) {

        dialogIsShown = false;
        if (markedVal == 1)
            dbManager.updateReading(readingId, readings, date);
        else
            dbManager.insertReading(readingId, readings, date);
        dialog.dismiss();
        CommonFunc.showInfoAlertDialog(this, getString(R.string.read_saved_title), getString(R.string.read_saved_mes));
        Cursor newCursor = dbManager.selectReadings(objectId, 0, "DESC");
        readingAdapter.changeCursor(newCursor);
    }

    @Override
    public void onReadDialogNegativeClick(DialogFragment dialog) {
        dialogIsShown = false;
        dialog.dismiss();
    }

    @Override
    public void onReadDialogDismiss() {
        dialogIsShown = false;
    }

    @Override
    public void onReadDialogNeedTariffClick(DialogFragment dialog, long objId) {

    }

    @Override
    public void onBillDialogPositiveClick(DialogFragment dialog, String[] result, int taxV, long readId) {
        dialogIsShown = false;
        dialog.dismiss();
        generatePDF(result, taxV, readId);
    }

    /**
     * Tax is total × percent ÷ 100, keeping the total's scale and rounding half up. A total of
     * 80.5 at 7 % gives 563.5 ÷ 100, rounded to 5.6, for a total of 86.1 shown as 86.10. Zero tax
     * shows the currency with 0.00 and reuses the subtotal.
     */
    private void generatePDF(String[] result, int taxV, long readId) {

        String currency;
        if (taxV != 0) {
            currency = myObject.getCurrency();
            BigDecimal tax = totalSumFloat.multiply(BigDecimal.valueOf(taxV));
            tax = tax.divide(BigDecimal.valueOf(100), RoundingMode.HALF_UP);
            String totalSumFloatSW = currency + " " + df.format(totalSumFloat.add(tax));
            String taxSW = currency + " " + df.format(tax);

            myInvoice.setTax(taxSW);
            myInvoice.setTotal(totalSumFloatSW);
        } else {
            String taxSW = myObject.getCurrency() + " " + df.format(0);
            myInvoice.setTax(taxSW);
            myInvoice.setTotal(myInvoice.getSubtotal());
        }
        // The percent label reads, for example, (7%). The dialog's values replace the ones set in
        // onChooseItem.
        myInvoice.setTaxVal("(" + taxV + "%)");
        myInvoice.setTitle(result[0]);
        myInvoice.setAddress(result[1]);
        myInvoice.setDate(result[2]);
        myInvoice.setPeriod(result[3]);
        myInvoice.setForVal(result[4]);

        TemplatePDF pdf = new TemplatePDF(this, myInvoice);
        // A written file leads to the ad and then the saved message; a failed write shows the
        // error dialog and no ad.
        if (pdf.createFile()) {
            showInterstitialAd();
        } else {
            CommonFunc.showInfoAlertDialog(this, getString(R.string.file_saved_err_title), getString(R.string.file_saved_err_mes));
        }
    }

    @Override
    public void onBillDialogNegativeClick(DialogFragment dialog) {
        dialogIsShown = false;
        dialog.dismiss();
    }

    @Override
    public void onBillDialogDismiss() {
        dialogIsShown = false;
    }

    @Override
    public void onAboutDialogNegativeClick(DialogFragment dialog) {
        dialogIsShown = false;
    }

    //ad
    private void loadInterstitialAd() {
        // Loads only when no ad is held and no request is pending, and both callbacks clear
        // isLoading. It is called only from onCreate, so once the ad has been used, later saves
        // show the saved message directly.
        if (mInterstitialAd == null && !isLoading) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            String adUnitId_f = "ca-app-pub-0000000000000000/0000000000";
            InterstitialAd.load(this, adUnitId_f, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            mInterstitialAd = interstitialAd;
                            isLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            mInterstitialAd = null;
                            isLoading = false;
                        }
                    }
            );
        }
    }

    private void showInterstitialAd() {
        if (mInterstitialAd != null) {
            // Dismissal and failure both drop the ad and show the saved message, so the user sees
            // it either way; with no ad loaded it appears at once.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mInterstitialAd = null;
                    CommonFunc.showInfoAlertDialog(ReadingActivity.this, getString(R.string.file_saved_title), getString(R.string.file_saved_mes));
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mInterstitialAd = null;
                    CommonFunc.showInfoAlertDialog(ReadingActivity.this, getString(R.string.file_saved_title), getString(R.string.file_saved_mes));

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }
            });
            mInterstitialAd.show(ReadingActivity.this);
        } else {
            CommonFunc.showInfoAlertDialog(ReadingActivity.this, getString(R.string.file_saved_title), getString(R.string.file_saved_mes));
        }
    }

    /**
     * Divides by 1000 while the value is above 1000, at most twice, so only the empty, K and M
     * suffixes are reached. Division keeps the value's scale: 1500000 at scale 0 becomes 1500,
     * then 1.5 rounded half up to 2, shown as 2M; at scale 2 it shows 1.5M. Exactly 1000 stays
     * 1,000.
     */
    public String formatValue(BigDecimal val) {
        String[] suffixes = new String[]{"", "K", "M", "B", "T", "P", "E"};
        int i = 0;
        for (; val.compareTo(BigDecimal.valueOf(1000)) > 0 && i < 2; i++)
            val = val.divide(BigDecimal.valueOf(1000), RoundingMode.HALF_UP);
        return String.format("%s%s", new DecimalFormat("###,###.##").format(val), suffixes[i]);
    }

}
