/*
 * Builds the app's local SQLite schema and hands out one shared SQLiteOpenHelper for it. Callers
 * get the helper through getInstance(Context), which ties the singleton to the application
 * context; getInstance() without arguments returns whatever that call already stored, so it only
 * works after a first call with a Context. The file is opened lazily: the first
 * getWritableDatabase or getReadableDatabase on a device with no database creates siprem.db and
 * runs onCreate, which executes every CREATE TABLE in TABLAS in array order. No table declares a
 * foreign key, so SQLite does not depend on that order.
 */
package sas.sipremcol.co.conpes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Crea la base de datos local con todas las tablas que usa la app.
 * Las tablas open_* y la mayoria de catalogos se llenan con los INSERT que manda el servidor
 * al sincronizar (SyncDatosLoginIntentService).
 */
public class AppDbOpenHelper extends SQLiteOpenHelper {

    /**
     * File name given to SQLiteOpenHelper; the file lives in the app's private databases
     * directory, and changing the name makes the helper create a fresh, empty database under the
     * new name instead of opening the existing one.
     */
    public static final String NOMBRE_BD = "siprem.db";
    /**
     * Schema version written into the file on creation; on each open SQLiteOpenHelper compares it
     * with the stored version and calls onUpgrade when this value is higher, or onDowngrade, which
     * throws by default, when it is lower.
     */
    private static final int VERSION_BD = 1;

    /**
     * Process-wide helper shared by every caller; both getInstance methods are static
     * synchronized, so this field is read and written under the class lock and two threads cannot
     * build two helpers at once.
     */
    private static AppDbOpenHelper instancia;
    /**
     * The application context this helper was built with; getInstance compares it by reference to
     * decide whether the stored helper can be reused.
     */
    private final Context contexto;

