/*
 * Displays one row per record of a database cursor in a RecyclerView, showing each record's title
 * and address and passing button taps to a HomeAdapterListener. onCreateViewHolder inflates the
 * row layout, and the ViewHolder caches that row's widgets. onBindViewHolder then moves the shared
 * cursor to the row, reads the TITLE, ADDRESS, ELECTRICITY, WATER and GAS columns, and wires the
 * click handlers. Each handler seeks the cursor back to its row before reading, because every bind
 * repositions the one cursor. changeCursor swaps in new data and redraws all rows.
 */
package art.rinagu.meterbill;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to fetch the placeholder strings for an empty title or
     * address.
     */
    final Context context;
    /**
     * Shared by all rows, so its position is whichever row was last bound or clicked, and every
     * reader must call moveToPosition first.
     */
    private Cursor cursor;

    /**
     * Stays null until setListener is called; every click handler checks for null and then does
     * nothing.
     */
    HomeAdapterListener adapterListener;
    ViewHolder holder;

    /**
     * The parameter type is MainActivity, so that activity must implement HomeAdapterListener for
     * this assignment to compile.
     */
    public void setListener(MainActivity adapterListener) {
        this.adapterListener = adapterListener;
    }

    public HomeAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the cursor, so the cursor must be non-null from
        // construction on.
        return cursor.getCount();
    }

    public void changeCursor(Cursor cursor) {
        // A null cursor is ignored, and the current rows stay on screen. notifyDataSetChanged
        // rebinds every row because no per-item changes are computed.
        if (cursor != null) {
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        // If the position is past the cursor's rows, the holder keeps whatever it showed before.
        if (!cursor.moveToPosition(pos)) {
            return;
        }

        this.holder = holder;
        String title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("ADDRESS"));
        int electricity = cursor.getInt(cursor.getColumnIndexOrThrow("ELECTRICITY"));
        int water = cursor.getInt(cursor.getColumnIndexOrThrow("WATER"));
        int gas = cursor.getInt(cursor.getColumnIndexOrThrow("GAS"));

        // show becomes 1 when any of the three columns equals 1. For example, ELECTRICITY 0, WATER
        // 1 and GAS 0 give 1, which shows the bill, graph and readings buttons. All zeros hide
        // them with GONE, so they take no space.
        int show = 0;
        if (electricity == 1 || water == 1 || gas == 1) {
            show = 1;
            holder.butBill.setVisibility(View.VISIBLE);
            holder.showGraph.setVisibility(View.VISIBLE);
            holder.butRead.setVisibility(View.VISIBLE);
        } else {
            holder.butBill.setVisibility(View.GONE);
            holder.showGraph.setVisibility(View.GONE);
            holder.butRead.setVisibility(View.GONE);
        }

        // Both null and empty fall back to the untitled string.
        if (title == null || title.isEmpty())
            holder.objTitle.setText(context.getString(R.string.untitled));
        else
            holder.objTitle.setText(title);

        if (address == null || address.isEmpty())
            holder.objAddr.setText(context.getString(R.string.not_specified));
        else
            holder.objAddr.setText(address);

        // Copied into a final local so the click handlers below can capture it.
        final int showFlag = show;

        // pos is captured at bind time, and the handler seeks back to it because the cursor may
        // have moved while other rows were bound. Column 0 is read as a long and columns 1 and 2
        // as strings, in the order of the listener's id, title and address parameters.
        holder.button.setOnClickListener(view -> {
            cursor.moveToPosition(pos);
            if (adapterListener != null) {
                adapterListener.onMenuButtonClick(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        showFlag);
            }
        });

        holder.editTariffs.setOnClickListener(view -> {
            cursor.moveToPosition(pos);
            if (adapterListener != null){
                adapterListener.onTarifButtonClick(
                        cursor.getLong(0),
                        cursor.getString(1));
            }
        });

        holder.butRead.setOnClickListener(view -> {
            cursor.moveToPosition(pos);
            if (adapterListener != null){
                adapterListener.onReadButtonClick(
                        cursor.getLong(0),
                        cursor.getString(1));
            }
        });

        holder.butBill.setOnClickListener(view -> {
            cursor.moveToPosition(pos);
            if (adapterListener != null){
                adapterListener.onBillButtonClick(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2));
            }
        });

        // A tap on the whole row opens billing when the row's buttons are shown (showFlag 1), and
        // tariff editing otherwise.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cursor.moveToPosition(pos);
                if (adapterListener != null){
                    if (showFlag ==1)
                        adapterListener.onBillButtonClick(
                                cursor.getLong(0),
                                cursor.getString(1),
                                cursor.getString(2));
                    else {
                        adapterListener.onTarifButtonClick(
                                cursor.getLong(0),
                                cursor.getString(1));
                    }

                }
            }
        });
        holder.showGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cursor.moveToPosition(pos);
                if (adapterListener != null){
                    adapterListener.onGraphButtonClick(
                            cursor.getLong(0),
                            cursor.getString(1));
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's parameters apply.
        View view = inflater.inflate(R.layout.row_home_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row widget once at creation, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView objTitle;
        final TextView objAddr;
        final ImageButton button;
        final ImageButton editTariffs;
        final ImageButton butRead;
        final ImageButton butBill;
        final ImageButton showGraph;
        public View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            objTitle = itemView.findViewById(R.id.objTitle);
            objAddr = itemView.findViewById(R.id.objAddr);
            button = itemView.findViewById(R.id.button);
            editTariffs = itemView.findViewById(R.id.editTariffs);
            butRead = itemView.findViewById(R.id.postReadings);
            butBill = itemView.findViewById(R.id.formBill);
            showGraph = itemView.findViewById(R.id.showGraph);

            view = itemView;
        }
    }

    /**
     * Implemented by the host to react to row taps. The show argument of onMenuButtonClick is the
     * 1 or 0 computed in onBindViewHolder.
     */
    public interface HomeAdapterListener {
        void onMenuButtonClick(long id, String title, String address, int show);
        void onReadButtonClick(long id, String title);
        void onBillButtonClick(long id, String title, String address);
        void onTarifButtonClick(long id, String title);
        void onGraphButtonClick(long id, String title);
    }
}
