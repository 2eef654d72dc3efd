/*
 * Shows one row per ConpesManoObra in a RecyclerView, with only its descripcion visible, and
 * passes a long-pressed row's item to the LongClickListener given at construction. The adapter
 * reads straight from the list it holds, so later changes to that list appear only after a notify
 * call such as the one in the list setter.
 */
package sas.sipremcol.co.conpes.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.models.conpes.ConpesManoObra;

/**
 * The workforces of an order, one row each. A long click hands the workforce to the listener.
 */
public class WorkforcesAdapter extends RecyclerView.Adapter<WorkforcesAdapter.ViewHolder> {

    private ArrayList<ConpesManoObra> conpesManoObraArrayList;
    private final LongClickListener listener;

    public WorkforcesAdapter(ArrayList<ConpesManoObra> conpesManoObraArrayList, LongClickListener listener) {
        this.conpesManoObraArrayList = conpesManoObraArrayList;
        this.listener = listener;
    }

    /**
     * Keeps the passed list itself and redraws every row with notifyDataSetChanged, since no
     * per-item change is known.
     */
    public void setConpesManoObraArrayList(ArrayList<ConpesManoObra> conpesManoObraArrayList) {
        this.conpesManoObraArrayList = conpesManoObraArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_with_desc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(conpesManoObraArrayList.get(position).getDescripcion());
    }

    @Override
    public int getItemCount() {
        return conpesManoObraArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textview_title);
            // The shared layout has a description line; hiding it with GONE leaves no blank space
            // under the title.
            itemView.findViewById(R.id.textview_description).setVisibility(View.GONE);
            // Registered once per holder; the position is read at click time, so a recycled holder
            // reports the item it shows now. Returning true consumes the press.
            itemView.setOnLongClickListener(v -> {
                listener.onLongClick(conpesManoObraArrayList.get(getAdapterPosition()));
                return true;
            });
        }
    }

    public interface LongClickListener {
        void onLongClick(ConpesManoObra conpesManoObra);
    }
}