    /**
     * One CREATE TABLE per entry, run in this order by onCreate. A column declared INTEGER PRIMARY
     * KEY becomes the rowid, so inserting NULL there assigns the next id, and with AUTOINCREMENT
     * an id is never reused after a deletion. Tables without any key, such as open_ordenes or
     * dato_manoobra, accept identical rows, so inserting the same data twice stores it twice.
     * Column names and their order here are what every INSERT or ContentValues written against
     * these tables must match.
     */
    private static final String[] TABLAS = {
            // Sesion y registros
            "CREATE TABLE login (contador INTEGER PRIMARY KEY AUTOINCREMENT, usuario TEXT, pass TEXT, fecha TEXT, hora TEXT, empresa TEXT, imei TEXT, accion TEXT)",
            "CREATE TABLE excepciones (usuario TEXT, empresa TEXT, fecha TEXT, hora TEXT, clase TEXT, mensaje TEXT, observacion TEXT, datos_adicionales TEXT)",
            "CREATE TABLE posiciones (latitud TEXT, longitud TEXT, fecha TEXT, hora TEXT, usuario TEXT, imei TEXT, bd TEXT)",
            "CREATE TABLE logger (fecha TEXT, hora TEXT, clase TEXT, funcion TEXT, log TEXT)",
            "CREATE TABLE paquetesjson_enviados (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha TEXT, datos TEXT)",

            // Imagenes
            "CREATE TABLE imagenes (id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, paso TEXT, ruta TEXT, ruta_comprimida TEXT, estado TEXT, fecha_guardada TEXT, fecha_borrada TEXT, num_orden TEXT)",

            // Actas
            "CREATE TABLE principal (id INTEGER PRIMARY KEY, ca_acta TEXT, ca_nic TEXT, ca_orden TEXT, ca_cod_tec INTEGER, ca_codsup INTEGER, ca_lineaac TEXT, ca_usugraba TEXT, ca_usumodifica TEXT, ca_f_codifica TEXT, ca_f_ejecucion TEXT, ca_f_legalizacion TEXT, ca_codingeniero TEXT, ca_hora_legaliza TEXT, ca_f_modif TEXT, ca_f_resolucion TEXT, ca_tipoacc TEXT, ca_campa TEXT, ca_placa TEXT, ca_cambiouso TEXT, ca_envioacta INTEGER, ca_codirregularidad INTEGER, ca_observacion TEXT, censo TEXT, lectura INTEGER, med_num TEXT, med_tipo TEXT, med_marca TEXT, latitud TEXT, longitud TEXT)",
            "CREATE TABLE principal_2 (id INTEGER PRIMARY KEY, ca_orden TEXT, hora_inicio TEXT, cliente TEXT, tarifa TEXT, ciudad TEXT, direccion TEXT, barrio TEXT, hora_final TEXT, obser_irreg TEXT, solicita_asesoria INTEGER, alarma INTEGER, med_digitos INTEGER, med_kh TEXT, med_kd TEXT, med_corriente TEXT, med_fases TEXT, sello_tapa TEXT, sello_bornera TEXT, sello_caja TEXT, sello_custodia TEXT, obser_sellos TEXT, carga_kva INTEGER, es_predio INTEGER, es_servicio INTEGER, usuario TEXT, cc_usuario TEXT, tecnico TEXT, cc_tecnico TEXT, testigo TEXT, cc_testigo TEXT, ct TEXT, mt TEXT, sello_4 TEXT, sello_5 TEXT)",
            "CREATE TABLE principal_3 (ca_orden TEXT)",
            "CREATE TABLE principal_encuesta (ca_orden TEXT, pre1 INTEGER, pre2 INTEGER, pre3 INTEGER, pre4 INTEGER, pre5 INTEGER, pre6 INTEGER, pre7 INTEGER, pre8 INTEGER, pre9 INTEGER, pre10 INTEGER, pre11 INTEGER, observacion TEXT)",
            "CREATE TABLE principal_control (ca_orden TEXT, con1 TEXT, con2 TEXT, con3 TEXT, con4 TEXT)",
            "CREATE TABLE principal_control_preguntas (id INTEGER PRIMARY KEY, pregunta TEXT)",
            "CREATE TABLE principal_censo (codigo INTEGER PRIMARY KEY AUTOINCREMENT, equipo TEXT, watunidad INTEGER)",
            "CREATE TABLE principal_censo_datos (ca_orden TEXT, cod_equipo INTEGER, cantidad INTEGER)",
            "CREATE TABLE censo (codigo INTEGER, equipo TEXT, watunidad INTEGER)",
            "CREATE TABLE principal_nuevo_medidor (id INTEGER PRIMARY KEY, ca_orden TEXT, numero TEXT, marca TEXT, tipo TEXT, lectura INTEGER, digitos INTEGER, fases TEXT, rango TEXT, laboratorio TEXT, protocolo TEXT)",
            "CREATE TABLE principal_pruebas (id_prueba INTEGER, ca_orden TEXT, r TEXT, s TEXT, t TEXT)",
            "CREATE TABLE principal_pruebas_alta (ca_orden TEXT, factor_r TEXT, factor_s TEXT, factor_t TEXT)",
            "CREATE TABLE principal_pruebas_baja (ca_orden TEXT, conexiones INTEGER, puentes INTEGER, continuidad INTEGER, display INTEGER, integrador INTEGER, revision_lab INTEGER, factor TEXT)",
            "CREATE TABLE principal_pruebasmec (ca_orden TEXT, cn TEXT, cfn TEXT, vnt TEXT, vrs TEXT, vst TEXT, vrt TEXT)",
            "CREATE TABLE principal_sellos (ca_orden TEXT, sello TEXT, tipo TEXT, observacion TEXT)",
            "CREATE TABLE principal_sellos2 (ca_orden TEXT, estado INTEGER, posicion INTEGER, tipo INTEGER, color INTEGER, ruta_img TEXT, aparato INTEGER)",
            "CREATE TABLE principal_irregularidades (codigo_irreg INTEGER, numorden TEXT, observacion TEXT)",
            "CREATE TABLE principal_medanomalia (ca_orden TEXT, anomalia TEXT)",
            "CREATE TABLE principal_normal (ca_orden TEXT)",
            "CREATE TABLE principal_preguntas (id INTEGER PRIMARY KEY AUTOINCREMENT, pregunta TEXT, opcion TEXT)",
            "CREATE TABLE principal_preguntas_seguridad (id INTEGER PRIMARY KEY AUTOINCREMENT, pregunta TEXT, opcion INTEGER)",
            "CREATE TABLE principal_respuestas_seguridad (usuario TEXT, fecha TEXT, respuestas TEXT, estado INTEGER)",

            // Ordenes y datos del servidor
            "CREATE TABLE open_ordenes (NUM_OS TEXT, NUM_LOTE TEXT, NIC TEXT, NIS_RAD TEXT, F_GEN TEXT, TIP_OS TEXT, DESC_TIPO_ORDEN TEXT, USUARIO TEXT, ESTADO2 INTEGER, F_ESTM_REST TEXT, HORA_CITA TEXT, COMENT_OS TEXT, COD_EMP_ASIG TEXT, ID_CONPES INTEGER)",
            "CREATE TABLE open_datosum (NIC TEXT, NUM_LOTE TEXT, DEPARTAMENTO TEXT, MUNICIPIO TEXT, LOCALIDAD TEXT, TIP_VIA TEXT, CALLE TEXT, DUPLICADOR TEXT, NUM_PUERTA TEXT, REF_DIR TEXT, DIRECCION TEXT, COD_TAR TEXT, APE1_CLI TEXT, APE2_CLI TEXT, NOM_CLI TEXT, TFNO_CLI TEXT, POT TEXT)",
            "CREATE TABLE open_recibos (NUM_OS TEXT, IMP_TOT_REC REAL, IMP_CTA REAL)",
            "CREATE TABLE open_apaconen (NUM_OS TEXT, NUM_APA TEXT, CO_MARCA TEXT, TIP_CSMO TEXT, NUM_RUE TEXT, LECT TEXT, F_LECT TEXT)",
            "CREATE TABLE open_aparatos (NUM_OS TEXT, TIP_APA TEXT, TIP_FASE TEXT)",
            "CREATE TABLE open_consuapa (NUM_OS TEXT, NUM_APA TEXT, CONSUMO TEXT)",
            "CREATE TABLE open_precin (NUM_OS TEXT, NUM_APA TEXT, SELLO TEXT)",
            "CREATE TABLE open_lotes (NUM_LOTE TEXT, USUARIO TEXT)",
            "CREATE TABLE open_tipos (TIPO TEXT, DESC_TIPO TEXT)",
            "CREATE TABLE open_codigos (COD TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_tarifas (COD_TAR TEXT, DESC_TAR TEXT)",
            "CREATE TABLE open_anom (COD TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_clases_i (COD TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_clases_r (COD TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_estados (COD TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_etiqueta (COD TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_osflujo (TIP_OS TEXT, CO_ACCEJE TEXT, TIP_FLUJO TEXT)",
            "CREATE TABLE open_osaccion (CO_ACCEJE TEXT, IND_LIQUIDABLE TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_osaccionflujo (TIP_OS TEXT, CO_ACCEJE TEXT, IND_LIQUIDABLE TEXT, DESC_COD TEXT)",
            "CREATE TABLE open_pasos (NUM_PASO INTEGER, DESCRIPCION TEXT)",
            "CREATE TABLE open_pasosflujo (TIP_FLUJO TEXT, NUM_PASO INTEGER, NUM_LOTE TEXT, OPCOND INTEGER, DESCRIPCION TEXT, CONDICION INTEGER, ELSEACCION INTEGER, CO_ACCEJE TEXT)",
            "CREATE TABLE open_mater_i (CO_ELEMENTO TEXT, CO_ACCEJE TEXT)",
            "CREATE TABLE open_mater_r (CO_ELEMENTO TEXT, CO_ACCEJE TEXT)",
            "CREATE TABLE open_desc_mi (CO_ELEMENTO TEXT, DESC_ELEMENTO TEXT)",
            "CREATE TABLE open_desc_mr (CO_ELEMENTO TEXT, DESC_ELEMENTO TEXT)",

            // Resultados por orden
            "CREATE TABLE openr_pasos (NUM_OS TEXT, NUM_LOTE TEXT, NO_PASO INTEGER, OPCOND TEXT, PASO TEXT, CONDICION TEXT, CUMPLIDO TEXT, IND_AV TEXT, COD_AV TEXT)",
            "CREATE TABLE openr_nuevoflujopasos (NUM_OS TEXT, COD_AV TEXT)",
            "CREATE TABLE openr_conapanu (NUM_OS TEXT, NUM_APA TEXT, CO_MARCA TEXT, TIP_CSMO TEXT, NUM_RUEDAS TEXT, COEF_PERDIDAS TEXT, CONSTANTE TEXT, LECTURA INTEGER)",
            "CREATE TABLE openr_nuevoapa (NUM_OS TEXT, NUM_APA TEXT, CO_MARCA TEXT, TIP_APA TEXT, PROP_APA TEXT, AOL_APA TEXT, TIP_FASE TEXT, TIP_TENSION TEXT, FECHA_INSTA TEXT, TIP_INTENSIDAD TEXT, CONS_APARAT TEXT, FECHA_FABR TEXT, FECHA_ULT_REVISI TEXT, TIPO_REGULADOR TEXT, LONGITUD_CONEXION TEXT, FECHA_PROXIMA_CALIBRAC TEXT, FECHA_PROX_VERIFICAC TEXT, TIPO_MATERIAL TEXT, TIPO_NATURALEZA TEXT, DIAMETRO TEXT)",
            "CREATE TABLE openr_precirel (NUM_LOTE TEXT, NUM_OS TEXT, NUMAPA TEXT, MARCA TEXT, SELLO TEXT, FECHA TEXT)",
            "CREATE TABLE openr_resulord (NUM_LOTE TEXT, NUM_OS TEXT, NIS_RAD TEXT, NIC TEXT, F_ESTM_REST TEXT, HORA_CITA TEXT, COD_EMP_ASIG TEXT)",
            "CREATE TABLE openr_anomalia (NUM_OS TEXT)",
            "CREATE TABLE openr_lectuapa (NUM_OS TEXT)",
            "CREATE TABLE openr_observa (NUM_OS TEXT)",
            "CREATE TABLE openr_sconstr (NUM_OS TEXT)",
            "CREATE TABLE openr_tipopago (NUM_OS TEXT)",
            "CREATE TABLE openr_visita (NUM_OS TEXT)",

            // Materiales
            "CREATE TABLE articulos (codarticulo INTEGER, referencia TEXT, descripcion TEXT, codigoucc TEXT, codfamilia INTEGER, codubicacion INTEGER, serie INTEGER, aviso_minimo INTEGER, eca INTEGER, os INTEGER, conpes INTEGER)",
            "CREATE TABLE familias (codfamilia INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT)",
            "CREATE TABLE articuloscliente (id INTEGER PRIMARY KEY AUTOINCREMENT, codigo_material INTEGER, cantidad_material INTEGER)",
            "CREATE TABLE series (id INTEGER PRIMARY KEY AUTOINCREMENT, codarticulo INTEGER, serie TEXT, orden TEXT)",
            "CREATE TABLE marcas (codmarca INTEGER PRIMARY KEY AUTOINCREMENT, marca TEXT)",
            "CREATE TABLE material_retirado (id INTEGER PRIMARY KEY AUTOINCREMENT, codarticulo INTEGER, descripcion TEXT)",
            "CREATE TABLE posibles_materiales (codarticulo TEXT, referencia TEXT, descripcion TEXT, codigoucc TEXT, codmarca TEXT, marca TEXT)",
            "CREATE TABLE orden_aporte (num_orden TEXT, codarticulo TEXT)",
            "CREATE TABLE mano_obras (mo_codigo TEXT, mo_tipo TEXT, mo_descrip TEXT, mo_valor TEXT)",
            "CREATE TABLE dato_manoobra (do_codigo TEXT, do_orden TEXT)",
            "CREATE TABLE dato_material (dm_codigo TEXT, dm_orden TEXT, dm_acta TEXT, dm_cantmat INTEGER)",
            "CREATE TABLE dato_material_ret (dm_codigo TEXT, dm_orden TEXT, dm_acta TEXT, dm_cantmat INTEGER)",
            "CREATE TABLE clientes (codcliente INTEGER PRIMARY KEY AUTOINCREMENT, nif TEXT, nombre TEXT, codsupervisor TEXT, contrato TEXT, borrado TEXT)",

            // Irregularidades, peticiones, mensajes
            "CREATE TABLE irregularidades (id INTEGER PRIMARY KEY, irregularidad TEXT)",
            "CREATE TABLE irregularidades_tipo (id INTEGER PRIMARY KEY, cod_irreg INTEGER, descripcion TEXT)",
            "CREATE TABLE peticiones_ordenes (id INTEGER PRIMARY KEY AUTOINCREMENT, id_server INTEGER, orden TEXT, estado INTEGER, observacion_de_analista TEXT)",
            "CREATE TABLE peticion_orden_irregularidad (id_peticion INTEGER, id_tipo_irregularidad INTEGER, observacion TEXT)",
            "CREATE TABLE mensajes_siprem (id INTEGER PRIMARY KEY, titulo TEXT, subtitulo TEXT, fecha TEXT, hora TEXT, contenido TEXT)",
            "CREATE TABLE tipo_os (id INTEGER PRIMARY KEY AUTOINCREMENT, to_codigo TEXT, to_programa TEXT)",

            // Alarmas, posiciones y otros
            "CREATE TABLE alarmas (id INTEGER PRIMARY KEY, descripcion TEXT)",
            // El orden cuenta: se inserta con VALUES (null, nic, alarma, orden, estado, fecha)
            "CREATE TABLE alarmas_suministros (id INTEGER PRIMARY KEY, NIC TEXT, id_alarma INTEGER, orden TEXT, estado INTEGER, fecha TEXT)",
            "CREATE TABLE posicion_orden (num_orden TEXT, latitud REAL, longitud REAL)",
            "CREATE TABLE clave_orden (num_orden TEXT, clave TEXT)",
            "CREATE TABLE ordenes (orden TEXT, estado INTEGER)",
            "CREATE TABLE persona_atiende (num_orden TEXT)",

            // CONPES
            "CREATE TABLE conpes_prinest (num_orden TEXT, estado INTEGER)",
            "CREATE TABLE conpes_principal (num_orden TEXT, acta TEXT, ct TEXT, mt TEXT, usuario TEXT, fecha_inicio TEXT, fecha_fin TEXT, departamento TEXT, ciudad TEXT, barrio TEXT, direccion_referencia TEXT, latitud TEXT, longitud TEXT)",
            "CREATE TABLE conpes_mano_obra (id INTEGER PRIMARY KEY, descripcion TEXT)",
            "CREATE TABLE conpes_principal_mano_obra (id INTEGER PRIMARY KEY AUTOINCREMENT, mano_obra_id INTEGER, num_orden TEXT)",
            "CREATE TABLE conpes_accmat (id INTEGER PRIMARY KEY AUTOINCREMENT, mano_obra_id INTEGER, material_coducc TEXT, cant_limit INTEGER)",
            "CREATE TABLE conpes_dato_material (material_coducc TEXT, material_cant INTEGER, mano_obra_id INTEGER, num_orden TEXT)",
            "CREATE TABLE conpes_dato_material_ret (material_coducc TEXT, material_cant INTEGER, mano_obra_id INTEGER, num_orden TEXT)",
            "CREATE TABLE conpes_conapanu (NUM_OS TEXT)",
            "CREATE TABLE conpes_nuevoapa (NUM_OS TEXT)",
            "CREATE TABLE conpes_principal_nuevo_medidor (ca_orden TEXT)"
    };

