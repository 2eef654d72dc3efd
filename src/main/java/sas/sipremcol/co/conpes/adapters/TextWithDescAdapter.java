/*
 * Shows rows built from two parallel string lists, titles and descriptions, matched by index, and
 * reports a tap with both strings. The row count follows titles only. Each setter swaps one list
 * and refreshes all rows, so when both are replaced they must have matching lengths by the time
 * rows are bound.
 */
package sas.sipremcol.co.conpes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.R;

/**
 * Rows of a title with its description (parallel lists). A tap hands both strings of the row to
 * the listener.
 */
public class TextWithDescAdapter extends RecyclerView.Adapter<TextWithDescAdapter.ViewHolder> {

    private ArrayList<String> titles;
    /**
     * Entry i here describes entry i of titles; the list must be at least as long as titles.
     */
    private ArrayList<String> descriptions;
    private final ItemListener listener;
    private final Context context;

    public TextWithDescAdapter(ArrayList<String> titles, ArrayList<String> descriptions, ItemListener listener, Context context) {
        this.titles = titles;
        this.descriptions = descriptions;
        this.listener = listener;
        this.context = context;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public void setDescriptions(ArrayList<String> descriptions) {
        this.descriptions = descriptions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_with_desc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(titles.get(position));
        // Throws IndexOutOfBoundsException when descriptions is shorter than titles.
        holder.description.setText(descriptions.get(position));
    }

    @Override
    public int getItemCount() {
        // Only titles decides the number of rows; extra descriptions are never shown.
        return titles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textview_title);
            description = itemView.findViewById(R.id.textview_description);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // For example, a tap on the third row sends titles.get(2) and descriptions.get(2).
                listener.onClick(titles.get(position), descriptions.get(position));
            });
        }
    }

    public interface ItemListener {
        void onClick(String title, String description);
    }
}
