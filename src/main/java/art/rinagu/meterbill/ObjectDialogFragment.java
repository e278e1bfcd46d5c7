/*
 * Builds the add/edit dialog for one metered object: it inflates a custom layout, fills it from
 * the database when a positive object_id argument is given, and keeps a MyObject in step with
 * edits through spinner listeners and text watchers. The host context must implement
 * ObjectDialogListener; onAttach captures it, the Save view hands the assembled object and its id
 * to onDialogPositiveClick, and Cancel or Back call onDialogNegativeClick. Order matters: onCreate
 * sets id and the DBManager before onCreateDialog runs initFields, which reads the stored row only
 * when id is above zero. Tariffs sit in fixed slots, CW, HW, WO, gas, then four El slots, shared
 * by index between the input fields and MyObject.
 */
package art.rinagu.meterbill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class ObjectDialogFragment extends DialogFragment{

    /**
     * Host context saved in onAttach; the AlertDialog builder uses it, and onAttach also casts it
     * to the listener.
     */
    private Context context;

    /**
     * Tariff inputs by slot: 0 CW, 1 HW, 2 WO, 3 gas, 4 to 7 the El tariffs 1 to 4. The array
     * index is also the tariff index in MyObject, and initFields fills eight slots, so
     * countTariffs must be at least 8.
     */
    private final EditText [] textTarifs = new EditText[MyObject.countTariffs];
    private CheckBox checkHW, checkCW, checkWO;
    private TextView layoutHW, layoutCW, layoutWO;

    private EditText editTitle, textAddr;

    private Spinner spinnerElUnit, spinnerWaterUnit, spinnerGasUnit, spinnerCurrency, spinnerEl;

    /**
     * Spinner placeholder meaning no value; a spinner choice of it is stored as an empty string,
     * and Save never stores it as a currency.
     */
    private final String empty = "---";
    /**
     * Free-text fields that Save reads for currency and units, so text typed here wins over
     * whatever the spinner shows.
     */
    private EditText edit_curr, edit_el_unit, edit_water_unit, edit_gas_unit;

    private LinearLayout [] elTariffs;

    /**
     * While selectCurr or a unit flag is false, its spinner listener ignores the next selection
     * event once and then sets the flag true, so the selection made while loading a stored object
     * does not overwrite the stored value; for a new object initFields sets them true up front.
     */
    private boolean  selectCurr, selectGasUnit, selectWaterUnit, selectElUnit, selectMeter;

    private Dialog alert;


    /**
     * Working copy: a fresh object in add mode, replaced by the database row in initFields in edit
     * mode; the listeners and watchers write into it and Save passes it out.
     */
    private MyObject myObject = new MyObject();
    private DBManager dbManager;
    /**
     * Zero means a new object; dbManager is obtained only for a nonzero id, and database reads
     * happen only when id is above zero.
     */
    private long id;

    ObjectDialogListener dialogListener;
    public interface ObjectDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, MyObject obj, long id);
        void onDialogNegativeClick(DialogFragment dialog);
        void onDialogDismiss();
    }

    /**
     * Runs from onCreate, which comes after onAttach, so getContext already returns the host for
     * DBManager.getInstance.
     */
    private void setId(long id) {
        this.id = id;
        if (id != 0)
            dbManager = DBManager.getInstance(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments id stays 0 and the dialog opens in add mode.
        if (getArguments()!=null){
            setId(getArguments().getLong("object_id"));
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;
        // The listener is the host itself; a host that does not implement it fails here at attach
        // time.
        try {
            dialogListener = (ObjectDialogListener) context;
        } catch (ClassCastException e) {
            // Контекст не реализует интерфейс слушателя, поэтому
            // выбрасываем исключение.
            throw new ClassCastException(getActivity().toString()
                    + " must implement ObjectDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The dialog has no built-in buttons; Save, Cancel and Back are views in the inflated
        // layout with their own click handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_object, null);
        builder.setView(v);
        initFields(v);

        // Add the buttons
        Button btnSave = v.findViewById(R.id.saveBut);
        // The Save handler copies the form into myObject and reports it with id, which is 0 for a
        // new object; it does not dismiss the dialog itself.
        btnSave.setOnClickListener(view -> {

            myObject.setAddr(textAddr.getText().toString().trim());
            myObject.setTitle(editTitle.getText().toString().trim());

            String str = edit_curr.getText().toString().trim();
            // A currency equal to "---" in any case is skipped, so myObject keeps the currency it
            // already had.
            if (str != null && !str.equalsIgnoreCase(empty)) myObject.setCurrency(str);

            // Each slot is parsed with stringToFloat, so blank or unparsable text becomes 0, and a
            // water tariff whose checkbox is unchecked is stored as 0 even if its field holds a
            // number.
            for (int i = 0; i < textTarifs.length; i++) {
                float tarif = stringToFloat(textTarifs[i].getText().toString());
                if (i == 0 && (!checkCW.isChecked() || tarif == 0)) tarif = 0;
                if (i == 1 && (!checkHW.isChecked() || tarif == 0)) tarif = 0;
                if (i == 2 && (!checkWO.isChecked() || tarif == 0)) tarif = 0;
                // Slots 0 and 1 were already written earlier in this loop, so WO keeps a value
                // only when CW or HW has a nonzero tariff.
                if (i == 2 && myObject.getTariff(0) == 0 && myObject.getTariff(1) == 0) tarif = 0;
                // The first empty El slot ends the list: with El inputs 5, 0, 3, 0 the loop stores
                // 5 and then zeros slots 5 to 7, dropping the 3. Gas in slot 3 is exempt and may
                // be 0.
                if (i > 3 && tarif == 0) {
                    for (int j = i; j < textTarifs.length; j++){
                        myObject.setTariff(0, j);
                    }
                    break;
                }
                myObject.setTariff(tarif, i);
            }
            myObject.setWaterUnit(edit_water_unit.getText().toString().trim());
            myObject.setElUnit(edit_el_unit.getText().toString().trim());
            myObject.setGasUnit(edit_gas_unit.getText().toString().trim());

            // The spinner position doubles as the number of El tariffs in use, from 0 to 4.
            myObject.setMeterEl(spinnerEl.getSelectedItemPosition());


            if (dialogListener != null) dialogListener.onDialogPositiveClick(ObjectDialogFragment.this, myObject, id);
        });

        Button btnCancel = v.findViewById(R.id.cancelButton);
        // Cancel and the Back arrow do the same thing; unlike Save they call the listener without
        // a null check.
        btnCancel.setOnClickListener(view -> {
            dialogListener.onDialogNegativeClick(ObjectDialogFragment.this);
        });

        ImageView btnBack = v.findViewById(R.id.action_back);
        btnBack.setOnClickListener(view -> {
            dialogListener.onDialogNegativeClick(ObjectDialogFragment.this);
        });


        return builder.create();
    }

    /**
     * Returns 0 for an empty string and for text Float.valueOf rejects, so a bad entry is saved as
     * no tariff; "12." parses to 12.0.
     */
    private Float stringToFloat(String string){
        Float tarif = 0f;
        if (!string.isEmpty()) {
            try {
                tarif = Float.valueOf(string);
            }
            catch (Exception ignored){}
        }
        return tarif;
    }

    private void initFields(View v){
        TextView title = v.findViewById(R.id.titleDialog);
        String titleStrAdd = getString(R.string.add_new_object);
        String titleStrEdit = getString(R.string.edit_object);
        // A positive id means edit mode; zero or negative ids get the add title.
        title.setText(id > 0 ? titleStrEdit : titleStrAdd);

        elTariffs = new LinearLayout[4];
        elTariffs[0] = v.findViewById(R.id.elTarif1);
        elTariffs[1] = v.findViewById(R.id.elTarif2);
        elTariffs[2] = v.findViewById(R.id.elTarif3);
        elTariffs[3] = v.findViewById(R.id.elTarif4);

        editTitle = v.findViewById(R.id.edit_add_title);
        textAddr = v.findViewById(R.id.edit_add_addr);

        spinnerEl = v.findViewById(R.id.spinnerElTarif);

        spinnerElUnit = v.findViewById(R.id.spinnerElUnit);
        spinnerWaterUnit = v.findViewById(R.id.spinnerWaterUnit);
        spinnerGasUnit = v.findViewById(R.id.spinnerGasUnit);
        spinnerCurrency = v.findViewById(R.id.spinnerCurrency);

        checkCW = v.findViewById(R.id.checkCW);
        checkHW = v.findViewById(R.id.checkHW);
        checkWO = v.findViewById(R.id.checkWO);

        layoutCW = v.findViewById(R.id.layoutCW);
        layoutHW = v.findViewById(R.id.layoutHW);
        layoutWO = v.findViewById(R.id.layoutWO);

        LinearLayout cw_layout = v.findViewById(R.id.tarifCW);
        LinearLayout hw_layout = v.findViewById(R.id.tarifHW);
        LinearLayout wo_layout = v.findViewById(R.id.tarifWO);

        // Checking a water box shows its tariff row, unchecking hides it; the label click handlers
        // below toggle the same boxes.
        checkCW.setOnCheckedChangeListener(getListenerCheckBox(cw_layout));
        checkHW.setOnCheckedChangeListener(getListenerCheckBox(hw_layout));
        checkWO.setOnCheckedChangeListener(getListenerCheckBox(wo_layout));

        layoutCW.setOnClickListener(getListenerChecked(cw_layout, checkCW));
        layoutHW.setOnClickListener(getListenerChecked(hw_layout, checkHW));
        layoutWO.setOnClickListener(getListenerChecked(wo_layout, checkWO));

        textTarifs[0] = v.findViewById(R.id.textTarifCW);
        textTarifs[1] = v.findViewById(R.id.textTarifHW);
        textTarifs[2] = v.findViewById(R.id.textTarifWO);
        textTarifs[3] = v.findViewById(R.id.textTarifGas);
        textTarifs[4] = v.findViewById(R.id.textTarifEl1);
        textTarifs[5] = v.findViewById(R.id.textTarifEl2);
        textTarifs[6] = v.findViewById(R.id.textTarifEl3);
        textTarifs[7] = v.findViewById(R.id.textTarifEl4);

        edit_curr = v.findViewById(R.id.edit_curr);
        edit_el_unit = v.findViewById(R.id.edit_el_unit);
        edit_water_unit = v.findViewById(R.id.edit_water_unit);
        edit_gas_unit = v.findViewById(R.id.edit_gas_unit);

        // Each tariff field gets a watcher that limits its format and writes the value straight
        // into myObject at the same slot index.
        for (int i = 0; i < textTarifs.length; i++) {
            EditText editText = textTarifs[i];
            editText.addTextChangedListener(getWatcherForFloat(editText, i));
        }

        if (id <=0){
            selectCurr = true;
            selectGasUnit = true;
            selectWaterUnit = true;
            selectElUnit = true;
        }
        // Registered before the stored currency is selected, so in edit mode the first event,
        // caused by that selection, is swallowed by the selectCurr flag.
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectCurr){
                    String str = parent.getSelectedItem().toString();
                    if (str.equalsIgnoreCase(empty)) str = "";
                    myObject.setCurrency(str);
                    edit_curr.setText(str);
                }else {
                    selectCurr = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (id > 0) {
            // From here the stored row replaces the fresh object, so every later write by
            // listeners and watchers lands on the loaded instance.
            myObject = dbManager.selectObject(id);
            editTitle.setText(myObject.getTitle());
            textAddr.setText(myObject.getAddr());

            // set currency
            if (selectValue(spinnerCurrency, myObject.getCurrency(), false) == -1){
                // The stored currency is not a spinner item, so the spinner shows the placeholder
                // while edit_curr below still shows the stored text.
                selectValue(spinnerCurrency, empty , true);
            }else {
                selectValue(spinnerCurrency, myObject.getCurrency(), true);
            }
            edit_curr.setText(myObject.getCurrency());

            //set Meter El
            int count = 0;
            // Counts leading nonzero El tariffs: stored 4.5, 3.2, 0, 1.0 gives count 2, and the
            // spinner opens at position 2.
            for (int i = 0; i < 4; i++) {
                float t = myObject.getTariff(4+i);
                if (t == 0){
                    break;
                }else count++;
            }
            myObject.setMeterEl(count);
            spinnerEl.setSelection(count);

            // Same pattern for each unit: a value missing from the list shows the placeholder, and
            // the edit field gets the stored text either way.
            if (selectValue(spinnerElUnit, myObject.getElUnit(), false) == -1){
                selectValue(spinnerElUnit, empty, true);
            }else {
                selectValue(spinnerElUnit, myObject.getElUnit(), true);
            }
            edit_el_unit.setText(myObject.getElUnit());

            if ( selectValue(spinnerWaterUnit, myObject.getWaterUnit(), false) == -1){
                selectValue(spinnerWaterUnit, empty , true);
            }else {
                selectValue(spinnerWaterUnit, myObject.getWaterUnit(), true);
            }
            edit_water_unit.setText(myObject.getWaterUnit());

            if ( selectValue(spinnerGasUnit, myObject.getGasUnit(), false) == -1){
                selectValue(spinnerGasUnit,empty, true);
            }else {
                selectValue(spinnerGasUnit, myObject.getGasUnit(), true);
            }
            edit_gas_unit.setText(myObject.getGasUnit());



            // Zero tariffs leave their fields empty rather than showing 0.0.
            for (int i = 0; i < textTarifs.length; i++) {
                float tarif = myObject.getTariff(i);
                if ( tarif !=0){
                    textTarifs[i].setText(String.valueOf(tarif));
                }
            }
            // CW is set both ways; HW and WO are only ever switched on here, which also shows
            // their rows through the checkbox listeners.
            if (myObject.getTariff(0) !=0){
                checkCW.setChecked(true);
            }else checkCW.setChecked(false);
            if (myObject.getTariff(1) !=0) checkHW.setChecked(true);
            if (myObject.getTariff(2) !=0) checkWO.setChecked(true);

        }

        // Hides all four El rows, shows the first position of them, and clears the rest. With
        // position 2 rows 1 and 2 stay visible and fields 6 and 7 are cleared; clearing fires
        // their float watchers, which set those tariffs to 0.
        spinnerEl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                for (int i = 0; i < elTariffs.length; i++) {
                    elTariffs[i].setVisibility(View.GONE);
                }
                for (int i = 0; i < position; i++) {
                    elTariffs[i].setVisibility(View.VISIBLE);
                }
                for (int i = elTariffs.length-1; i >= position; i--) {
                    textTarifs[i+4].setText("");
                }

                myObject.setMeterEl(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView eT1 = v.findViewById(R.id.elTarifUnit1);
        TextView eT2 = v.findViewById(R.id.elTarifUnit2);
        TextView eT3 = v.findViewById(R.id.elTarifUnit3);
        TextView eT4 = v.findViewById(R.id.elTarifUnit4);
        TextView water1 = v.findViewById(R.id.tarifUnitCW);
        TextView water2 = v.findViewById(R.id.tarifUnitHW);
        TextView water3 = v.findViewById(R.id.tarifUnitWO);
        TextView gasTarif = v.findViewById(R.id.gasTarifUnit);

        // An accepted choice updates myObject and edit_el_unit, whose watcher then copies the text
        // to the four El unit labels; a skipped event labels them with the stored unit instead.
        spinnerElUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str;
                if (selectElUnit){
                    str = parent.getSelectedItem().toString();
                    if (str.equalsIgnoreCase(empty)) str = "";
                    myObject.setElUnit(str);
                    edit_el_unit.setText(str);
                }else {
                    str = myObject.getElUnit();
                    selectElUnit = true;
                }
                eT1.setText(str);
                eT2.setText(str);
                eT3.setText(str);
                eT4.setText(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerWaterUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str;
                if (selectWaterUnit){
                    str = parent.getSelectedItem().toString();
                    if (str.equalsIgnoreCase(empty)) str = "";
                    myObject.setWaterUnit(str);
                    edit_water_unit.setText(str);
                }else {
                    selectWaterUnit = true;
                    str = myObject.getWaterUnit();
                }
                water1.setText(str);
                water2.setText(str);
                water3.setText(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerGasUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected text is read first but replaced by the stored gas unit when the
                // event is skipped.
                String str = parent.getSelectedItem().toString();
                if (selectGasUnit){
                    if (str.equalsIgnoreCase(empty)) str = "";
                    myObject.setGasUnit(str);
                    edit_gas_unit.setText(str);
                }else{
                    selectGasUnit = true;
                    str = myObject.getGasUnit();
                }
                gasTarif.setText(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each unit field mirrors its text into the unit labels beside the tariffs, so typed units
        // show at once.
        edit_gas_unit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                gasTarif.setText(newText);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        edit_el_unit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                eT1.setText(newText);
                eT2.setText(newText);
                eT3.setText(newText);
                eT4.setText(newText);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        edit_water_unit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                water1.setText(newText);
                water2.setText(newText);
                water3.setText(newText);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

    }

    /**
     * Keeps a tariff row's visibility in step with its checkbox, whichever way the box changes.
     */
    private CompoundButton.OnCheckedChangeListener getListenerCheckBox(LinearLayout layout){
        return (compoundButton, b) -> {
            if (b) layout.setVisibility(View.VISIBLE);
            else layout.setVisibility(View.GONE);
        };
    }

    /**
     * Lets a tap on the label toggle the box; setChecked also fires the checkbox listener, which
     * sets the same visibility.
     */
    private View.OnClickListener getListenerChecked(LinearLayout layout, CheckBox check){
        return v -> {
            if (!check.isChecked()){
                layout.setVisibility(View.VISIBLE);
                check.setChecked(true);
            }else {
                layout.setVisibility(View.GONE);
                check.setChecked(false);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // disable the positive button for a new or untitled object
        if (id == 0 || myObject.getTitle().isEmpty()) {
            AlertDialog d = (AlertDialog) getDialog();
            if (d != null) {
                Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
                positiveButton.setEnabled(false);
            }
        }

    }

    /**
     * The listener hears every dismissal, after the framework has handled it.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        dialogListener.onDialogDismiss();
    }

    /**
     * Keeps a tariff field to at most four integer digits and two decimals, then stores its value
     * in slot tarifNum of myObject on every change.
     */
    private TextWatcher getWatcherForFloat(EditText editText, int tarifNum) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();

                if (!text.contains(".")) {
                    // Typing a fifth digit with no dot cuts to four and adds a dot: "12345"
                    // becomes "1234."; the re-entered watcher then sees dot index 4, which is not
                    // above 4, and leaves it.
                    if (text.length() > 4) {
                        text = String.format(Locale.getDefault(),"%s.", text.substring(0, 4));
                        editText.setText(text);
                    }
                } else {
                    // The substring starts at the dot and stops before the last character, so its
                    // length equals the digits after the dot: "1.234" gives ".23", length 3, and
                    // the next line trims one character to "1.23".
                    String dec = text.substring(text.indexOf('.'), (text.length() - 1));
                    int dec_len = dec.length();

                    if (dec_len > 2) {
                        text = text.substring(0, (text.length() - (dec_len - 2)));
                        editText.setText(text);
                    }else if (dec_len < 2 && text.indexOf('.') > 4){
                        // With at most one decimal and a fifth integer digit typed before the
                        // dot, the field reverts to the stored tariff. The equality test skips
                        // setText when the text already matches.
                        try {
                            if (!text.equals(String.valueOf(myObject.getTariff(tarifNum)))){
                                text = String.valueOf(myObject.getTariff(tarifNum));
                                editText.setText(text);
                            }
                        }catch (Exception ignored){}
                    }
                }

                // setText above re-enters this watcher, so this line runs for the new text twice.
                myObject.setTariff(stringToFloat(text), tarifNum);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Linear search by equals over the spinner items; returns the first matching index or -1, and
     * -1 for a null value. Only when check is true does it also select the match, so callers can
     * test membership first.
     */
    private int selectValue(Spinner spinner, Object value, boolean check) {
        if (value != null){
            for (int i = 0; i < spinner.getCount(); ++i) {
                if (spinner.getItemAtPosition(i).equals(value)) {
                    if (check) spinner.setSelection(i);
                    return i;
                }
            }
        }
        return -1;
    }
}
