/*
 * Shows a dialog of six editable invoice fields, prefilled from the fragment arguments, and hands
 * the edited values back to the host activity. onAttach requires the activity to be an
 * InvoiceDialogListener, and onCreate copies the arguments into values. onCreateDialog inflates
 * the layout and calls initFields to fill and wire it. The save button sends the values, a parsed
 * tax and the reading id to the listener, while cancel, the back control and dismissal each call
 * their own listener method.
 */
package art.rinagu.meterbill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class InvoiceDialogFrag extends DialogFragment {
    private Context context;
    /**
     * Both ids stay 0 when no arguments are supplied.
     */
    private long id = 0;
    private long readId = 0;

    /**
     * The index order is title, address, date, period, for_val, tax, and initFields relies on it
     * matching its EditText array.
     */
    String[] values;
    boolean canClose = false;
    InvoiceDialogListener dialogListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            // The host context must implement InvoiceDialogListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            dialogListener = (InvoiceDialogListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity()
                    .toString() + " must implement InvoiceDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        values = new String[6];

        if (getArguments() != null) {
            id = getArguments().getLong("object_id");
            readId = getArguments().getLong("reading_id");
            // An absent key yields an empty string instead of null.
            values[0] = getArguments().getString("title", "");
            values[1] = getArguments().getString("address", "");
            values[2] = getArguments().getString("date", "");
            values[3] = getArguments().getString("period", "");
            values[4] = getArguments().getString("for_val", "");
            values[5] = getArguments().getString("tax", "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_form_pdf, null);
        builder.setView(view);

        initFields(view);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialogListener.onBillDialogNegativeClick(InvoiceDialogFrag.this);
            }
        });

        // The layout's back control triggers the same callback as the Cancel button.
        view.findViewById(R.id.action_back).setOnClickListener(
                view1 -> dialogListener.onBillDialogNegativeClick(this)
        );

        return builder.create();
    }

    private void initFields(@NonNull View view) {
        TextView dialogTitle = view.findViewById(R.id.titleDialog);
        dialogTitle.setText(getString(R.string.form_pdf_file));

        // Kept in the same order as values, so the loops below copy field i to and from values[i].
        final EditText[] editFields = new EditText[]{
                view.findViewById(R.id.edit_add_title),
                view.findViewById(R.id.edit_add_addr),
                view.findViewById(R.id.edit_date),
                view.findViewById(R.id.edit_period),
                view.findViewById(R.id.edit_for),
                view.findViewById(R.id.edit_tax)
        };

        int i = 0;
        for (EditText edit: editFields) {
            edit.setText(values[i]);
            i++;
        }

        Button saveButton = view.findViewById(R.id.saveBut);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited text overwrites values in place, so the listener receives the
                // fragment's own array.
                for (int in = 0; in < editFields.length; in++) {
                    String val = editFields[in].getText().toString();
                    values[in] = val;
                }

                // Empty or non-integer tax text gives 0. For example, "15" yields 15, while "12.5"
                // or "abc" throws and falls back to 0.
                int tax = 0;
                if (!values[5].isEmpty()) {
                    try {
                        tax = Integer.valueOf(values[5]);
                    } catch (Exception ex) {
                        tax = 0;
                    }
                }

                // The dialog is not dismissed here; closing it is left to the listener, which
                // receives this fragment.
                dialogListener.onBillDialogPositiveClick(InvoiceDialogFrag.this, values, tax, readId);
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Notifies the listener on every dismissal, whichever control closed the dialog.
        dialogListener.onBillDialogDismiss();
    }

    public interface InvoiceDialogListener {
        void onBillDialogPositiveClick(DialogFragment dialog, String[] values, int tax, long readingId);
        void onBillDialogNegativeClick(DialogFragment dialog);
        void onBillDialogDismiss();
    }
}
