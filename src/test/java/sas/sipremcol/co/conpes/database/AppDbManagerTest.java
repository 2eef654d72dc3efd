/*
 * Exercises AppDbManager one feature at a time against rows each test inserts itself, from orders,
 * actas and images to catalogs, tests, flows, requests, alarms, materials, census and
 * questionnaires. Fixtures go straight into the database through sql(), AppDbManager is called,
 * and its results are checked directly or with contar. ordenConSuministro builds the order
 * scenario that two tests share. hoy holds today's date in the yyyy-MM-dd form the manager writes
 * itself, for example as the acta execution date.
 */
package sas.sipremcol.co.conpes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import sas.sipremcol.co.conpes.modelos.datos.PeticionOrden;
import sas.sipremcol.co.conpes.modelos.datos.Sello;
import sas.sipremcol.co.conpes.modelos.formularios.FormVerOrdenMovil;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.modelos.impresion.DatosImprimir;
import sas.sipremcol.co.conpes.modelos.open.OpenCodigos;
import sas.sipremcol.co.conpes.modelos.open.OpenOrdenes;
import sas.sipremcol.co.conpes.modelos.principales.Principal;
import sas.sipremcol.co.conpes.modelos.principales.PrincipalRespuestasSeguridad;
import sas.sipremcol.co.conpes.modelos.recyclerview.Alarma;
import sas.sipremcol.co.conpes.modelos.recyclerview.ItemMensaje;
import sas.sipremcol.co.conpes.modelos.recyclerview.PruebasRST;
import sas.sipremcol.co.conpes.modelos.recyclerview.TipoIrregularidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Una prueba por cada uso de AppDbManager, sobre filas que inserta la propia prueba.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDbManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Today in yyyy-MM-dd, compared with dates that crearActa and the image rows carry.
     */
    private final String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private AppDbManager db;

    @Before
    public void setUp() {
        db = new AppDbManager(context);
    }

    /**
     * Runs each statement in order on the singleton's writable database; values are written inline
     * as literals, with no binding.
     */
    private void sql(String... sentencias) {
        SQLiteDatabase base = AppDbOpenHelper.getInstance(context).getWritableDatabase();
        for (String s : sentencias) base.execSQL(s);
    }

    /**
     * Expects the first column of the first row to be an integer, such as COUNT(*), and closes the
     * cursor before returning it.
     */
    private int contar(String consulta) {
        Cursor c = db.realizarQuery(consulta, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Creates an empty file under filesDir and fails if it already exists, so a name is used once
     * per test. Returns the absolute path that images store.
     */
    private String archivo(String nombre) throws Exception {
        File f = new File(context.getFilesDir(), nombre);
        assertTrue(f.createNewFile());
        return f.getAbsolutePath();
    }

    /**
     * Order 100 is filled completely at state 1, with supply N1 in open_datosum. Order 200 is at
     * state 6 and has no supply row. Both belong to user u1, and login holds u1 for company EMP.
     */
    private void ordenConSuministro() {
        sql("INSERT INTO login (usuario, pass, empresa, accion) VALUES ('u1', 'p', 'EMP', 'login')",
                "INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, NIS_RAD, F_GEN, TIP_OS, USUARIO, ESTADO2, F_ESTM_REST, COMENT_OS, COD_EMP_ASIG) "
                        + "VALUES ('100', 'L1', 'N1', 'NIS1', '2024-01-01', 'TA01', 'u1', 1, '2024-02-01', 'coment', '0123')",
                "INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, TIP_OS, USUARIO, ESTADO2) VALUES ('200', 'L1', 'N2', 'TA01', 'u1', 6)",
                "INSERT INTO open_datosum (NIC, NUM_LOTE, DEPARTAMENTO, MUNICIPIO, LOCALIDAD, TIP_VIA, CALLE, DUPLICADOR, NUM_PUERTA, "
                        + "REF_DIR, COD_TAR, DIRECCION, APE1_CLI, APE2_CLI, NOM_CLI, TFNO_CLI, POT) "
                        + "VALUES ('N1', 'L1', 'ATL', 'BAQ', 'CENTRO', 'CL', '45', '12', '30', 'ref', 'T1', 'CL 45 12 30', 'PEREZ', 'GOMEZ', 'ANA', '300', '5')");
    }

    @Test
    public void ordenesYSusEstados() throws Exception {
        ordenConSuministro();

        ArrayList<OpenOrdenes> movil = db.getOrdenesMovil("u1");
        assertEquals(1, movil.size());
        assertEquals("100", movil.get(0).getNUM_OS());
        assertEquals("100", db.getDatosOrden("100").getNUM_OS());
        assertEquals(1, db.tengoEsaOrden("100"));
        assertEquals(2, db.tengoEsaOrden("200"));
        assertEquals(3, db.tengoEsaOrden("999"));
        assertEquals(2, db.getNumeroDeOrdenes("EMP"));

        // After 100 moves to state 3, the state string lists only it as "100:3", and it counts as
        // ready to send.
        db.cambiaEstadoOrden("100", 3);
        assertEquals("3", db.getEstadoOrden("100"));
        assertEquals(1, db.getCantidadOrdenesEstado3());
        assertEquals("100:3", db.getNumOrdenesConEstadoEnCadena());
        assertEquals(1, db.getOrdenesListasParaEnviar().size());

        // Una orden con imagenes pendientes no esta lista para enviar
        new Imagen(db, "100 SE1", "5", archivo("a.jpg"), "", "no_enviada", hoy, "", "100").insertarImagen();
        assertEquals(0, db.getOrdenesListasParaEnviar().size());
    }

    @Test
    public void actaYDatosParaImprimir() {
        ordenConSuministro();
        sql("INSERT INTO open_apaconen VALUES ('100', 'M77', 'MC01', 'CO1', '5', '1234', '2024-01-01')",
                "INSERT INTO open_recibos VALUES ('100', 50.5, 10.5), ('100', 20, 20)",
                "INSERT INTO tipo_os (to_codigo, to_programa) VALUES ('TA01', 'PRG')");

        FormVerOrdenMovil f = db.getVerOrdenMovil("100", "u1");
        assertEquals("ANA PEREZ GOMEZ", f.getCliente());
        assertEquals("N1", f.getNic());
        assertEquals("L1", f.getNumLote());
        assertEquals("M77", f.getMedidor());
        assertEquals("N.A.", f.getActa());
        assertEquals(1, f.getEstado());
        assertEquals("0123", db.datosOrden("100").getCOD_EMP_ASIG());

        // crearActa stores the form's acta and llenarResolurod writes the result row. verActaOrden
        // then reads back today as the execution date and census "0".
        f.setActa("A-9");
        db.crearActa(f, context, null);
        db.llenarResolurod(f);
        Principal p = db.verActaOrden("100", "TA01");
        assertEquals("TA01", p.getCa_tipoacc());
        assertEquals(hoy, p.getCa_f_ejecucion());
        assertEquals("0", p.getCenso());
        assertEquals("A-9", db.getVerOrdenMovil("100", "u1").getActa());
        assertEquals("", db.getObservacionPrincipal("A-9", "100"));
        // The result row is expected with COD_EMP_ASIG 1123, not the 0123 stored on the order.
        assertEquals(1, contar("SELECT COUNT(*) FROM openr_resulord WHERE COD_EMP_ASIG = '1123'"));

        sql("INSERT INTO principal_control VALUES ('100', 'SI', 'NO', 'SI', 'NA')",
                "INSERT INTO articulos (codarticulo, descripcion) VALUES (5, 'CABLE')",
                "INSERT INTO dato_material VALUES ('5', '100', 'A-9', 3)",
                "INSERT INTO clave_orden VALUES ('100', 'K1')");
        // getDatosImprimir gathers the acta, the principal_control answers and the count of
        // installed material for the order.
        DatosImprimir d = db.getDatosImprimir("100");
        assertEquals("A-9", d.getActa());
        // nada en la app lee aun las respuestas: se miran en el objeto serializado
        assertEquals("SI", new Gson().toJsonTree(d).getAsJsonObject().get("respControlOperacional1").getAsString());
        assertEquals(1, d.getCountMaterialInstalado());
    }

    @Test
    public void imagenesSeGuardanYActualizan() throws Exception {
        String ruta = archivo("sello.jpg");
        Imagen img = new Imagen(db, "100 SE1", "5", ruta, "", "no_enviada", hoy, "", "100");
        img.insertarImagen();
        new Imagen(db, "100 SE2", "5", "/no/existe.jpg", "", "no_enviada", hoy, "", "100").insertarImagen();
        assertEquals(2, db.getNumImgNoEnviadas());

        ArrayList<Imagen> guardadas = db.getImagenes("num_orden = ?", new String[]{"100"});
        assertEquals("no_enviada", guardadas.get(0).getEstado());
        // Sin archivo la imagen se reporta con ruta nula
        assertEquals("ruta_nula", guardadas.get(1).getEstado());

        // Updating path and state through actualizarImagen takes the image out of the not-sent
        // count and list.
        String nueva = archivo("nueva.jpg");
        img.setRuta(nueva);
        img.setEstado("enviada");
        assertTrue(img.actualizarImagen());
        Imagen leida = db.getImagenes("ruta = ?", new String[]{nueva}).get(0);
        assertEquals("enviada", leida.getEstado());
        assertEquals(1, db.getNumImgNoEnviadas());
        assertEquals(1, db.getImagenesNoEnviadas().size());
        assertEquals(1, db.getImagenesRecycler().size());

        // Rows marked "borrada" are removed, so the list string keeps only the remaining "path,
        // state" entry.
        sql("UPDATE imagenes SET estado = 'borrada' WHERE ruta = '/no/existe.jpg'");
        db.borrarRegistrosImgBorradas();
        assertEquals(nueva + ", enviada", db.getCadenaListaImagenes());
    }

    @Test
    public void excepcionesPosicionesYLogs() {
        db.insertarExcepcion("u1", "EMP", "2024-01-01", "10:00", "Clase", "msg", "obs", "extra");
        db.insertarExcepcion("u2", "EMP", "2024-01-02", "11:00", "Otra", "m2", "o2", "e2");
        assertEquals("u1,EMP,2024-01-01,10:00,Clase,msg,obs,extra#u2,EMP,2024-01-02,11:00,Otra,m2,o2,e2",
                db.getCadenaExcepciones());
        db.borrarExcepciones();
        assertEquals("", db.getCadenaExcepciones());

        // The latitude is cut to six decimals, 10.12345678901 becoming 10.123456, while the other
        // fields pass through unchanged.
        db.insertarPosiciones("10.12345678901", "-74.1", "2024-01-01", "10:00", "u1", "imei", "bd");
        assertEquals("10.123456,-74.1,2024-01-01,10:00,u1,imei,bd", db.getCadenaPosiciones());
        db.borrarPosiciones();
        assertEquals("", db.getCadenaPosiciones());

        // The log and sent-package tables are checked by row count only.
        db.insertarLog("Clase", "funcion", "texto");
        db.insertarPaqueteEnviado("{}", hoy);
        assertEquals(1, contar("SELECT COUNT(*) FROM logger WHERE log = 'texto'"));
        assertEquals(1, contar("SELECT COUNT(*) FROM paquetesjson_enviados"));
    }

    @Test
    public void mensajes() {
        sql("INSERT INTO mensajes_siprem VALUES (7, 'Titulo', 'Sub', '2024-01-01', '10:00', 'Contenido 7')",
                "INSERT INTO mensajes_siprem VALUES (9, 'Otro', 'Sub', '2024-01-02', '11:00', 'Contenido 9')");

        ArrayList<ItemMensaje> mensajes = db.getMensajesSiprem();
        assertEquals(2, mensajes.size());
        assertEquals(7, mensajes.get(0).getId());
        assertEquals("Titulo", mensajes.get(0).getTitulo());
        assertEquals("7,9", db.getMensajesEnCadena());
        assertEquals("Contenido 9", db.getContenidoMensaje(9));
        assertEquals("", db.getContenidoMensaje(1));
    }

    @Test
    public void codigosYTipos() {
        sql("INSERT INTO open_codigos VALUES ('MC01', 'MONOFASICO'), ('MC02', 'BIFASICO'), ('PA1', 'PROPIO')",
                "INSERT INTO open_tipos VALUES ('TA1', 'ELECTRONICO'), ('TA2', 'ANALOGO')");

        ArrayList<OpenCodigos> medidores = db.listarOpenCodigos("MC");
        assertEquals(2, medidores.size());
        assertEquals("MC02", medidores.get(0).getCOD());
        assertEquals("ANALOGO", db.listarOpenTipos("TA").get(0).getDESC_TIPO());
        assertEquals("PROPIO", db.buscarCodigoOpen("PA1"));
        assertEquals("", db.buscarCodigoOpen("XX"));
        assertEquals("PROPIO", db.getDescripcionOpenCodigos("PA1"));
        assertEquals("ELECTRONICO", db.buscarTipoOpen("TA1"));
        assertEquals("ANALOGO", db.getDescripcionOpenTipos("TA2"));
        assertEquals(2, db.getMedidores().size());
    }

    @Test
    public void irregularidadesYSusTipos() {
        sql("INSERT INTO irregularidades VALUES (1, 'Fraude'), (2, 'Error')",
                "INSERT INTO irregularidades_tipo VALUES (10, 1, 'Puente'), (11, 1, 'Iman'), (12, 2, 'Mal conectado')",
                "INSERT INTO principal_irregularidades VALUES (12, '100', 'visto')");

        assertEquals("Fraude", db.consultarIrregularidades().get(0).getIrregularidad());
        assertEquals(2, db.consultarUnaIrregularidad("id = ?", new String[]{"2"}).getId());
        assertEquals(2, db.listarIrregularidades().size());

        // El id es el del tipo, no el de la irregularidad
        ArrayList<TipoIrregularidad> tipos = db.consultarTipoIrregularidadesDeUnaOrden(1);
        assertEquals(10, tipos.get(0).getId());
        assertEquals(12, db.consultarUnTipoIrregularidad(12).getId());
        assertEquals(12, db.consultarTipoIrregularidadesDeUnaOrden("100").get(0).getId());
    }

    @Test
    public void sellosEncontrados() {
        Sello sello = new Sello();
        sello.setNumOrden("100");
        sello.setEstado(1);
        sello.setPosicion(2);
        sello.setTipo(3);
        sello.setColor(4);
        sello.setRutaImg("/img/sello.jpg");
        db.insertarSelloDiligenciado(sello, 0);
        db.insertarSelloDiligenciado(sello, 1);

        // Solo los que no son del aparato
        ArrayList<Sello> encontrados = db.consultarSellosEncontrados("100");
        assertEquals(1, encontrados.size());
        assertEquals(2, encontrados.get(0).getPosicion());
        assertEquals("/img/sello.jpg", encontrados.get(0).getRutaImg());

        db.limpiarSellosEncontrados("100");
        assertEquals(0, db.consultarSellosEncontrados("100").size());
    }

    private PruebasRST prueba(int id, String r, String s, String t) {
        PruebasRST p = new PruebasRST();
        p.setId(id);
        p.setValorEdtR(r);
        p.setValorEdtS(s);
        p.setValorEdtT(t);
        return p;
    }

    @Test
    public void pruebas() {
        db.insertarPruebas(new ArrayList<>(Arrays.asList(prueba(4, "1", "2", "3"), prueba(11, "5", "0", "7"))), "100", 2);

        ArrayList<PruebasRST> alta = db.consultarPruebasPorAlta("100");
        assertEquals(2, alta.size());
        // Con dos fases no se guarda T, y un "0" queda vacio
        assertEquals("2", alta.get(0).getValorEdtS());
        assertEquals("", alta.get(0).getValorEdtT());
        assertEquals("", alta.get(1).getValorEdtS());
        assertEquals("5", db.consultarPruebaPorId(11).getValorEdtR());
        assertEquals(0, db.consultarPruebasBaja("100").size());
        db.limpiarPruebas("100");
        assertNull(db.consultarPruebaPorId(4));

        // The mechanical-test row of order 100 is copied to order 200 through insertarPruebasMec,
        // and its last value, "6", reads back as Vrt.
        sql("INSERT INTO principal_pruebasmec VALUES ('100', '1', '2', '3', '4', '5', '6')",
                "INSERT INTO principal_pruebas_baja VALUES ('100', 1, 0, 0, 0, 0, 0, '0.5')");
        db.insertarPruebasMec(db.consultarPrincipalPruebasMec("100"), "200");
        assertEquals("6", db.consultarPrincipalPruebasMec("200").getVrt());
        db.limpiarPruebasMec("200");
        assertNull(db.consultarPrincipalPruebasMec("200"));
        assertNotNull(db.consultarPrincipalPruebasBaja("100"));
    }

    @Test
    public void flujosYPasos() {
        sql("INSERT INTO openr_pasos (NUM_OS, NUM_LOTE, NO_PASO, COD_AV, IND_AV) VALUES ('100', 'L1', 2, 'AV010', '1'), ('100', 'L1', 3, 'AV020', '0')",
                "INSERT INTO open_osflujo VALUES ('TA01', 'AV010', 'F7')",
                "INSERT INTO open_pasosflujo (TIP_FLUJO, NUM_PASO, DESCRIPCION) VALUES ('F7', 1, 'Uno'), ('F7', 2, 'Dos')",
                "INSERT INTO open_osaccionflujo VALUES ('TA01', 'AV010', '1', 'A'), ('TA01', 'AV011', '0', 'B')",
                "INSERT INTO open_osaccion VALUES ('AV010', '1', 'X'), ('AV168', '0', 'Y'), ('AV999', '0', 'Z')");

        assertEquals("F7", db.tipoFlujoMovil("100", "TA01"));
        assertEquals("0", db.tipoFlujoMovil("200", "TA01"));
        assertEquals(2, db.contarNumPasos("100", "L1"));
        assertEquals(2, db.contarNumPasosFlujo("100", "F7"));
        assertEquals(2, db.contarAvPaso2("TA01", "u1"));
        assertEquals(2, db.listarAvPaso2("TA01", "u1").size());
        assertEquals(1, db.consultarOpenOsaccionsFlujo("CO_ACCEJE = ?", new String[]{"AV011"}).size());
        assertEquals(3, db.consultarOpenOsaccions(null, null).size());
        assertEquals(2, db.consultarOpenOsaccionsOnlyTwo(null, null).size());

        // borrarTablasReenviadas clears the flow steps that contarNumPasosFlujo counts.
        db.borrarTablasReenviadas();
        assertEquals(0, db.contarNumPasosFlujo("100", "F7"));
    }

    @Test
    public void peticionesDeOrden() {
        sql("INSERT INTO irregularidades_tipo VALUES (10, 1, 'Puente')");
        PeticionOrden peticion = new Gson().fromJson("{\"idServer\": 7, \"estado\": 1, "
                + "\"tipoIrregularidades\": [{\"id\": 10, \"observacion\": \"cable roto\"}]}", PeticionOrden.class);

        long id = db.insertarPeticionOrden(peticion);
        assertEquals(10, db.consultarTipoIrregularidadesDePeticion((int) id).get(0).getId());

        db.actualizarEstadoPeticion(7, 2, "100", "aprobada");
        PeticionOrden leida = db.consultarUnaPeticionesDeOrden("id_server = ?", new String[]{"7"});
        assertEquals(2, leida.getEstado());
        assertEquals("100", leida.getOrden());
        assertEquals("aprobada", leida.getObservacionDeAnalista());
        // Requests join as "serverId:state".
        assertEquals("7:2", db.getPeticionesConEstadoEnCadena());
        assertEquals(1, db.consultarPeticionesDeOrden().size());
    }

    @Test
    public void alarmas() {
        sql("INSERT INTO alarmas VALUES (1, 'Puerta abierta'), (2, 'Sin sello')");
        assertEquals(2, db.getAlarmas().size());

        db.insertarAlarmas(new ArrayList<>(Arrays.asList(new Alarma(1, ""), new Alarma(2, ""))), "N1", "100", "2024-01-01 10:00");
        assertEquals(2, db.getUltimasAlarmas("N1").size());

        // Solo cuentan las alarmas de la ultima fecha del suministro
        db.marcarAlarmaComoBorrara(2, "N1", "100", "2024-01-02 10:00");
        assertEquals(0, db.getUltimasAlarmas("N1").size());
    }

    @Test
    public void materialesYSeries() {
        sql("INSERT INTO articulos (codarticulo, referencia, descripcion, codubicacion) VALUES (5, '100', 'CABLE', 3), (6, '200', 'BREAKER', 1)",
                "INSERT INTO articuloscliente (codigo_material, cantidad_material) VALUES (5, 10)",
                "INSERT INTO series (codarticulo, serie, orden) VALUES (5, 'S1', '100'), (5, 'S2', '100')",
                "INSERT INTO posibles_materiales VALUES ('5', '100', 'CABLE', 'U5', '1', 'MARCA')");

        assertEquals(1, db.queryMaterials().size());
        CharSequence[] series = db.getSeries();
        assertEquals(1, series.length);
        assertEquals("100 - CABLE - Series: S1, S2.", series[0].toString());
        assertEquals(1, db.getPosiblesMateriales("100").size());
    }

    @Test
    public void censoYEncuestas() {
        sql("INSERT INTO principal_censo VALUES (1, 'NEVERA', 200), (2, 'TV', 100)",
                "INSERT INTO principal_censo_datos VALUES ('100', 2, 3)");
        assertEquals(2, db.getAparatosCenso("100").size());

        db.llenarTablaCenso();
        db.llenarTablaCenso();
        assertEquals(73, contar("SELECT COUNT(*) FROM censo"));

        // Each survey call adds one principal_encuesta row, and only order 100's call leaves a
        // principal_2 row with hora_inicio set.
        db.llenaEncuestaOrden("100", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, "obs");
        db.preOperationalConpes("300", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, "");
        assertEquals(2, contar("SELECT COUNT(*) FROM principal_encuesta"));
        assertEquals(1, contar("SELECT COUNT(*) FROM principal_2 WHERE ca_orden = '100' AND hora_inicio IS NOT NULL"));

        // Filling the acta questionnaire gives 11 safety questions.
        db.llenarTablaCuestionarioCrearActa();
        assertEquals(11, db.listarPreguntasSeguridad().size());
    }

    @Test
    public void preguntasYRespuestasDeSeguridad() {
        sql("INSERT INTO principal_preguntas_seguridad VALUES (2, 'B', 1), (1, 'A', 0)");
        assertEquals(2, db.getPreguntasSeguridad().size());
        db.borrarPreguntasCuestionario();
        assertEquals(0, db.getPreguntasSeguridad().size());

        Gson gson = new Gson();
        db.insertarModelo(gson.fromJson("{\"usuario\": \"u1\", \"fecha\": \"" + hoy + "\", \"respuestas\": \"1|0\", \"estado\": 1}",
                PrincipalRespuestasSeguridad.class));
        assertEquals(1, db.getEstadoCuestionarioInicial(" u1 "));
        assertEquals(-1, db.getEstadoCuestionarioInicial("otro"));

        db.actualizarRespuestasSeguridad(gson.fromJson("{\"usuario\": \"u1\", \"fecha\": \"" + hoy + "\", \"respuestas\": \"1|1\", \"estado\": 2}",
                PrincipalRespuestasSeguridad.class));
        assertEquals(2, db.getEstadoCuestionarioInicial("u1"));
        // The cursor is read without moveToFirst, so getRespuestasCuestionarioInicial hands it
        // back already on the row.
        Cursor respuestas = db.getRespuestasCuestionarioInicial("u1");
        assertEquals("1|1", respuestas.getString(respuestas.getColumnIndex("respuestas")));
        respuestas.close();

        // After borrarRespuestasAnterioresCuestionario, u1 has no answers left and gets -1.
        db.borrarRespuestasAnterioresCuestionario();
        assertEquals(-1, db.getEstadoCuestionarioInicial("u1"));
    }
}
