/*
 * Keeps an article's code, reference, description, codigoucc, brand code and brand, all text,
 * fixed at construction with no setters or getters.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

public class Aporte {

    private String codarticulo;
    private String referencia;
    private String descripcion;
    private String codigoucc;
    private String codmarca;
    private String marca;

    /**
     * All six arguments are text and are stored in the order given, so swapping two of them still
     * compiles and goes unnoticed.
     */
    public Aporte(String codarticulo, String referencia, String descripcion, String codigoucc, String codmarca, String marca) {
        this.codarticulo = codarticulo;
        this.referencia = referencia;
        this.descripcion = descripcion;
        this.codigoucc = codigoucc;
        this.codmarca = codmarca;
        this.marca = marca;
    }
}
