/*
 * Shows one row per reading from a database cursor and lets the user pick two rows to compare.
 * onBindViewHolder reads the row's date and id at that position and attaches click handlers. A row
 * click updates the shared selection fields, reports the chosen pair or a cleared selection to the
 * registered ReadingAdapterListener, then redraws the list. Edit and delete buttons pass the row's
 * id straight to the listener, and changeCursor closes the old cursor before swapping in a new
 * one.
 */
package art.rinagu.meterbill;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

public class ReadingAdapter extends RecyclerView.Adapter<ReadingAdapter.ViewHolder> {

    final Context context;
    private Cursor cursor;
    ReadingAdapterListener adapterListener;
    private ViewHolder holder;
    /**
     * A value of 0 in any of these four fields marks an empty selection slot.
     */
    private long selectedId = 0L;     //vybrany zaznam
    private long selectedIdPrev = 0L; //zaznam pred vybranym
    private int selectedPos = 0;     //pozice vybraneho zaznamu
    private int selectedPosPrev = 0; //pozice predchudce vybraneho zaznamu

    //konstruktor
    public ReadingAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Clears both selection slots without calling the listener, then redraws so every row loses
     * its highlight.
     */
    public void deselect() {
        selectedId = 0;
        selectedPos = 0;
        selectedIdPrev = 0;
        selectedPosPrev = 0;
        notifyDataSetChanged(); // informuj adapter ze se zmenil ListView
    }

    public void setListener(ReadingActivity listener) {   //vzdy pridat listener
        this.adapterListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { //propoji s layoutem
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mItemView = mInflater.inflate(R.layout.row_reading_list, parent, false);
        ViewHolder holder = new ViewHolder(mItemView);
        holder.view = mItemView;
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) { //bind = ma ukazovat data
        //populate view
        if (!cursor.moveToPosition(pos)) return;

        this.holder = holder;
        final String addDate = cursor.getString(cursor.getColumnIndexOrThrow("ADD_DATE"));
        final long dateMillis = cursor.getLong(cursor.getColumnIndexOrThrow("TARIFFS_ID"));
        final long readId = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); //index zaznamu v db
        // A positive TARIFFS_ID value is passed to MyDate as milliseconds and shown as short month
        // and year; zero or less falls back to the ADD_DATE text.
        if (dateMillis > 0) {
            MyDate date = new MyDate(dateMillis);
            holder.readDate.setText(date.getMedShort()); //zkraceny nazev mesice a rok
        } else { //tarif neni znam
            MyDate date = new MyDate(addDate);
            holder.readDate.setText(date.getFormatedDate());
        }
        holder.readDate.setTextColor(context.getResources().getColor(R.color.dark_text_color));


        // Rows are recycled, so every row not selected must be reset here or it could keep an
        // earlier highlight.
        if ((readId == selectedId) || (readId == selectedIdPrev)) {
            holder.readLayout.setBackgroundColor(context.getResources().getColor(R.color.selected_back));
            holder.readDate.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.readLayout.setBackgroundColor(context.getResources().getColor(R.color.background));
            holder.readDate.setTypeface(Typeface.DEFAULT); //obycejny font
        }


        holder.view.setOnClickListener(new View.OnClickListener() {  //kliku na tabulku
            @Override
            public void onClick(View view) {
                String text;
                // Entered only when the clicked row is not the main selection and a slot is free;
                // clicking the main selection, or any row while both slots are full, goes to the
                // else branch and clears everything.
                if ((selectedId != readId) && ((selectedId == 0) || (selectedIdPrev == 0))) {
                    // Clicking the already chosen second row unselects just that row.
                    if (selectedIdPrev == readId) {
                        selectedIdPrev = 0;
                        selectedPosPrev = 0;
                    } else if (selectedId == 0) {
                        // With a single reading there is nothing to compare, so the first pick is
                        // refused with a message.
                        if (cursor.getCount() == 1) {
                            text = context.getString(R.string.need_add_read);
                            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectedId = readId;
                        selectedPos = pos;
                    } else if (selectedIdPrev == 0) {
                        selectedIdPrev = readId;
                        selectedPosPrev = pos;
                        // Keeps the row with the lower adapter position in selectedId. Example:
                        // selectedId is the row at position 3 and position 1 is clicked; prev
                        // becomes the position-3 row and selectedId the position-1 row.
                        if (pos < selectedPos) { //posledni odecet ma prednost
                            selectedIdPrev = selectedId;
                            selectedPosPrev = selectedPos;
                            selectedId = readId;
                            selectedPos = pos;
                        }
                        // The listener hears of a choice only once both slots are filled, and gets
                        // the date text of the row clicked last.
                        if (adapterListener != null) { //prvni cast tabulky
                            adapterListener.onChooseItem(selectedId, selectedIdPrev, addDate);
                        }
                    }
                } else { //smazat vyber
                    selectedId = 0;
                    selectedPos = 0;
                    selectedIdPrev = 0;
                    selectedPosPrev = 0;
                    if (adapterListener != null) {
                        adapterListener.onCleanTable();
                    }
                }
                // Redraws all rows so the highlight changes apply to every visible row.
                notifyDataSetChanged(); // informuj adapter ze se zmenil ListView
            }
        });

        // These handlers call the listener without a null check, so setListener must have run
        // before edit or delete is pressed.
        holder.butEdit.setOnClickListener(view -> {
            adapterListener.onEditItem(readId);
        });

        holder.butDeleteRead.setOnClickListener(v -> {
            adapterListener.onDeleteItem(readId);
        });
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }
    // ViewHolder - connection to link to the graphic interface
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        final TextView readDate;
        final ImageButton butEdit;
        final ImageButton butDeleteRead;
        final RelativeLayout readLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            readDate = itemView.findViewById(R.id.readDate);
            butEdit = itemView.findViewById(R.id.butEdit);
            butDeleteRead = itemView.findViewById(R.id.butDeleteRead);
            readLayout = itemView.findViewById(R.id.readLayout);
        }
    }

    /**
     * setListener accepts a ReadingActivity, so that activity is the implementation used here.
     */
    public interface ReadingAdapterListener {  //pro predani dat do ReadingActivity
        void onDeleteItem(long readId);
        void onEditItem(long readId);
        void onChooseItem(long selectedId, long selectedIdPrev, String addDate);
        void onCleanTable();

    }

    public void closeCursor() {
        cursor.close();
    }

    /**
     * A null cursor is ignored and the old one stays in use; a new one closes the old.
     */
    public void changeCursor(Cursor newCursor) {
        if (newCursor != null) {
            cursor.close();
            cursor = newCursor;
            notifyDataSetChanged(); // informuj adapter ze se zmenil ListView
        }
    }

}
