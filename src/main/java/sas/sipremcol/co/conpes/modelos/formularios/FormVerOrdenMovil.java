/*
 * Plain holder of an order's fields: each setter stores its value unchanged, null included, and
 * only some fields have a getter to read it back. Nothing here is computed or checked.
 */
package sas.sipremcol.co.conpes.modelos.formularios;

/**
 * Datos de una orden para los formularios (AppDbManager.getVerOrdenMovil y datosOrden).
 */
public class FormVerOrdenMovil {

    private String norden;
    private String acta;
    private String nic;
    private String tipoOs;
    /**
     * Primitive, so it reads 0 until setEstado is called, unlike the String fields, which start as
     * null.
     */
    private int estado;
    private String numLote;
    /**
     * Uppercase fields keep the spelling of database columns; F_GEN matches a column of
     * open_ordenes.
     */
    private String F_GEN;
    private String cliente;
    private String municipio;
    private String direccion;
    private String dir_ref;
    private String comentario;
    private String telefono;
    /**
     * NIS_RAD, F_ESTM_REST and COD_EMP_ASIG share their names with open_ordenes columns.
     */
    private String NIS_RAD;
    private String F_ESTM_REST;
    private String COD_EMP_ASIG;
    /**
     * LOCALIDAD and POT share their names with open_datosum columns.
     */
    private String LOCALIDAD;
    private String POT;
    private String cant_fact;
    /**
     * Primitive double, 0.0 until setDeuda runs, so an unset debt and a zero debt look the same.
     */
    private double deuda;
    private String medidor;
    /**
     * NUM_APA, CO_MARCA, TIP_CSMO, LECT and F_LECT share their names with open_apaconen columns,
     * all of them TEXT there.
     */
    private String NUM_APA;
    private String CO_MARCA;
    private String TIP_CSMO;
    private String LECT;
    private String F_LECT;
    private String marca;
    private String descripcion;
    private String tarifa;
    /**
     * TIP_APA and TIP_FASE share their names with open_aparatos columns.
     */
    private String TIP_APA;
    private String TIP_FASE;

    public void setNorden(String norden) {
        this.norden = norden;
    }

    public String getNorden() {
        return norden;
    }

    public void setActa(String acta) {
        this.acta = acta;
    }

    public String getActa() {
        return acta;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getNic() {
        return nic;
    }

    public void setTipoOs(String tipoOs) {
        this.tipoOs = tipoOs;
    }

    public String getTipoOs() {
        return tipoOs;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getEstado() {
        return estado;
    }

    public void setNumLote(String numLote) {
        this.numLote = numLote;
    }

    public String getNumLote() {
        return numLote;
    }

    public void setF_GEN(String F_GEN) {
        this.F_GEN = F_GEN;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCliente() {
        return cliente;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setDir_ref(String dir_ref) {
        this.dir_ref = dir_ref;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setNIS_RAD(String NIS_RAD) {
        this.NIS_RAD = NIS_RAD;
    }

    public String getNIS_RAD() {
        return NIS_RAD;
    }

    public void setF_ESTM_REST(String F_ESTM_REST) {
        this.F_ESTM_REST = F_ESTM_REST;
    }

    public String getF_ESTM_REST() {
        return F_ESTM_REST;
    }

    public void setCOD_EMP_ASIG(String COD_EMP_ASIG) {
        this.COD_EMP_ASIG = COD_EMP_ASIG;
    }

    public String getCOD_EMP_ASIG() {
        return COD_EMP_ASIG;
    }

    public void setLOCALIDAD(String LOCALIDAD) {
        this.LOCALIDAD = LOCALIDAD;
    }

    public void setPOT(String POT) {
        this.POT = POT;
    }

    public void setCant_fact(String cant_fact) {
        this.cant_fact = cant_fact;
    }

    public void setDeuda(double deuda) {
        this.deuda = deuda;
    }

    public void setMedidor(String medidor) {
        this.medidor = medidor;
    }

    public String getMedidor() {
        return medidor;
    }

    public String getNUM_APA() {
        return NUM_APA;
    }

    public void setCO_MARCA(String CO_MARCA) {
        this.CO_MARCA = CO_MARCA;
    }

    public String getCO_MARCA() {
        return CO_MARCA;
    }

    public void setTIP_CSMO(String TIP_CSMO) {
        this.TIP_CSMO = TIP_CSMO;
    }

    public void setLECT(String LECT) {
        this.LECT = LECT;
    }

    public void setF_LECT(String F_LECT) {
        this.F_LECT = F_LECT;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getMarca() {
        return marca;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public void setTIP_APA(String TIP_APA) {
        this.TIP_APA = TIP_APA;
    }

    public void setTIP_FASE(String TIP_FASE) {
        this.TIP_FASE = TIP_FASE;
    }
}
