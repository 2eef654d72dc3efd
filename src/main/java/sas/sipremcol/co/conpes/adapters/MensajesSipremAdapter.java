/*
 * Binds ItemMensaje entries to inbox rows and reports taps. The listener comes with the
 * constructor. A tap sends the clicked view and the row's current adapter position, not the
 * message, so the caller resolves the item itself, for instance through getMensajes. setMensaje
 * swaps the whole list and redraws every row.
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
import sas.sipremcol.co.conpes.modelos.recyclerview.ItemMensaje;

/**
 * Filas de la bandeja de mensajes: titulo, subtitulo, fecha y hora. Un toque en la fila avisa al listener con su posicion.
 */
public class MensajesSipremAdapter extends RecyclerView.Adapter<MensajesSipremAdapter.MensajeViewHolder> {

    /**
     * Used to inflate each row.
     */
    private Context context;
    private ArrayList<ItemMensaje> mensajes;
    private ListenerClickMensaje listener;

    public MensajesSipremAdapter(Context context, ArrayList<ItemMensaje> mensajes, ListenerClickMensaje listener) {
        this.context = context;
        this.mensajes = mensajes;
        this.listener = listener;
    }

    /**
     * The adapter keeps the caller's list object itself; later edits to it appear only after a
     * notify call.
     */
    public void setMensaje(ArrayList<ItemMensaje> mensajes) {
        this.mensajes = mensajes;
        notifyDataSetChanged();
    }

    /**
     * Returns the very list used for binding, so a position from clickItem indexes it directly.
     */
    public ArrayList<ItemMensaje> getMensajes() {
        return mensajes;
    }

    @NonNull
    @Override
    public MensajeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params, and RecyclerView
        // attaches the row itself later.
        View v = LayoutInflater.from(context).inflate(R.layout.item_mensaje_siprem, parent, false);
        return new MensajeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MensajeViewHolder holder, int position) {
        ItemMensaje mensaje = mensajes.get(position);
        holder.txtTitulo.setText(mensaje.getTitulo());
        holder.txtSubtitulo.setText(mensaje.getSubtitulo());
        // Date and time are shown exactly as stored in the item, with no formatting here.
        holder.txtFecha.setText(mensaje.getFecha());
        holder.txtHora.setText(mensaje.getHora());
    }

    @Override
    public int getItemCount() {
        return mensajes.size();
    }

    class MensajeViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitulo, txtSubtitulo, txtFecha, txtHora;

        MensajeViewHolder(View itemView) {
            super(itemView);
            txtTitulo = itemView.findViewById(R.id.txt_titulo_mensaje);
            txtSubtitulo = itemView.findViewById(R.id.txt_subtitulo_mensaje);
            txtFecha = itemView.findViewById(R.id.txt_fecha_mensaje);
            txtHora = itemView.findViewById(R.id.txt_hora_mensaje);
            // The position is taken when the row is tapped, so it reflects the current order of
            // the list.
            itemView.setOnClickListener(v -> listener.clickItem(v, getAdapterPosition()));
        }
    }

    public interface ListenerClickMensaje {
        void clickItem(View v, int position);
    }
}
