/*
 * Gathers an order's customer, location, time, meter, seal, load and signer values as fields
 * filled through setters. There are no getters here, so none of these values can be read back
 * through this class. Text fields start null and int fields start at 0.
 */
package sas.sipremcol.co.conpes.modelos.principales;

/**
 * Fila de la tabla principal_2.
 */
public class Principal2 {

    /**
     * Row id; 0 until set.
     */
    private int id;
    private String ca_orden;
    private String cliente;
    private String tarifa;
    private String ciudad;
    private String direccion;
    private String barrio;
    /**
     * Start and end hours as text, with no format or ordering check; the end hour is named
     * hora_fina in both the field and its setter.
     */
    private String hora_inicio;
    private String hora_fina;
    private String obser_irreg;
    /**
     * These three values are ints with no range check; any int passed is stored.
     */
    private int solicita_acesoria;
    private int alarma;
    private int med_digitos;
    /**
     * Meter constants, current and phases are text, kept as passed.
     */
    private String med_kh;
    private String med_kd;
    private String med_corriente;
    private String med_fases;
    /**
     * Named seal values; sello_4 and sello_5 further down are two more, each set separately.
     */
    private String sello_tapa;
    private String sello_bornera;
    private String sello_caja;
    private String sello_custodia;
    private String obser_sellos;
    /**
     * Load and the two es_ values are ints, 0 when unset.
     */
    private int carga_kva;
    private int es_predio;
    private int es_servicio;
    /**
     * Names and id numbers of the user, technician and witness; the technician id is named
     * cc_tenico in both the field and its setter.
     */
    private String usuario;
    private String cc_usuario;
    private String tecnico;
    private String cc_tenico;
    private String testigo;
    private String cc_testigo;
    private String ct;
    private String mt;
    private String sello_4;
    private String sello_5;

    public void setId(int id) {
        this.id = id;
    }

    public void setCa_orden(String ca_orden) {
        this.ca_orden = ca_orden;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setBarrio(String barrio) {
        this.barrio = barrio;
    }

    public void setHora_inicio(String hora_inicio) {
        this.hora_inicio = hora_inicio;
    }

    public void setHora_fina(String hora_fina) {
        this.hora_fina = hora_fina;
    }

    public void setObser_irreg(String obser_irreg) {
        this.obser_irreg = obser_irreg;
    }

    /**
     * Stores the int unchanged; DatosImprimir keeps solicitaAsesoria as text, so copying between
     * them needs a conversion.
     */
    public void setSolicita_acesoria(int solicita_acesoria) {
        this.solicita_acesoria = solicita_acesoria;
    }

    public void setAlarma(int alarma) {
        this.alarma = alarma;
    }

    public void setMed_digitos(int med_digitos) {
        this.med_digitos = med_digitos;
    }

    public void setMed_kh(String med_kh) {
        this.med_kh = med_kh;
    }

    public void setMed_kd(String med_kd) {
        this.med_kd = med_kd;
    }

    public void setMed_corriente(String med_corriente) {
        this.med_corriente = med_corriente;
    }

    public void setMed_fases(String med_fases) {
        this.med_fases = med_fases;
    }

    public void setSello_tapa(String sello_tapa) {
        this.sello_tapa = sello_tapa;
    }

    public void setSello_bornera(String sello_bornera) {
        this.sello_bornera = sello_bornera;
    }

    public void setSello_caja(String sello_caja) {
        this.sello_caja = sello_caja;
    }

    public void setSello_custodia(String sello_custodia) {
        this.sello_custodia = sello_custodia;
    }

    public void setObser_sellos(String obser_sellos) {
        this.obser_sellos = obser_sellos;
    }

    public void setCarga_kva(int carga_kva) {
        this.carga_kva = carga_kva;
    }

    public void setEs_predio(int es_predio) {
        this.es_predio = es_predio;
    }

    public void setEs_servicio(int es_servicio) {
        this.es_servicio = es_servicio;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setCc_usuario(String cc_usuario) {
        this.cc_usuario = cc_usuario;
    }

    public void setTecnico(String tecnico) {
        this.tecnico = tecnico;
    }

    public void setCc_tenico(String cc_tenico) {
        this.cc_tenico = cc_tenico;
    }

    public void setTestigo(String testigo) {
        this.testigo = testigo;
    }

    public void setCc_testigo(String cc_testigo) {
        this.cc_testigo = cc_testigo;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setSello_4(String sello_4) {
        this.sello_4 = sello_4;
    }

    public void setSello_5(String sello_5) {
        this.sello_5 = sello_5;
    }
}