    /**
     * Private so that instances come only from getInstance. The super call records name and
     * version but opens nothing; the file is created or opened on the first getWritableDatabase or
     * getReadableDatabase.
     */
    private AppDbOpenHelper(Context context) {
        super(context, NOMBRE_BD, null, VERSION_BD);
        contexto = context;
    }

    /**
     * Returns the shared helper, creating it on the first call. Example: an activity calls first
     * and the helper is built with the application context; a service calling later passes a
     * different Context whose getApplicationContext is the same object, so the stored helper comes
     * back unchanged.
     */
    public static synchronized AppDbOpenHelper getInstance(Context context) {
        // Normalising to the application context means the static field never holds an activity or
        // service context.
        Context app = context.getApplicationContext();
        // Una sola instancia por aplicacion
        if (instancia == null || instancia.contexto != app) {
            // Reached on the first call and whenever the application context object differs from
            // the stored one; the stored helper is then replaced.
            instancia = new AppDbOpenHelper(app);
        }
        return instancia;
    }

    /**
     * La instancia ya creada, para quien no tiene un Context (InsertadorOrdenes, en el hilo de la
     * sincronizacion).
     */
    public static synchronized AppDbOpenHelper getInstance() {
        // Returns null until getInstance(Context) has run in this process, so a caller on a
        // background thread depends on some earlier call that had a Context.
        return instancia;
    }

    /**
     * Called by SQLiteOpenHelper only when the file has no schema version yet, inside a
     * transaction it opens itself; if any statement throws, the whole creation rolls back and the
     * next open starts over from an empty database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String tabla : TABLAS) {
            // execSQL runs a single statement per call, which is why each table is its own array
            // entry rather than one script.
            db.execSQL(tabla);
        }
    }

    /**
     * Runs when VERSION_BD is raised above the version stored in an existing file; it executes
     * nothing, so such a database keeps the tables onCreate built and entries added to TABLAS
     * reach only freshly created databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Solo hay una version del esquema
    }
}
