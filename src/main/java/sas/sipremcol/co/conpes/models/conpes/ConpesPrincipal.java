/*
 * Holds the fields of one CONPES order, which are filled through setters. Only numOrden has a
 * getter; the other fields can be set but cannot be read back through this class. Both
 * constructors leave every field null, and the Context constructor keeps nothing from its
 * argument.
 */
package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;

/**
 * Orden CONPES (tabla conpes_principal).
 */
public class ConpesPrincipal {

    private String numOrden;
    private String acta;
    private String ct;
    private String mt;
    private String usuario;
    /**
     * The dates are kept as plain strings, so no date format is checked when they are set.
     */
    private String fechaInicio;
    private String fechaFin;
    private String departamento;
    private String ciudad;
    private String barrio;
    private String direccionReferencia;
    /**
     * The coordinates are strings as well; setting them involves no parsing and no range check.
     */
    private String latitud;
    private String longitud;

    public ConpesPrincipal() {
    }

    public ConpesPrincipal(Context context) {
    }

    /**
     * This is the key the sending service uses to move an order to state 6 once the server accepts
     * the package.
     */
    public String getNumOrden() {
        return numOrden;
    }

    public void setNumOrden(String numOrden) {
        this.numOrden = numOrden;
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setDepartamento(String departamento) {
        this.departamento = departamento;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setBarrio(String barrio) {
        this.barrio = barrio;
    }

    public void setDireccionReferencia(String direccionReferencia) {
        this.direccionReferencia = direccionReferencia;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }
}
