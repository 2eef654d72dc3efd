package sas.sipremcol.co.conpes.models.forRecyclerview;

import sas.sipremcol.co.conpes.models.android.Articulos;

/**
 * A material row of an order: the article, its quantity and its state ("Instalado" or retired).
 */
public class ArticleForAdapter {

    private Articulos articulo;
    private int quantity;
    private String state;

    public Articulos getArticulo() {
        return articulo;
    }

    public void setArticulo(Articulos articulo) {
        this.articulo = articulo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
