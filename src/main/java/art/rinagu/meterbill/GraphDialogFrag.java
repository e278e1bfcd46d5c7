/*
 * Shows, in a full-screen dialog, a line graph of how fast one meter reading grew per hour for a
 * stored object. onCreate reads up to 50 readings in ascending order and takes the first and last
 * TARIFFS_ID values as the time span. It measures the largest hourly rate of each reading column
 * with getRangeVals. Series with a nonzero rate and a nonzero tariff go into four parallel lists
 * that back a spinner. onCreateDialog builds the paints and views, and once the SurfaceView exists
 * and a series is picked, drawGraph clears the surface, draws axes and date labels, and drawLine
 * plots the rates scaled to the plot.
 */
package art.rinagu.meterbill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class GraphDialogFrag extends DialogFragment {

    private Paint paint, headPaint, axePaint, textPaint;
    private int axeColor, textColor, lineColor, whiteColor;

    /**
     * Set only in surfaceCreated; until then it is null and spinner selections draw nothing.
     */
    public SurfaceHolder mSurfaceHolder;
    /**
     * Parallel lists indexed by spinner position: the column name, the stroke color and the
     * largest hourly rate, which becomes the full height of the Y axis. Index 0 is a placeholder
     * with an empty column, color 0 and rate 0, meaning no series.
     */
    private List<String> utilities;
    private List<Integer> colors;
    private List<Double> periods;
    private SurfaceView surface;
    /**
     * Surface size in pixels, read in surfaceCreated; drawAxes derives the plot width wg and
     * height hg from it by subtracting the paddings.
     */
    private int w, h;
    private int pad;
    private int padY;
    private int padY2;
    private int wg, hg;
    private long id;

    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Spinner position of the chosen series; 0 means only the axes are drawn.
     */
    private int curUtility = 0;

    private DBManager dbManager;
    private Cursor cursor;
    private MyObject myObject;

    /**
     * First and last row TARIFFS_ID values, read as times in milliseconds; their difference
     * periodMillis is the time span mapped onto the plot width.
     */
    private long dateMillis1 = 0, dateMillis2 = 0, periodMillis = 0;
    private double periodCW, periodHW, periodGas, periodT1, periodT2, periodT3, periodT4, periodWO;
    private MyDate date1, date2;
    private float scale;

    private Context context;

    /**
     * One hour in milliseconds; elapsed times are divided by it as longs, so rates are measured
     * per whole hour.
     */
    private static final long TIMEUNIT = 1000L * 60L * 60L;

    public interface GraphDialogListener {
        void onGraphDialogDismiss(DialogFragment dialog);
    }
    GraphDialogListener dialogListener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Every resource lookup in onCreate and onCreateDialog goes through this field, so those
        // calls depend on onAttach having run first.
        this.context = activity;
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the GraphDialogListener so we can send events to the host
            dialogListener = (GraphDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement GraphDialogListener");
        }
    }

    //подсчет разброса показаний за один час (TIMEUNIT - один час в миллисекундах) во временном диапазоне
    private double getRangeVals(String field){
        // Both bounds start at 0 and every accepted rate is non-negative, so the result equals the
        // largest hourly rate found, or 0 when none is. It is called only when the cursor has at
        // least one row. Example: readings of 100 at hour 0, 130 at hour 10 and 150 at hour 12
        // give rates 3 and 20 / 2 = 10, so 10 is returned.
        double maxVal = 0;
        double minVal = 0;
        if (cursor != null) {
            long stVal = 0, curVal;
            long stDate = 0, curDate;
            // Counting starts at row 0 after moveToFirst, so ps ends as the cursor position of the
            // starting row.
            int ps = 0;
            cursor.moveToFirst();
            while (true) { //ищем первое показание чтоб было с ненулевой датой
                stVal = cursor.getLong(cursor.getColumnIndexOrThrow(field));
                stDate = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));
                if (stVal >= 0 && stDate > 0) {
                    break;
                }
                if (cursor.moveToNext()) {
                    ps++;
                } else {
                    // No row qualifies, so the start values fall back to 0.
                    stVal = 0;
                    stDate = 0;
                    break;
                }
            }
            // The backward search only decides whether some later reading exists that is not lower
            // and has a later date; if it runs out of rows it stops at row 0, whose date is what
            // the hour test then sees.
            cursor.moveToLast();
            while (true) { //ищем с конца показание не меньше стартового и с большей датой
                curVal = cursor.getLong(cursor.getColumnIndexOrThrow(field));
                curDate = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));

                if (curVal < stVal || curDate <= stDate) {
                    if (!cursor.moveToPrevious()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // At least one full hour must separate the start and the found reading; otherwise the
            // rate pass is skipped and 0 is returned, which keeps the series out of the spinner.
            if ((curDate - stDate) / TIMEUNIT > 0) {
                if (cursor.moveToPosition(ps)) {
                    while (cursor.moveToNext()) {
                        curVal = cursor.getLong(cursor.getColumnIndexOrThrow(field));
                        curDate = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));

                        // Long division truncates to whole hours, so a reading less than an hour
                        // after the baseline gives t = 0 and is skipped.
                        double t = (curDate - stDate) / TIMEUNIT; //временной интервал в часах
                        double v = (curVal - stVal); //разница показаний

                        // A drop in value or a gap under an hour skips the row without moving the
                        // baseline, so the next row is measured against the last accepted reading.
                        if (t > 0 && v >= 0) {
                            v = v / t; //расчет значения показаний в час
                            if (v < 0) {
                                v = 0;
                            }
                            if (v < minVal) {
                                minVal = v;
                            }
                            if (v > maxVal) {
                                maxVal = v;
                            }
                            // The accepted reading becomes the baseline for the next rate.
                            stVal = curVal;
                            stDate = curDate;
                        }
                    }
                }
            }

        }
        return maxVal - minVal;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or with object id 0, nothing is loaded and both cursor and adapter
        // stay null.
        if (getArguments() != null && (id = getArguments().getLong("object_id")) != 0) {
            dbManager = DBManager.getInstance(getContext());
            myObject = dbManager.selectObject(id);
            cursor = dbManager.selectReadings(id, 50, "ASC"); //50 записей максимум
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dateMillis1 = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));
                }
                if (cursor.moveToLast()) {
                    dateMillis2 = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));
                }
                if (dateMillis1 > 0 && dateMillis2 > 0) {
                    periodMillis = dateMillis2 - dateMillis1;
                    // All rows share one date, so there is no time axis; returning before the
                    // lists and adapter are built leaves the spinner hidden behind the
                    // not-enough-data note.
                    if (periodMillis == 0) {
                        return;
                    }
                    periodCW = getRangeVals("READING_CW");
                    periodHW = getRangeVals("READING_HW");
                    periodWO = getRangeVals("READING_WO");
                    periodGas = getRangeVals("READING_GAS");
                    periodT1 = getRangeVals("READING_T1");
                    periodT2 = getRangeVals("READING_T2");
                    periodT3 = getRangeVals("READING_T3");
                    periodT4 = getRangeVals("READING_T4");

                    date1 = new MyDate(dateMillis1);
                    date2 = new MyDate(dateMillis2);
                }

                List<String> dataSpinner = new ArrayList<>();
                utilities = new ArrayList<>();
                colors = new ArrayList<>();
                periods = new ArrayList<>();

                // Position 0 is the prompt; the matching placeholders keep the four lists the same
                // length, so one spinner position indexes all of them.
                dataSpinner.add(getString(R.string.select_graph));
                utilities.add("");
                colors.add(0);
                periods.add(0d);

                // A series is offered only when it had a nonzero hourly rate and the object's
                // tariff at the given index is nonzero; the order of these checks sets the spinner
                // order.
                if (periodT1 != 0 && myObject.getTariff(4) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.electricity) + " " + context.getResources().getString(R.string.t1));
                    utilities.add("READING_T1");
                    periods.add(periodT1);
                    colors.add(context.getResources().getColor(android.R.color.holo_orange_dark));
                }
                if (periodT2 != 0 && myObject.getTariff(5) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.electricity) + " " + context.getResources().getString(R.string.t2));
                    utilities.add("READING_T2");
                    periods.add(periodT2);
                    colors.add(context.getResources().getColor(android.R.color.holo_green_light));
                }
                if (periodT3 != 0 && myObject.getTariff(6) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.electricity) + " " + context.getResources().getString(R.string.t3));
                    utilities.add("READING_T3");
                    periods.add(periodT3);
                    colors.add(context.getResources().getColor(android.R.color.holo_blue_bright));
                }
                if (periodT4 != 0 && myObject.getTariff(7) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.electricity) + " " + context.getResources().getString(R.string.t4));
                    utilities.add("READING_T4");
                    periods.add(periodT4);
                    colors.add(context.getResources().getColor(android.R.color.holo_purple));
                }
                if (periodGas != 0 && myObject.getTariff(3) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.gas));
                    utilities.add("READING_GAS");
                    periods.add(periodGas);
                    colors.add(context.getResources().getColor(android.R.color.holo_orange_light));
                }
                if (periodCW != 0 && myObject.getTariff(0) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.cold_water));
                    utilities.add("READING_CW");
                    periods.add(periodCW);
                    colors.add(context.getResources().getColor(android.R.color.holo_blue_bright));
                }
                if (periodHW != 0 && myObject.getTariff(1) != 0) {
                    dataSpinner.add(context.getResources().getString(R.string.hot_water));
                    utilities.add("READING_HW");
                    periods.add(periodHW);
                    colors.add(context.getResources().getColor(android.R.color.holo_red_light));
                }

                // onCreateDialog treats a count of 1, meaning only the prompt, as having no data.
                if (dataSpinner.size() > 0) {
                    adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, dataSpinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }
            }
        }
     }


    @Override
    public void onStart()
    {
        super.onStart();//override onStart and add a window width and height
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_graph, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v);

        // Must be set before any dpToPx call below, which multiplies by it; with a density of 2.0,
        // dpToPx(12) gives 24 px.
        scale = context.getResources().getDisplayMetrics().density;

        surface = v.findViewById(R.id.surface);
        axeColor = context.getResources().getColor(R.color.very_light_grey);
        textColor = context.getResources().getColor(R.color.but_color3);
        lineColor = context.getResources().getColor(R.color.but_color1);
        whiteColor = context.getResources().getColor(R.color.white);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dpToPx(12));
        paint.setColor(lineColor);
        // drawLine later replaces this width with 5 raw pixels and sets the color per series.
        paint.setStrokeWidth(dpToPx(2));

        axePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axePaint.setTextSize(dpToPx(12));
        axePaint.setColor(axeColor);
        axePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(dpToPx(14));
        textPaint.setFakeBoldText(true);
        textPaint.setColor(context.getResources().getColor(R.color.black));

        headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headPaint.setTextSize(dpToPx(14));
        headPaint.setColor(textColor);
        headPaint.setStyle(Paint.Style.FILL);
        headPaint.setStrokeWidth(dpToPx(2));


        pad = dpToPx(15); // Горизонтальные отступы
        padY = dpToPx(20); // Верхний вертикальный отступ
        padY2 = dpToPx(15); // НИжний вертикальный отступ

        TextView textNote = v.findViewById(R.id.textNote); // уведомление об ошибке в данных для графика
        TextView titleDialog = v.findViewById(R.id.titleDialog);

        String title = myObject.getTitle();
        if (title != null && !title.isEmpty()){
            titleDialog.setText(title);
        }

        spinner = v.findViewById(R.id.spinner);

        // A null adapter means nothing was loaded; a count of 1 means only the prompt entry
        // exists.
        if (adapter == null || adapter.getCount() <= 1) {
            spinner.setVisibility(View.GONE);
            textNote.setVisibility(View.VISIBLE);
            textNote.setText(getResources().getString(R.string.not_enough_data));
        } else {
            spinner.setAdapter(adapter);
            spinner.setVisibility(View.VISIBLE);
            textNote.setVisibility(View.GONE);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Drawing waits for surfaceCreated; a choice made earlier is stored but not shown
                // until the next selection.
                curUtility = parent.getSelectedItemPosition();
                if (mSurfaceHolder != null && cursor != null) {
                    drawGraph(mSurfaceHolder);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        surface.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                // Only the first surface size is kept, because surfaceChanged does not update w
                // and h, so later resizes do not rescale the plot.
                w = surface.getWidth();
                h = surface.getHeight();

                mSurfaceHolder = holder;

                // Paints the empty surface white before any series is chosen.
                Canvas c = mSurfaceHolder.lockCanvas();
                c.drawColor(whiteColor);
                mSurfaceHolder.unlockCanvasAndPost(c);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Resetting to 0 makes drawGraph draw only the axes until the spinner reports a
                // selection again.
                curUtility = 0;
            }
        });


        Button cancelButton = v.findViewById(R.id.cancelButton);
        // Both close controls pass this fragment to the listener, while onDismiss passes null.
        cancelButton.setOnClickListener(view -> dialogListener.onGraphDialogDismiss(GraphDialogFrag.this));
        ImageView arrowBack = v.findViewById(R.id.action_back);
        arrowBack.setOnClickListener(v2 -> dialogListener.onGraphDialogDismiss(GraphDialogFrag.this));

        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        //сообщаем слушателю о закрытии диалога
        dialogListener.onGraphDialogDismiss(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor stays open from onCreate until here because drawLine rereads it on every
        // selection.
        if (cursor != null) cursor.close();
    }



    public int dpToPx(int dp)
    {
        // Truncates toward zero; before onCreateDialog sets scale it returns 0.
        return (int) (dp * scale);
    }

    private void drawAxes(Canvas canvas){

        // drawLine relies on the wg and hg set here, so drawAxes must run first on each redraw.
        wg = w - pad * 2;
        hg = h - padY - padY2;
        // drawLine recolors headPaint to the series color, so this reset keeps the axes and date
        // labels in the text color.
        headPaint.setColor(textColor);
        canvas.drawColor(whiteColor);

        axePaint.setColor(whiteColor);
        canvas.drawRect(new Rect(0,0,w,h), axePaint);

        axePaint.setColor(axeColor);
        // The baseline and the left axis use headPaint; the grid below uses axePaint.
        canvas.drawLine(pad, hg + padY, wg + pad, hg + padY, headPaint);
        canvas.drawLine(pad, padY, pad, hg + padY, headPaint);

        // Three vertical grid lines at thirds of wg, the last on the right edge; with wg = 600 and
        // pad = 30 they fall at x = 230, 430 and 630.
        int dx = wg / 3;
        for (int i = 1; i <= 3; i++) {
            float x = pad + dx * i;
            canvas.drawLine(x, padY, x, hg + padY, axePaint);
        }
        // Horizontal lines at the top and at one and two thirds down; the baseline drawn above
        // closes the grid.
        int dy = hg / 3;
        for (int i = 0; i < 3; i++) {
            float y = padY + dy * i;
            canvas.drawLine(pad, y, wg + pad, y, axePaint);
        }

    }

    private void drawGraph(SurfaceHolder mSurfaceHolder){

        // Callers check that the holder is set; the canvas stays locked until unlockCanvasAndPost
        // posts the frame.
        Canvas c = mSurfaceHolder.lockCanvas();
        drawAxes(c);

        if (cursor != null && curUtility != 0 && dateMillis1 > 0 && dateMillis2 > 0) {

            // The label baseline hg + padY + padY2 equals h, so the dates sit on the bottom edge:
            // the first starts at the left axis and the last ends at the right edge of the plot.
            if (date1 != null) {
                String scaleX = date1.getShortDate();
                c.drawText("" + scaleX, pad, hg + padY + padY2, headPaint);
            }
            if (date2 != null) {
                String scaleX = date2.getShortDate();
                float tlen = headPaint.measureText(date2.getShortDate());
                c.drawText("" + scaleX, pad + wg - tlen, hg + padY + padY2, headPaint);
            }

            if (curUtility > 0) {
                // The spinner position indexes the parallel lists directly.
                drawLine(utilities.get(curUtility), periods.get(curUtility), c, colors.get(curUtility));
            }

        }

        mSurfaceHolder.unlockCanvasAndPost(c);

    }


    private void drawLine(String field, double periodVal, Canvas c, int color){

        // touch_maxX and touch_maxY hold the latest point; they start at the bottom-left corner of
        // the plot.
        float touch_maxY = hg + padY;
        float touch_maxX = pad;
        if (periodVal > 0) {
            // 5 raw pixels, not converted through dpToPx.
            paint.setStrokeWidth(5);
            // Each series starts on the baseline, at zero rate, at the date of its first valid
            // reading.
            float Y = touch_maxY;
            float X = touch_maxX;
            paint.setColor(color);
            cursor.moveToFirst();
            long stVal = 0, curVal = 0;
            long stDate = 0, curDate = 0;
            // Uses the same start test as getRangeVals, so both walk the same readings and every
            // plotted rate is one that the range pass measured.
            while(true) {
                stVal = cursor.getLong(cursor.getColumnIndexOrThrow(field));
                stDate = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));
                if (stVal < 0 || stDate <= 0 || !(periodVal > 0)) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // wg times a millisecond span is computed as a long before dividing, so it does not
            // overflow int. A series whose first valid reading comes after the first row starts to
            // the right of the axis.
            if (periodMillis > 0) touch_maxX += (int) (wg * (stDate - dateMillis1) / periodMillis);
            X = touch_maxX;
            while (cursor.moveToNext()) {

                curDate = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));
                curVal = cursor.getLong(cursor.getColumnIndexOrThrow(field));
                double t = (curDate - stDate) / TIMEUNIT; //временной интервал в часах
                double v = (curVal - stVal); //разница показаний
                if (t > 0) {
                    v = v / t; //расчет значения показаний в час
                }
                // Same acceptance rule as getRangeVals: drops and gaps under an hour are skipped
                // and do not move the baseline.
                if (v >= 0 && t > 0){
                    float coord = 0;
                    if (periodMillis > 0){
                        // X advances by the share of the whole period that has passed since the
                        // last plotted point. With periodMillis of 10 days, a 2-day step and wg =
                        // 600, this adds 120 px. Skipped readings don't move stDate, so the
                        // running sum stays in step with time.
                        coord = (int) (wg * (curDate - stDate) / periodMillis);
                    }
                    touch_maxX += coord;
                    if (periodVal > 0) {
                        // periodVal, the largest rate, maps to the top at padY and a rate of 0
                        // maps to the baseline. With hg = 300, padY = 40, v = 3 and periodVal =
                        // 10, the point lands at y = 340 - 90 = 250.
                        touch_maxY = hg + padY - hg * (float)v / (float)periodVal;
                    } else {
                        touch_maxY = hg + padY;
                    }
                    c.drawLine(X, Y, touch_maxX, touch_maxY, paint);
                    X = touch_maxX;
                    Y = touch_maxY;
                    //ось показаний
                    c.drawLine(pad, padY, pad, hg + padY, axePaint);


                    //положение подписи значения (сама подпись не выводится)
                    headPaint.setColor(color);
                    float hTextLine = 0;
                    if (touch_maxY - dpToPx(6) < padY + dpToPx(6)){
                        hTextLine = touch_maxY + dpToPx(18);
                    } else {
                        hTextLine = touch_maxY - dpToPx(6);
                    }
                    int textX = (int) (touch_maxX - textPaint.measureText("" + v));
                    if (textX < pad + dpToPx(8)){
                        textX += dpToPx(8);
                    } else if (textX > pad + wg - dpToPx(8)){
                        textX -= dpToPx(8);
                    }

                    headPaint.setColor(color); //рисуем точку для лучшей видимости
                    // Marks each point with a 4 dp dot in the series color, which comes from paint
                    // rather than headPaint.
                    c.drawCircle(touch_maxX, touch_maxY, dpToPx(4), paint);
                    // The plotted reading becomes the baseline for the next step.
                    stVal = curVal;
                    stDate = curDate;
                }
            }
        }


    }

}
