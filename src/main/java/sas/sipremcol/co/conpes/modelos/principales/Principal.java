/*
 * Keeps one report row's columns as fields set one at a time, with no constructor, checks or
 * defaults beyond Java's. Text columns stay null and int columns stay 0 until their setters run.
 * Only the technician code, execution date, action type, reading and censo can be read back
 * through this class.
 */
package sas.sipremcol.co.conpes.modelos.principales;

/**
 * Fila de la tabla principal (acta de la orden).
 */
public class Principal {

    /**
     * Row id as an int; 0 when never set, the same as an explicit zero.
     */
    private int id;
    private String ca_acta;
    private String ca_nic;
    private String ca_orden;
    /**
     * Technician and supervisor codes are ints, unlike the engineer code below, which is text.
     */
    private int ca_cod_tec;
    private int ca_codsup;
    private String ca_lineaac;
    private String ca_usugraba;
    private String ca_usumodifica;
    /**
     * Dates and the legalization hour are stored as text exactly as passed; nothing here parses or
     * orders them.
     */
    private String ca_f_codifica;
    private String ca_f_ejecucion;
    private String ca_f_legalizacion;
    private String ca_codingeniero;
    private String ca_hora_legaliza;
    private String ca_f_modif;
    private String ca_f_resolucion;
    private String ca_tipoacc;
    private String ca_campa;
    private String ca_placa;
    private String ca_cambiouso;
    /**
     * Both are ints, so an unset value reads as 0.
     */
    private int ca_envioacta;
    private int ca_codirregularidad;
    private String ca_observacion;
    /**
     * The reading is an int, so any value must fit in int's range; there is no digit or sign
     * check.
     */
    private int lectura;
    private String censo;
    /**
     * Meter number, type and brand are text with setters only.
     */
    private String med_num;
    private String med_tipo;
    private String med_marca;

    public void setId(int id) {
        this.id = id;
    }

    public void setCa_acta(String ca_acta) {
        this.ca_acta = ca_acta;
    }

    public void setCa_nic(String ca_nic) {
        this.ca_nic = ca_nic;
    }

    public void setCa_orden(String ca_orden) {
        this.ca_orden = ca_orden;
    }

    public void setCa_cod_tec(int ca_cod_tec) {
        this.ca_cod_tec = ca_cod_tec;
    }

    /**
     * Returns 0 when setCa_cod_tec was never called.
     */
    public int getCa_cod_tec() {
        return ca_cod_tec;
    }

    public void setCa_codsup(int ca_codsup) {
        this.ca_codsup = ca_codsup;
    }

    public void setCa_lineaac(String ca_lineaac) {
        this.ca_lineaac = ca_lineaac;
    }

    public void setCa_usugraba(String ca_usugraba) {
        this.ca_usugraba = ca_usugraba;
    }

    public void setCa_usumodifica(String ca_usumodifica) {
        this.ca_usumodifica = ca_usumodifica;
    }

    public void setCa_f_codifica(String ca_f_codifica) {
        this.ca_f_codifica = ca_f_codifica;
    }

    public void setCa_f_ejecucion(String ca_f_ejecucion) {
        this.ca_f_ejecucion = ca_f_ejecucion;
    }

    /**
     * Returns the date text unchanged, or null if it was never set.
     */
    public String getCa_f_ejecucion() {
        return ca_f_ejecucion;
    }

    public void setCa_f_legalizacion(String ca_f_legalizacion) {
        this.ca_f_legalizacion = ca_f_legalizacion;
    }

    public void setCa_codingeniero(String ca_codingeniero) {
        this.ca_codingeniero = ca_codingeniero;
    }

    public void setCa_hora_legaliza(String ca_hora_legaliza) {
        this.ca_hora_legaliza = ca_hora_legaliza;
    }

    public void setCa_f_modif(String ca_f_modif) {
        this.ca_f_modif = ca_f_modif;
    }

    public void setCa_f_resolucion(String ca_f_resolucion) {
        this.ca_f_resolucion = ca_f_resolucion;
    }

    public void setCa_tipoacc(String ca_tipoacc) {
        this.ca_tipoacc = ca_tipoacc;
    }

    /**
     * Returns the action type as stored, or null if it was never set.
     */
    public String getCa_tipoacc() {
        return ca_tipoacc;
    }

    public void setCa_campa(String ca_campa) {
        this.ca_campa = ca_campa;
    }

    public void setCa_placa(String ca_placa) {
        this.ca_placa = ca_placa;
    }

    public void setCa_cambiouso(String ca_cambiouso) {
        this.ca_cambiouso = ca_cambiouso;
    }

    public void setCa_envioacta(int ca_envioacta) {
        this.ca_envioacta = ca_envioacta;
    }

    public void setCa_codirregularidad(int ca_codirregularidad) {
        this.ca_codirregularidad = ca_codirregularidad;
    }

    public void setCa_observacion(String ca_observacion) {
        this.ca_observacion = ca_observacion;
    }

    public void setLectura(int lectura) {
        this.lectura = lectura;
    }

    /**
     * Returns 0 when no reading was set.
     */
    public int getLectura() {
        return lectura;
    }

    public void setCenso(String censo) {
        this.censo = censo;
    }

    /**
     * Returns null when setCenso was never called.
     */
    public String getCenso() {
        return censo;
    }

    public void setMed_num(String med_num) {
        this.med_num = med_num;
    }

    public void setMed_tipo(String med_tipo) {
        this.med_tipo = med_tipo;
    }

    public void setMed_marca(String med_marca) {
        this.med_marca = med_marca;
    }
}
