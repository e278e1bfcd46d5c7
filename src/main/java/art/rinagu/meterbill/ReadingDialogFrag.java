/*
 * Shows a dialog for entering a new set of meter readings for one object, or for editing a stored
 * reading, and hands the result to the host through ReadingDialogListener. onCreate reads the
 * object and reading ids from the arguments, and onCreateDialog inflates the layout and calls
 * initFields. initFields loads the object's tariffs and the reading values, shows only the meters
 * with a nonzero tariff, and wires the date, time and text inputs. Each date or time change calls
 * getPrevNext, which refreshes lastReadings and nextReadings for the chosen moment. The save
 * handler checks readings against those arrays before it reports the values.
 */
package art.rinagu.meterbill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class ReadingDialogFrag extends DialogFragment {

    // Positions of the meter values in the readings arrays
    private static final int TARIFF_COUNT = 8;
    /**
     * Each constant is an index shared by readings, lastReadings, nextReadings, editReadings,
     * errors, prevs and the argument to myObject.getTariff, and TARIFF_COUNT sizes all of those
     * arrays.
     */
    private static final int CW = 0;
    private static final int HW = 1;
    private static final int WO = 2;
    private static final int GS = 3;
    private static final int T1 = 4;
    private static final int T2 = 5;
    private static final int T3 = 6;
    private static final int T4 = 7;

    // Status passed to the listener on save
    private static final int ADD = 0;
    /**
     * Sent as the status on save: with UPDATE the id passed is readId, with ADD it is the object
     * id.
     */
    private static final int UPDATE = 1;

    /**
     * Object id from the "object_id" argument; while it is 0, dbManager stays unset and initFields
     * skips almost all setup. readId, from "reading_id", is 0 for a new reading and otherwise
     * selects the stored reading to edit.
     */
    private long id = 0;
    private long readId = 0;

    private DBManager dbManager;

    ReadingDialogListener dialogListener;

    private MyObject myObject;

    private Context context;

    /**
     * readings holds the values being entered and is overwritten by the text watchers;
     * lastReadings and nextReadings are the neighbouring readings before and after the chosen
     * date, with -1 treated as "none" when the labels are drawn.
     */
    private long[] readings, lastReadings, nextReadings;

    /**
     * errors holds the labels that show the next reading's value, and prevs holds the labels that
     * show the previous one.
     */
    private TextView[] errors, prevs;

    private TextView unitT1, unitT2, unitT3, unitT4, unitCW, unitHW, unitWO, unitGas;

    private EditText[] editReadings;

    public ReadingDialogFrag() {

    }

    /**
     * The host context must implement ReadingDialogListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        // Проверяем, реализует ли активность интерфейс слушателя
        try {
            // Инстанцируем слушатель
            dialogListener = (ReadingDialogListener) context;
        } catch (ClassCastException e) {
            // Активность не реализует интерфейс, показываем исключение
            throw new ClassCastException(getActivity().toString() + " must implement ReadingDialogListener");
        }
    }

    /**
     * The database manager is fetched only when an object id was passed, and every method that
     * uses it runs only on that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            id = getArguments().getLong("object_id");
            readId = getArguments().getLong("reading_id");
            if (id != 0) {
                dbManager = DBManager.getInstance(getContext());
            }
        }
    }

    /**
     * Builds the dialog from the inflated layout. No dialog buttons are added; the layout's own
     * buttons are wired in initFields and below.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Используем Builder для получения строителя диалога
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Получаем layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Получить layout, передать null в виде корневого представления
        View view = inflater.inflate(R.layout.dialog_add_reading, null);
        // Передаём строителю ссылку на inflated представление
        builder.setView(view);

        initFields(view);

        // Добавляем кнопки
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> dialogListener.onReadDialogNegativeClick(ReadingDialogFrag.this));
        // Both the cancel button and the back button only call the listener's negative callback.
        view.findViewById(R.id.action_back).setOnClickListener(v -> dialogListener.onReadDialogNegativeClick(ReadingDialogFrag.this));

        return builder.create();
    }

    /**
     * Fills the views from the object and reading, hides meters the object has no tariff for, and
     * wires the pickers and the save button. With no object id it only sets the title.
     */
    private void initFields(View view) {

        final MyDate finalDate;

        CalendarView calendarView = view.findViewById(R.id.calendarView);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);

        final TextView dateRead = view.findViewById(R.id.dateRead);

        Button saveBut = view.findViewById(R.id.saveBut);
        TextView titleDialog = view.findViewById(R.id.titleDialog);

        // A nonzero readId means an existing reading is being edited, so the edit title replaces
        // the add title.
        String title = getString(R.string.add_readings);
        if (readId > 0) {
            title = getString(R.string.edit_readings);
        }
        titleDialog.setText(title);

        TextView waterTitle = view.findViewById(R.id.waterTitle);
        TextView gasTitle = view.findViewById(R.id.gasTitle);
        TextView elTitle = view.findViewById(R.id.elTitle);

        RelativeLayout elTarif1 = view.findViewById(R.id.elTarif1);
        RelativeLayout elTarif2 = view.findViewById(R.id.elTarif2);
        RelativeLayout elTarif3 = view.findViewById(R.id.elTarif3);
        RelativeLayout elTarif4 = view.findViewById(R.id.elTarif4);

        LinearLayout tarifCW = view.findViewById(R.id.tarifCW);
        LinearLayout tarifHW = view.findViewById(R.id.tarifHW);
        LinearLayout tarifGas = view.findViewById(R.id.tarifGas);

        unitT1 = view.findViewById(R.id.unitT1);
        unitT2 = view.findViewById(R.id.unitT2);
        unitT3 = view.findViewById(R.id.unitT3);
        unitT4 = view.findViewById(R.id.unitT4);
        unitCW = view.findViewById(R.id.unitCW);
        unitHW = view.findViewById(R.id.unitHW);
        unitWO = view.findViewById(R.id.unitWO);
        unitGas = view.findViewById(R.id.unitGas);

        MyDate date;

        if (id != 0) {
            myObject = dbManager.selectObject(id);

            // A new reading starts with all eight values at 0 and the current date; an existing
            // one loads its values and date from the database.
            if (readId == 0) {
                readings = new long[TARIFF_COUNT];
                for (int i = 0; i < readings.length; i++) {
                    readings[i] = 0;
                }
                date = new MyDate();
            } else {
                readings = dbManager.selectReading(readId, TARIFF_COUNT);
                date = dbManager.selectReadingDate(readId);
            }

            errors = new TextView[TARIFF_COUNT];
            prevs = new TextView[TARIFF_COUNT];

            editReadings = new EditText[TARIFF_COUNT];

            editReadings[T1] = view.findViewById(R.id.textTarifEl1);
            editReadings[T2] = view.findViewById(R.id.textTarifEl2);
            editReadings[T3] = view.findViewById(R.id.textTarifEl3);
            editReadings[T4] = view.findViewById(R.id.textTarifEl4);
            editReadings[CW] = view.findViewById(R.id.textTarifCW);
            editReadings[HW] = view.findViewById(R.id.textTarifHW);
            editReadings[WO] = view.findViewById(R.id.textTarifWO);
            editReadings[GS] = view.findViewById(R.id.textTarifGas);

            // Only an edited reading prefills the fields, so a new reading shows empty inputs
            // rather than zeros.
            if (readId != 0) {
                for (int i = 0; i < TARIFF_COUNT; i++) {
                    editReadings[i].setText(String.valueOf(readings[i]));
                }
            }

            errors[T1] = view.findViewById(R.id.errorT1);
            errors[T2] = view.findViewById(R.id.errorT2);
            errors[T3] = view.findViewById(R.id.errorT3);
            errors[T4] = view.findViewById(R.id.errorT4);
            errors[CW] = view.findViewById(R.id.errorCW);
            errors[HW] = view.findViewById(R.id.errorHW);
            errors[WO] = view.findViewById(R.id.errorWO);
            errors[GS] = view.findViewById(R.id.errorGas);

            prevs[T1] = view.findViewById(R.id.prevT1);
            prevs[T2] = view.findViewById(R.id.prevT2);
            prevs[T3] = view.findViewById(R.id.prevT3);
            prevs[T4] = view.findViewById(R.id.prevT4);
            prevs[CW] = view.findViewById(R.id.prevCW);
            prevs[HW] = view.findViewById(R.id.prevHW);
            prevs[WO] = view.findViewById(R.id.prevWO);
            prevs[GS] = view.findViewById(R.id.prevGas);

            // Must run after prevs and errors are filled, because getPrevNext writes into those
            // labels.
            getPrevNext(date.getMillis());

            boolean noneTarifs = true;

            float cw = myObject.getTariff(CW);
            float hw = myObject.getTariff(HW);
            float gas = myObject.getTariff(GS);
            float t1 = myObject.getTariff(T1);
            float t2 = myObject.getTariff(T2);
            float t3 = myObject.getTariff(T3);
            float t4 = myObject.getTariff(T4);

            // A tariff of 0 means the meter is not billed: the water heading depends on cold or
            // hot water, the electricity heading only on the first tariff, and gas on the gas
            // tariff.
            if (cw == 0 && hw == 0) {
                waterTitle.setVisibility(View.GONE);
            } else {
                noneTarifs = false;
                waterTitle.setVisibility(View.VISIBLE);
            }
            if (t1 == 0) {
                elTitle.setVisibility(View.GONE);
            } else {
                noneTarifs = false;
                elTitle.setVisibility(View.VISIBLE);
            }
            if (gas == 0) {
                gasTitle.setVisibility(View.GONE);
                tarifGas.setVisibility(View.GONE);
            } else {
                noneTarifs = false;
                gasTitle.setVisibility(View.VISIBLE);
                tarifGas.setVisibility(View.VISIBLE);
            }

            TextView errorMes = view.findViewById(R.id.errorMes);
            Button editT = view.findViewById(R.id.editTariffs);
            editT.setOnClickListener(v -> dialogListener.onReadDialogNeedTariffClick(ReadingDialogFrag.this, this.id));

            // With no billed meter the save button is hidden and the method returns early, so the
            // text watchers, pickers and save listener are never set up; only the button that asks
            // the host to edit tariffs is left.
            if (noneTarifs) {
                view.findViewById(R.id.dialog_chapter).setVisibility(View.GONE);
                errorMes.setText(context.getString(R.string.error_add_read));
                errorMes.setVisibility(View.VISIBLE);

                saveBut.setVisibility(View.GONE);
                editT.setVisibility(View.VISIBLE);
                return;
            } else {

                if (cw != 0) {
                    tarifCW.setVisibility(View.VISIBLE);
                } else {
                    tarifCW.setVisibility(View.GONE);
                }

                if (hw != 0) {
                    tarifHW.setVisibility(View.VISIBLE);
                } else {
                    tarifHW.setVisibility(View.GONE);
                }

                // Electricity rows are only switched to visible here and never hidden, so a row
                // with a zero tariff keeps the visibility the layout gives it.
                if (t1 != 0) {
                    elTarif1.setVisibility(View.VISIBLE);
                }
                if (t2 != 0) {
                    elTarif2.setVisibility(View.VISIBLE);
                }
                if (t3 != 0) {
                    elTarif3.setVisibility(View.VISIBLE);
                }
                if (t4 != 0) {
                    elTarif4.setVisibility(View.VISIBLE);
                }

                unitT1.setText(myObject.getElUnit());
                unitT2.setText(myObject.getElUnit());
                unitT3.setText(myObject.getElUnit());
                unitT4.setText(myObject.getElUnit());
                unitGas.setText(myObject.getGasUnit());
                unitCW.setText(myObject.getWaterUnit());
                unitHW.setText(myObject.getWaterUnit());

                // Each watcher writes the parsed text into readings at its own index. No watcher
                // is added for the WO index, so readings[WO] keeps the value it was given at load.
                editReadings[CW].addTextChangedListener(getReadingsListener(CW));
                editReadings[HW].addTextChangedListener(getReadingsListener(HW));
                editReadings[GS].addTextChangedListener(getReadingsListener(GS));
                editReadings[T1].addTextChangedListener(getReadingsListener(T1));
                editReadings[T2].addTextChangedListener(getReadingsListener(T2));
                editReadings[T3].addTextChangedListener(getReadingsListener(T3));
                editReadings[T4].addTextChangedListener(getReadingsListener(T4));
            }

            String medShort = date.getMedShort();
            dateRead.setText(medShort);
            calendarView.setDate(date.getMillis());

            // The same MyDate object is changed by both pickers and later passed to the listener,
            // so the saved date is whatever the pickers last set.
            finalDate = date;

            // A new date changes which readings come before and after it, so the label and the
            // previous and next values are refreshed on every change.
            datePicker.init(date.getYear(), date.getMonth(), date.getDay(), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    finalDate.setNewDate(dayOfMonth, monthOfYear, year);
                    dateRead.setText(finalDate.getMedShort());
                    getPrevNext(finalDate.getMillis());
                }
            });

            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(date.getHour());
            timePicker.setCurrentMinute(date.getMinute());

            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // The seconds are reset to 0 whenever the time is changed.
                    finalDate.setNewTime(hourOfDay, minute, 0);
                    dateRead.setText(finalDate.getMedShort());
                    getPrevNext(finalDate.getMillis());
                }
            });

            final ScrollView scrollView = view.findViewById(R.id.scrollView);
            // A nonzero entry is rejected if it is below a positive previous reading or above an
            // existing next one. For example, with previous 100 and next 200, an entry of 150
            // passes, while 90 and 250 both fail.
            saveBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean error = false;
                    for (int i = 0; i < readings.length; i++) {

                        if (readings[i] != 0 &&
                                ((lastReadings[i] > 0
                                        && readings[i] < lastReadings[i]) ||
                                        (nextReadings[i] >= 0
                                                && readings[i] > nextReadings[i]))) {

                            error = true;
                            if (lastReadings[i] <= 0 && nextReadings[i] < 0) {
                                errorMes.setText(R.string.read_add_error);
                            } else {
                                errorMes.setText(R.string.read_add_error1);
                            }
                            errorMes.setTextColor(getContext().getResources().getColor(R.color.red));
                            errorMes.setVisibility(View.VISIBLE);
                            // The message sits at the top of the scroll view, so the view is
                            // scrolled back there to make the error visible.
                            scrollView.scrollTo(0, 0);
                            // Stops at the first failing index, so indices after it are not
                            // normalised during this click.
                            break;
                        } else {
                            // An empty or zero entry takes the previous reading when one exists,
                            // so with previous 100 an untouched field is saved as 100; with no
                            // previous reading it stays 0. This changes readings in place.
                            if (readings[i] <= 0) {
                                if (lastReadings[i] > 0) {
                                    readings[i] = lastReadings[i];
                                } else {
                                    readings[i] = 0;
                                }
                            }
                        }
                    }

                    // On success the fragment only calls the listener, with UPDATE and readId when
                    // editing or ADD and the object id when adding.
                    if (!error) {
                        if (readId != 0) {
                            dialogListener.onReadDialogPositiveClick(ReadingDialogFrag.this, readings, finalDate, readId, UPDATE);
                        } else {
                            dialogListener.onReadDialogPositiveClick(ReadingDialogFrag.this, readings, finalDate, id, ADD);
                        }
                    }
                }
            });
        }

    }

    /**
     * Reloads the neighbouring readings for the timestamp millis and updates the previous and next
     * labels for every billed meter.
     */
    private void getPrevNext(long millis) {
        String prev = getString(R.string.prev) + " ";
        String next = getString(R.string.next) + " ";

        // The boolean picks the direction: false fetches the reading before millis, true the one
        // after. readId is passed along with the object id.
        lastReadings = dbManager.selectLastReading(id, readId, TARIFF_COUNT, false, millis);
        nextReadings = dbManager.selectLastReading(id, readId, TARIFF_COUNT, true, millis);

        // A label is shown only when a neighbour exists (not -1) and the meter has a nonzero
        // tariff. For example, lastReadings[GS] = 1234 shows the "prev" string, a space and 1234.
        if (lastReadings[GS] != -1 && myObject.getTariff(GS) != 0) {
            prevs[GS].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[GS]));
            prevs[GS].setVisibility(View.VISIBLE);
        } else {
            prevs[GS].setVisibility(View.GONE);
        }

        if (lastReadings[CW] != -1 && myObject.getTariff(CW) != 0) {
            prevs[CW].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[CW]));
            prevs[CW].setVisibility(View.VISIBLE);
        } else {
            prevs[CW].setVisibility(View.GONE);
        }

        if (lastReadings[HW] != -1 && myObject.getTariff(HW) != 0) {
            prevs[HW].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[HW]));
            prevs[HW].setVisibility(View.VISIBLE);
        } else {
            prevs[HW].setVisibility(View.GONE);
        }

        if (lastReadings[T1] != -1 && myObject.getTariff(T1) != 0) {
            prevs[T1].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[T1]));
            prevs[T1].setVisibility(View.VISIBLE);
        } else {
            prevs[T1].setVisibility(View.GONE);
        }

        if (lastReadings[T2] != -1 && myObject.getTariff(T2) != 0) {
            prevs[T2].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[T2]));
            prevs[T2].setVisibility(View.VISIBLE);
        } else {
            prevs[T2].setVisibility(View.GONE);
        }

        if (lastReadings[T3] != -1 && myObject.getTariff(T3) != 0) {
            prevs[T3].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[T3]));
            prevs[T3].setVisibility(View.VISIBLE);
        } else {
            prevs[T3].setVisibility(View.GONE);
        }

        if (lastReadings[T4] != -1 && myObject.getTariff(T4) != 0) {
            prevs[T4].setText(String.format(Locale.getDefault(), "%s%d", prev, lastReadings[T4]));
            prevs[T4].setVisibility(View.VISIBLE);
        } else {
            prevs[T4].setVisibility(View.GONE);
        }


        // The next-reading values go into the errors labels under the same rules as the previous
        // values.
        if (nextReadings[GS] != -1 && myObject.getTariff(GS) != 0) {
            errors[GS].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[GS]));
            errors[GS].setVisibility(View.VISIBLE);
        } else {
            errors[GS].setVisibility(View.GONE);
        }

        if (nextReadings[CW] != -1 && myObject.getTariff(CW) != 0) {
            errors[CW].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[CW]));
            errors[CW].setVisibility(View.VISIBLE);
        } else {
            errors[CW].setVisibility(View.GONE);
        }

        if (nextReadings[HW] != -1 && myObject.getTariff(HW) != 0) {
            errors[HW].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[HW]));
            errors[HW].setVisibility(View.VISIBLE);
        } else {
            errors[HW].setVisibility(View.GONE);
        }

        if (nextReadings[T1] != -1 && myObject.getTariff(T1) != 0) {
            errors[T1].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[T1]));
            errors[T1].setVisibility(View.VISIBLE);
        } else {
            errors[T1].setVisibility(View.GONE);
        }

        if (nextReadings[T2] != -1 && myObject.getTariff(T2) != 0) {
            errors[T2].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[T2]));
            errors[T2].setVisibility(View.VISIBLE);
        } else {
            errors[T2].setVisibility(View.GONE);
        }

        if (nextReadings[T3] != -1 && myObject.getTariff(T3) != 0) {
            errors[T3].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[T3]));
            errors[T3].setVisibility(View.VISIBLE);
        } else {
            errors[T3].setVisibility(View.GONE);
        }

        if (nextReadings[T4] != -1 && myObject.getTariff(T4) != 0) {
            errors[T4].setText(String.format(Locale.getDefault(), "%s%d", next, nextReadings[T4]));
            errors[T4].setVisibility(View.VISIBLE);
        } else {
            errors[T4].setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Makes a watcher that keeps readings[i] in step with the text of field i on every edit.
     */
    private TextWatcher getReadingsListener(final int i) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 0) {
                    long newVal = 0;
                    // Surrounding spaces are trimmed, so " 42 " stores 42. Empty text or text that
                    // fails to parse stores 0, which the save handler then treats as an untouched
                    // field.
                    String trim = s.toString().trim();
                    if (!trim.isEmpty()) {
                        try {
                            newVal = Long.valueOf(trim);
                        } catch (Exception e) {
                            //nop
                        }
                    }
                    readings[i] = newVal;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Every dismissal, however it happens, is reported to the listener.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        dialogListener.onReadDialogDismiss();
    }


    /**
     * Callbacks the host must implement; the dialog reports every user action through them and
     * does not write readings to the database itself.
     */
    public interface ReadingDialogListener {
        void onReadDialogPositiveClick(DialogFragment dialog, long[] readings, MyDate date, long id, int status);

        void onReadDialogNegativeClick(DialogFragment dialog);

        void onReadDialogNeedTariffClick(DialogFragment dialog, long id);

        void onReadDialogDismiss();
    }

}
