/*
 * Binds a list of ArticleForAdapter to title and description rows. Each description joins the UCC
 * code, the quantity and the state. setArticlesForAdapters replaces the whole list. The long-click
 * handler is attached only when mode is 1, at holder creation, and reads the current list at the
 * row's adapter position.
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
import sas.sipremcol.co.conpes.models.forRecyclerview.ArticleForAdapter;

/**
 * The materials of an order with quantity and state. In mode 1 a long click on a row hands it to
 * the listener (to remove it); any other mode only shows the list.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> {

    /**
     * Not final because setArticlesForAdapters swaps in a new list; it must never be null, since
     * getItemCount reads its size.
     */
    private ArrayList<ArticleForAdapter> articlesForAdapters;
    private final AdapterListener listener;
    private final int mode;

    public ArticlesAdapter(ArrayList<ArticleForAdapter> articlesForAdapters, AdapterListener listener, int mode) {
        this.articlesForAdapters = articlesForAdapters;
        this.listener = listener;
        this.mode = mode;
    }

    public void setArticlesForAdapters(ArrayList<ArticleForAdapter> articlesForAdapters) {
        this.articlesForAdapters = articlesForAdapters;
        // Rebinds every row, as the new list may differ in any position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_with_desc, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArticleForAdapter item = articlesForAdapters.get(position);
        holder.title.setText(item.getArticulo().getDescripcion());
        // For example, code "123", quantity 2 and state "Nuevo" show as "123 · Cantidad: 2 ·
        // Nuevo".
        holder.description.setText(item.getArticulo().getCodigoUcc() + " · Cantidad: " + item.getQuantity() + " · " + item.getState());
    }

    @Override
    public int getItemCount() {
        return articlesForAdapters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textview_title);
            description = itemView.findViewById(R.id.textview_description);
            // mode is fixed at construction, so each holder either always or never reacts to long
            // clicks.
            if (mode == 1) {
                itemView.setOnLongClickListener(v -> {
                    // The position is read at click time, not bind time, so it follows later moves
                    // of the row.
                    int position = getAdapterPosition();
                    listener.onLongClick(articlesForAdapters.get(position), position);
                    // Returning true consumes the long click, so no ordinary click is fired after
                    // it.
                    return true;
                });
            }
        }
    }

    public interface AdapterListener {
        void onLongClick(ArticleForAdapter articleForAdapter, int position);
    }
}
