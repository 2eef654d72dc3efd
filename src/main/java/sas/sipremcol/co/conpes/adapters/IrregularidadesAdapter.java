/*
 * Shows each Irregularidad's text in an item_texto row whose root view is the TextView itself. The
 * listener is set after construction with setListener and is read only when a row is tapped. The
 * tap reports the item and its position from getAdapterPosition at that moment.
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
import sas.sipremcol.co.conpes.modelos.recyclerview.Irregularidad;

/**
 * Una fila de texto por irregularidad; el toque se entrega al listener con la irregularidad y su posicion.
 */
public class IrregularidadesAdapter extends RecyclerView.Adapter<IrregularidadesAdapter.IrregularidadViewHolder> {

    private ArrayList<Irregularidad> irregularidades;
    /**
     * setListener has to run before the first tap, since the click handler calls the listener
     * directly.
     */
    private ListenerClick listener;

    public IrregularidadesAdapter(ArrayList<Irregularidad> irregularidades) {
        this.irregularidades = irregularidades;
    }

    public void setListener(ListenerClick listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public IrregularidadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texto, parent, false);
        return new IrregularidadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull IrregularidadViewHolder holder, int position) {
        holder.txtIrregularidad.setText(irregularidades.get(position).getIrregularidad());
    }

    @Override
    public int getItemCount() {
        return irregularidades.size();
    }

    class IrregularidadViewHolder extends RecyclerView.ViewHolder {

        TextView txtIrregularidad;

        IrregularidadViewHolder(View itemView) {
            super(itemView);
            // The cast requires item_texto's root to be a TextView; any other root type throws
            // ClassCastException when the holder is created.
            txtIrregularidad = (TextView) itemView;
            // The list is indexed at tap time, so the item matches the row even after earlier rows
            // were added or removed.
            itemView.setOnClickListener(v -> listener.clickIrregularidad(irregularidades.get(getAdapterPosition()), getAdapterPosition()));
        }
    }

    public interface ListenerClick {
        void clickIrregularidad(Irregularidad irregularidad, int posicion);
    }
}
