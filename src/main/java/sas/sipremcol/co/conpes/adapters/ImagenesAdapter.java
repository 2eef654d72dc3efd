package sas.sipremcol.co.conpes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;

/**
 * Filas de imagenes: miniatura, nombre y estado. Un toque en la miniatura avisa clickImg; una imagen
 * cuyo archivo ya no existe (ruta_nula o borrada) muestra el boton para agregar otra (clickAddImgBorrada).
 */
public class ImagenesAdapter extends RecyclerView.Adapter<ImagenesAdapter.ImagenViewHolder> {

    // Unica fila que existe: miniatura a la izquierda y datos a la derecha.
    public static final int TIPO_HORIZONTAL = 1;

    private Context context;
    private ArrayList<Imagen> imagenes;
    private ImagenesListener listener;

    public interface ImagenesListener {
        void clickImg(Imagen imagen, int position);

        void clickAddImgBorrada(Imagen imagen, int position);
    }

    public ImagenesAdapter(Context context, ArrayList<Imagen> imagenes, int tipo) {
        this.context = context;
        this.imagenes = imagenes;
    }

    public void setListener(ImagenesListener listener) {
        this.listener = listener;
    }

    public void setImagenes(ArrayList<Imagen> imagenes) {
        this.imagenes = imagenes;
        notifyDataSetChanged();
    }

    /**
     * Refresca la fila de esa misma imagen (el objeto que se entrego en el click).
     * @return false si la imagen no esta en la lista
     */
    public boolean actualizarImagen(Imagen imagen) {
        int posicion = imagenes.indexOf(imagen);
        if (posicion < 0) return false;
        notifyItemChanged(posicion);
        return true;
    }

    @NonNull
    @Override
    public ImagenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_imagen, parent, false);
        return new ImagenViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImagenViewHolder holder, int position) {
        Imagen imagen = imagenes.get(position);
        boolean borrada = imagen.getEstado().equals("ruta_nula") || imagen.getEstado().equals("borrada");
        holder.txtNombre.setText(imagen.getNombre());
        holder.txtEstado.setText(borrada ? "Imagen borrada, agregue otra" : "Pendiente por enviar");
        holder.btnAgregar.setVisibility(borrada ? View.VISIBLE : View.GONE);
        Glide.with(context).load(imagen.getRuta()).into(holder.imgImagen);

        holder.imgImagen.setOnClickListener(v -> listener.clickImg(imagen, holder.getAdapterPosition()));
        holder.btnAgregar.setOnClickListener(v -> listener.clickAddImgBorrada(imagen, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return imagenes.size();
    }

    static class ImagenViewHolder extends RecyclerView.ViewHolder {
        ImageView imgImagen;
        TextView txtNombre;
        TextView txtEstado;
        Button btnAgregar;

        ImagenViewHolder(@NonNull View itemView) {
            super(itemView);
            imgImagen = itemView.findViewById(R.id.imageview_imagen);
            txtNombre = itemView.findViewById(R.id.textview_nombre_imagen);
            txtEstado = itemView.findViewById(R.id.textview_estado_imagen);
            btnAgregar = itemView.findViewById(R.id.button_agregar_imagen);
        }
    }
}
