/*
 * Shows the About dialog, built from the dialog_info layout. Its four text views open the store
 * page, the website, the privacy policy or an email chooser, and its OK button reports back to the
 * host activity. onAttach must run before onCreateDialog because it stores the context and the
 * listener that the builder and click handlers use. The host is notified from the OK button with
 * this fragment, and from onDismiss with null.
 */
package art.rinagu.meterbill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AboutDialogFrag extends DialogFragment {
    
    /**
     * Saved in onAttach and used for the builder and for resource lookups inside the click
     * handlers.
     */
    private Context context;

    /**
     * The host activity must implement this interface, and its argument can be this fragment or
     * null.
     */
    public interface AboutDialogListener {
        void onAboutDialogNegativeClick(DialogFragment dialog);
    }

    AboutDialogListener dialogListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The cast fails when the host does not implement the interface, and the rethrown
            // exception names the host, so the cause shows at attach time.
            dialogListener = (AboutDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement AboutDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.about));
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_info, null);
        builder.setView(view);
        TextView googleplay = view.findViewById(R.id.googleplay);
        TextView website = view.findViewById(R.id.website);
        TextView privacyPolicy = view.findViewById(R.id.privacyPolicy);
        TextView email = view.findViewById(R.id.email);
        // All three link views share one listener factory, and each listener captures its URL
        // string when the dialog is built.
        googleplay.setOnClickListener(getListenerLinks(context.getResources()
                .getString(R.string.googleplay_link)));
        website.setOnClickListener(getListenerLinks(context.getResources()
                .getString(R.string.website_link)));
        privacyPolicy.setOnClickListener(getListenerLinks(context.getResources()
                .getString(R.string.meterbill_privacy_policy_html)));
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address goes into both the mailto URI and EXTRA_EMAIL, so mail apps that
                // read either one get a recipient.
                final String to = context.getResources().getString(R.string.info_rinagu_art);
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", to, null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        builder.setNegativeButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Send the negative button event back to the host activity.
                // This method must be implemented by a host activity
                dialogListener.onAboutDialogNegativeClick(AboutDialogFrag.this);
            }
        });
        return builder.create();
    }

    /**
     * Opens the given string as a URI with ACTION_VIEW; if no app can handle it, startActivity
     * throws ActivityNotFoundException.
     */
    private View.OnClickListener getListenerLinks(final String link) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including back press or an outside tap; the null argument sets
        // this call apart from the OK-button call.
        super.onDismiss(dialog);
        //Make sure the cancel callback on any Activity that calls
        //this method is called.
        dialogListener.onAboutDialogNegativeClick(null);
    }
}
