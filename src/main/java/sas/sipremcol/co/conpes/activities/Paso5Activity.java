/*
 * Android screen for the fifth step of an order workflow, where the technician records the new
 * meter's data and its seals and then moves on to step six. On creation it reads the current order
 * and its record from the local database, and fills the text fields and catalog spinners from the
 * stored openr_nuevoapa and openr_conapanu rows. If no openr_nuevoapa row exists for the order, it
 * skips straight to step six. Each seal typed in must first be completed in
 * DiligenciarSelloActivity, whose result comes back through onActivityResult and is kept in
 * selloDiligenciado1 or selloDiligenciado2. Saving writes the image rows, the seal rows and the
 * meter updates, then opens step six; any exception is logged and sends the user to the screen for
 * sending the database to support.
 */
package sas.sipremcol.co.conpes.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.datos.Sello;
import sas.sipremcol.co.conpes.modelos.formularios.FormVerOrdenMovil;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.modelos.open.OpenCodigos;
import sas.sipremcol.co.conpes.modelos.open.OpenTipos;
import sas.sipremcol.co.conpes.modelos.principales.Principal;
import sas.sipremcol.co.conpes.utilidades.FechaUtils;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;
import sas.sipremcol.co.conpes.utilidades.ManagerOrden;

import timber.log.Timber;

/**
 * Listens to clicks from its own save button and both seal buttons, so onClick has to tell them
 * apart by view id.
 */
public class Paso5Activity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Tag for the verbose Log calls in this screen.
     */
    private String TAG = Paso5Activity.class.getSimpleName();
    /**
     * Request code for starting DiligenciarSelloActivity. onActivityResult only acts on results
     * that carry this code.
     */
    private static final int COD_DILIGENCIAR_SELLO = 0x216;
    /**
     * Holds the order data loaded in procesamiento; several of its values are copied into the
     * string fields below.
     */
    private FormVerOrdenMovil datosOrden;
    private Principal datosActa;
    private AppDbManager db;
    /**
     * Working copies of the order and meter values. validarPaso fills them from the database and
     * metodosGuardar overwrites them from the form before writing.
     */
    private String orden,acta,hoy,tecnico,numlote,cod_emp,nisrad,f_est,censo,nic,num_apa,marca,tipo;
    private String sello1,sello2,co_marca,tip_apa,prop_apa,aol_apa,tip_fase,tip_tension,tip_inten,constante,tip_regula,longitud,tipo_mate,tipo_nat,diametro,tip_csmo,num_ruedas,coeficiente,hoy2;
    private int estado;
    /**
     * Catalog rows for each spinner, one row per spinner item in the same order. Column 0 holds
     * the code that gets saved, so a spinner position maps straight back to its code.
     */
    String [][] filasPropMedidor,filasMarca,filasTipoFase,filasTipoTension,filasTipoIntensidad,filasTipoRegula,filasTipoMate,filasTipoNatura,filasTiposCSMO,filasTipMedidor;
    private Spinner spnMarca5,spnTipoMedidor5,spnPropiedadMed5,spnTipoFase5,spnTipoTension5,spnTipoIntensidad5,spnTipoRegulador5,spnTipoMaterial5,spnTipoNaturaleza5,spnTipoCSMO5;
    private EditText edtNumMedidor5,edtSello15,edtSello25,edtAOL5,edtNumRuedas5,edtCoeficiente5,edtDiametro5,edtConstante5,edtLongitud5,edtLectura5,edtProtocolo,edtLaboratorio;
    private TextView txtvActa5,txtvOrden5,txtvNic5,txtDiligenciaSello1,txtDiligenciaSello2;
    private Button btnGuardar5,btnDiligenciarSello1,btnDiligenciarSello2;
    private ImageView imgSello1,imgSello2;
    /**
     * Seals returned by DiligenciarSelloActivity, one per seal field. Each stays null until that
     * seal has been completed, and validarCampos checks this.
     */
    private Sello selloDiligenciado1, selloDiligenciado2;
    /**
     * Records which seal (1 or 2) was sent for completion, because the result in onActivityResult
     * does not say which button started it.
     */
    private int numSelloDiligenciar;
    /**
     * Meter reading. It is loaded from openr_conapanu and then replaced with the parsed form value
     * when saving.
     */
    private int lectura, codtecnico;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before referenciarVistas can find any views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso5);

        // The database manager must exist before procesamiento runs, because procesamiento and
        // validarPaso query it straight away.
        db = new AppDbManager(Paso5Activity.this);
        referenciarVistas();
        btnGuardar5.setOnClickListener(this);
        // Runs last because it writes into the views bound just above.
        procesamiento();
    }

    /**
     * Binds every widget of the layout to its field and sets this activity as click listener for
     * the two seal buttons. The save button's listener is set in onCreate.
     */
    private void referenciarVistas(){
        txtvActa5 = findViewById(R.id.txtvActa5);
        txtvOrden5 = findViewById(R.id.txtvOrden5);
        txtvNic5 = findViewById(R.id.txtvNic5);
        edtSello25 = findViewById(R.id.edtSello25);
        edtSello15 = findViewById(R.id.edtSello15);
        edtDiametro5 = findViewById(R.id.edtDiametro5);
        edtLongitud5 = findViewById(R.id.edtLongitud5);
        edtConstante5 = findViewById(R.id.edtConstante5);
        edtAOL5 = findViewById(R.id.edtAOL5);
        edtLectura5 = findViewById(R.id.edt_Lectura5);
        edtCoeficiente5 = findViewById(R.id.edtCoeficiente5);
        edtNumRuedas5 = findViewById(R.id.edtNumRuedas5);
        edtNumMedidor5 = findViewById(R.id.edtNumMedidor5);
        edtProtocolo = findViewById(R.id.edtProtocolo5);
        edtLaboratorio = findViewById(R.id.edtLaboratorio5);

        spnMarca5 = findViewById(R.id.spnMarca5);
        spnTipoMedidor5 = findViewById(R.id.spnTipoMedidor5);
        spnPropiedadMed5 = findViewById(R.id.spnPropiedadMed5);
        spnTipoCSMO5 = findViewById(R.id.spnTipoCSMO5);
        spnTipoFase5 = findViewById(R.id.spnTipoFase5);
        spnTipoTension5 = findViewById(R.id.spnTipoTension5);
        spnTipoIntensidad5 = findViewById(R.id.spnTipoIntensidad5);
        spnTipoRegulador5 = findViewById(R.id.spnTipoRegulador5);
        spnTipoMaterial5 = findViewById(R.id.spnTipoMaterial5);
        spnTipoNaturaleza5 = findViewById(R.id.spnTipoNaturaleza5);

        imgSello1 = findViewById(R.id.img_sello_1);
        txtDiligenciaSello1 = findViewById(R.id.txt_diligencia_sello1);
        btnDiligenciarSello1 = findViewById(R.id.btn_diligenciar_sello1);

        imgSello2 = findViewById(R.id.img_sello_2);
        txtDiligenciaSello2 = findViewById(R.id.txt_diligencia_sello2);
        btnDiligenciarSello2 = findViewById(R.id.btn_diligenciar_sello2);

        btnGuardar5 = findViewById(R.id.btnGuardar5);

        // Both seal buttons share onClick, where a fall-through picks seal 1 or seal 2.
        btnDiligenciarSello1.setOnClickListener(this);
        btnDiligenciarSello2.setOnClickListener(this);
    }

    /**
     * Loads the current order and its record, copies their values into fields, shows acta, order
     * and NIC in the header, and then hands over to validarPaso to fill the form.
     */
    private void procesamiento() {
        // Stores 5 as the current page for this order through ManagerOrden.
        ManagerOrden.setPagina(this,5);
        datosOrden=new FormVerOrdenMovil();
        datosActa=new Principal();

        orden=ManagerOrden.getOrden(this);
        final String usuario_logueado = ManagerLogin.getUsuarioLogueado(Paso5Activity.this);
        // The order's data is looked up by order number together with the logged-in user.
        datosOrden=db.getVerOrdenMovil(orden, usuario_logueado);
        // The record is looked up by order number with an empty second argument.
        datosActa = db.verActaOrden(orden,"");

        estado=datosOrden.getEstado();
        tecnico = usuario_logueado;
        numlote=datosOrden.getNumLote();
        cod_emp=datosOrden.getCOD_EMP_ASIG();
        nic=datosOrden.getNic();
        nisrad=datosOrden.getNIS_RAD();
        num_apa=datosOrden.getNUM_APA();
        marca=datosOrden.getMarca();
        acta = datosOrden.getActa();

        tipo = datosOrden.getTipoOs();
        f_est = datosOrden.getF_ESTM_REST();
        // Today's date as day/month/year with a four-digit year, in the default locale.
        hoy = (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())).format(new Date());

        codtecnico = datosActa.getCa_cod_tec();
        hoy2 = datosActa.getCa_f_ejecucion();
        tipo = datosActa.getCa_tipoacc();
        lectura = datosActa.getLectura();
        censo = datosActa.getCenso();

        txtvActa5.setText(acta);
        txtvOrden5.setText(orden);
        txtvNic5.setText(nic);

        if (estado != 2) {
            Log.v(TAG, "procesamiento: estado != 2, mandar a activityMain");
        }
        // Fills the form from the stored meter rows, or skips to step six when there are none.
        validarPaso();

    }

    /**
     * Saves step five in a fixed order. It clears the order's openr_precirel rows, reads every
     * field and spinner, inserts a row per non-blank seal, updates openr_conapanu, openr_nuevoapa
     * and principal_nuevo_medidor, stores the completed seals and opens step six. Any exception
     * inside is caught at the end and ends in the support tutorial.
     */
    private void metodosGuardar(){
        try {

            // Removes the order's earlier seal rows first, so saving this step again does not
            // stack copies of the same seals in openr_precirel.
            db.realizarDelete("openr_precirel","NUM_OS=?", orden);

            num_apa = edtNumMedidor5.getText().toString();
            // The selected position indexes the catalog rows built in validarPaso. For example,
            // position 2 gives filasMarca[2][0], the third brand's code. If a catalog was empty,
            // the position is -1 and indexing throws, which the outer catch handles.
            co_marca = filasMarca[spnMarca5.getSelectedItemPosition()][0];

            tip_apa = filasTipMedidor[spnTipoMedidor5.getSelectedItemPosition()][0];
            prop_apa = filasPropMedidor[spnPropiedadMed5.getSelectedItemPosition()][0];
            aol_apa = edtAOL5.getText().toString();
            tip_fase = filasTipoFase[spnTipoFase5.getSelectedItemPosition()][0];
            tip_tension = filasTipoTension[spnTipoTension5.getSelectedItemPosition()][0];
            tip_inten = filasTipoIntensidad[spnTipoIntensidad5.getSelectedItemPosition()][0];
            constante = edtConstante5.getText().toString();
            tip_regula = filasTipoRegula[spnTipoRegulador5.getSelectedItemPosition()][0];
            longitud = edtLongitud5.getText().toString();
            tipo_mate = filasTipoMate[spnTipoMaterial5.getSelectedItemPosition()][0];
            tipo_nat = filasTipoNatura[spnTipoNaturaleza5.getSelectedItemPosition()][0];
            diametro = edtDiametro5.getText().toString();
            tip_csmo = filasTiposCSMO[spnTipoCSMO5.getSelectedItemPosition()][0];
            num_ruedas = edtNumRuedas5.getText().toString();
            coeficiente = edtCoeficiente5.getText().toString();
            // The reading has to be a whole number. For example, "1234" parses, while "12.5" or an
            // empty field fails here.
            try {
                lectura = Integer.parseInt( edtLectura5.getText().toString() );
            } catch ( NumberFormatException e){
                edtLectura5.setError("La lectura debe ser un numero entero.");
                edtLectura5.requestFocus();
                // Returns before any insert or update, and the user stays on this screen with the
                // error shown on the reading field.
                return;
            }

            // Seal numbers are stored as typed. Only the blank check below trims them.
            sello1 = edtSello15.getText().toString();
            sello2 = edtSello25.getText().toString();

            // The date is taken again at save time; it goes into the seal rows and into every date
            // column of openr_nuevoapa.
            hoy = (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())).format(new Date());

            // A seal field left blank or holding only spaces adds no rows. A filled one adds one
            // openr_precirel row and one principal_sellos row.
            if( !sello1.trim().equals("") ){
                String [] campos = {numlote,orden,num_apa,co_marca,sello1,hoy};
                db.ejecutarSQL("INSERT INTO  openr_precirel (NUM_LOTE,NUM_OS,NUMAPA,MARCA,SELLO,FECHA) VALUES (?,?,?,?,?,?)", campos);

                // The same array variable is reused with four values in the column order of
                // principal_sellos: order, seal, an empty type and a fixed observation.
                campos = new String[]{orden, sello1, "", "En Nuevo Medidor"};
                db.ejecutarSQL("INSERT INTO principal_sellos (ca_orden,sello,tipo,observacion) VALUES (?,?,?,?)", campos);
            }

            if( !sello2.trim().equals("") ){
                String [] campos = {numlote,orden,num_apa,co_marca,sello2,hoy};
                db.ejecutarSQL("INSERT INTO  openr_precirel (NUM_LOTE,NUM_OS,NUMAPA,MARCA,SELLO,FECHA) VALUES (?,?,?,?,?,?)", campos);

                campos = new String[]{orden, sello2, "", "En Nuevo Medidor"};
                db.ejecutarSQL("INSERT INTO principal_sellos (ca_orden,sello,tipo,observacion) VALUES (?,?,?,?)", campos);
            }

            // Values follow the placeholder order of the statement below, with the order number
            // last for the WHERE clause. The reading is bound as a string.
            String  [] nuevo_apa = {num_apa,co_marca,tip_csmo,num_ruedas,coeficiente,constante, String.valueOf(lectura), orden};
            db.ejecutarSQL("UPDATE openr_conapanu SET NUM_APA=?,CO_MARCA=?,TIP_CSMO=?,NUM_RUEDAS=?,COEF_PERDIDAS=?,CONSTANTE=?,LECTURA=? WHERE NUM_OS=?", nuevo_apa);
            // There are twenty values for nineteen SET columns plus NUM_OS. The same save date
            // fills FECHA_INSTA, FECHA_FABR, FECHA_ULT_REVISI, FECHA_PROXIMA_CALIBRAC and
            // FECHA_PROX_VERIFICAC, so the positions of hoy must stay aligned with those columns.
            String  [] medidor = {num_apa, co_marca, tip_apa, prop_apa, aol_apa, tip_fase, tip_tension, hoy, tip_inten, constante, hoy, hoy, tip_regula, longitud, hoy, hoy, tipo_mate,tipo_nat,diametro, orden};
            db.ejecutarSQL("UPDATE openr_nuevoapa SET NUM_APA=?,CO_MARCA=?,TIP_APA=?,PROP_APA=?,AOL_APA=?,TIP_FASE=?,TIP_TENSION=?,FECHA_INSTA=?,TIP_INTENSIDAD=?,CONS_APARAT=?,FECHA_FABR=?,FECHA_ULT_REVISI=?,TIPO_REGULADOR=?,LONGITUD_CONEXION=?,FECHA_PROXIMA_CALIBRAC=?,FECHA_PROX_VERIFICAC=?,TIPO_MATERIAL=?,TIPO_NATURALEZA=?,DIAMETRO=? WHERE NUM_OS=?", medidor);

            // principal_nuevo_medidor receives the results of these database lookups, not the raw
            // codes. The local tipo hides the field of the same name inside this method.
            String codigo = db.buscarCodigoOpen(co_marca);
            String tipo = db.buscarTipoOpen(tip_apa);
            String fase = db.buscarTipoOpen(tip_fase);
            String rango = db.buscarTipoOpen(tip_inten);

            // Laboratory and protocol are saved trimmed, and they are read only here, not loaded
            // back into the form.
            String laboratorio = edtLaboratorio.getText().toString().trim();
            String protocolo = edtProtocolo.getText().toString().trim();

            // The digits column receives the wheel count, and the order number goes last for the
            // WHERE clause.
            String [] camp = {codigo, tipo, String.valueOf(lectura), num_ruedas, fase, rango, laboratorio,protocolo, orden};
            db.ejecutarSQL("UPDATE principal_nuevo_medidor SET marca=?,tipo=?,lectura=?,digitos=?,fases=?,rango=?,laboratorio=?,protocolo=?  WHERE ca_orden=?",camp);

            Log.v(TAG, "procesamiento: mandamos al paso 6");
            // Completed seals are written only after all table updates have succeeded. A seal that
            // was never completed is skipped.
            if (selloDiligenciado1 != null) {
                db.insertarSelloDiligenciado(selloDiligenciado1, 1);
            }

            if (selloDiligenciado2 != null) {
                db.insertarSelloDiligenciado(selloDiligenciado2, 1);
            }


            // Finishing this screen means Back from step six does not come back here.
            startActivity(new Intent(Paso5Activity.this, Paso6Activity.class ));
            finish();

        } catch (Exception e){
            // The exception is reported to Crashlytics and also stored locally with the user, the
            // company, the date, the HH:mm time and the order, acta and lot, so it can be sent
            // with the database.
            Crashlytics.logException(e);
            String fechaCrash = (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())).format(new Date());
            String horaCrash = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(new Date());
            String dataCrash = "Orden: " + orden + " paso: 5 acta: " + acta + " lote: " + numlote;
            db.insertarExcepcion(ManagerLogin.getUsuarioLogueado(this), ManagerLogin.getEmpresa(this) , fechaCrash, horaCrash, String.valueOf(e.getClass()), e.getMessage(), "Error en validarPaso() en el paso 5", dataCrash);
            // Closes this screen and opens the tutorial for sending the database to support.
            mostrarTutorialEnviarBD();
        }

    }

    /**
     * Loads the order's openr_nuevoapa row and, when there is one, fills the text fields and
     * builds all nine catalog spinners with the stored codes preselected. Without a row it goes
     * directly to step six. Any exception, including a missing column, is logged and leads to the
     * support tutorial.
     */
    private void validarPaso() {
        try {
            // Only the first matching row is used, even if the order has several.
            Cursor cNuevoApa = db.realizarQuery("SELECT * FROM openr_nuevoapa WHERE NUM_OS = ?", new String[]{orden});

            if (cNuevoApa.moveToFirst()) {
                // getColumnIndex returns -1 for a column the cursor lacks, and reading that index
                // throws into the catch below.
                num_apa = cNuevoApa.getString(cNuevoApa.getColumnIndex("NUM_APA"));
                co_marca = cNuevoApa.getString(cNuevoApa.getColumnIndex("CO_MARCA"));
                tip_apa = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIP_APA"));
                prop_apa = cNuevoApa.getString(cNuevoApa.getColumnIndex("PROP_APA"));
                aol_apa = cNuevoApa.getString(cNuevoApa.getColumnIndex("AOL_APA"));
                tip_fase = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIP_FASE"));
                tip_tension = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIP_TENSION"));
                tip_inten = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIP_INTENSIDAD"));
                constante = cNuevoApa.getString(cNuevoApa.getColumnIndex("CONS_APARAT"));
                tip_regula = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIPO_REGULADOR"));
                longitud = cNuevoApa.getString(cNuevoApa.getColumnIndex("LONGITUD_CONEXION"));
                tipo_mate = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIPO_MATERIAL"));
                tipo_nat = cNuevoApa.getString(cNuevoApa.getColumnIndex("TIPO_NATURALEZA"));
                diametro = cNuevoApa.getString(cNuevoApa.getColumnIndex("DIAMETRO"));

                // Colocamos en el form los datos recuperados
                edtNumMedidor5.setText(num_apa);

                // Consumption type, wheel count, loss coefficient and reading come from a second
                // table. If it has no row for the order, those fields keep their earlier values
                // and the text boxes stay empty.
                Cursor cConApanu = db.realizarQuery("SELECT * FROM openr_conapanu WHERE NUM_OS=?", new String[]{orden});
                if( cConApanu.moveToFirst() ){
                    tip_csmo = cConApanu.getString(cConApanu.getColumnIndex("TIP_CSMO"));
                    num_ruedas = cConApanu.getString(cConApanu.getColumnIndex("NUM_RUEDAS"));
                    coeficiente = cConApanu.getString(cConApanu.getColumnIndex("COEF_PERDIDAS"));
                    lectura = cConApanu.getInt(cConApanu.getColumnIndex("LECTURA"));
                    edtNumRuedas5.setText(num_ruedas);
                    edtCoeficiente5.setText(coeficiente);
                    edtLectura5.setText(String.valueOf(lectura));
                }
                // The inner cursor is closed whether or not it had a row.
                cConApanu.close();

                edtAOL5.setText(aol_apa);
                edtConstante5.setText(constante);
                edtLongitud5.setText(longitud);
                edtDiametro5.setText(diametro);

                /* Inicia Campos SPINNERS.-*/
                ArrayList<OpenCodigos> list = db.listarOpenCodigos("MC");
                // Every spinner below follows the same pattern: a catalog list by group code, a
                // rows array holding code and description, a description array for the adapter,
                // and the index of the stored code.
                filasMarca = new String[list.size()][2];
                // Defaults to the first item when the stored code is null or not in the catalog.
                int marcaSeleccionada = 0;

                String[] spinnerArray = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    filasMarca[i][0] = list.get(i).getCOD();
                    filasMarca[i][1] = list.get(i).getDESC_COD();
                    spinnerArray[i] = list.get(i).getDESC_COD();

                    // There is no break, so with duplicate codes the last match wins. For example,
                    // stored code "B" in catalog codes [A, B, C] selects index 1.
                    if( co_marca != null ){
                        if( co_marca.equals(list.get(i).getCOD()) ){
                            marcaSeleccionada = i;
                        }
                    }
                }
                // The adapter shows only descriptions, so filasMarca is the only way back from a
                // position to a code.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnMarca5.setAdapter(adapter);
                // Selecting 0 on an empty adapter leaves the spinner with no selection, and
                // getSelectedItemPosition then returns -1 in metodosGuardar.
                spnMarca5.setSelection(marcaSeleccionada);

                // Types come from a separate catalog call using getTIPO and getDESC_TIPO, not the
                // code list used for brands.
                ArrayList<OpenTipos> listMedTipo = db.listarOpenTipos( "TA" );
                filasTipMedidor = new String[listMedTipo.size()][2];
                int medidorSeleccionado = 0;
                String [] spinnerArray2 = new String[listMedTipo.size()];
                for(int i = 0; i < listMedTipo.size(); i++){
                    filasTipMedidor[i][0] = listMedTipo.get(i).getTIPO();
                    filasTipMedidor[i][1] = listMedTipo.get(i).getDESC_TIPO();
                    spinnerArray2[i] = listMedTipo.get(i).getDESC_TIPO();

                    if( tip_apa != null ){
                        if( tip_apa.equals(listMedTipo.get(i).getTIPO()) ){
                            medidorSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter<String> adapterMedidorTipo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray2);
                adapterMedidorTipo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoMedidor5.setAdapter(adapterMedidorTipo);
                spnTipoMedidor5.setSelection(medidorSeleccionado);

                // Clearing the brand list does not affect filasMarca or the adapter, because both
                // hold their own arrays.
                if( list.size() > 0 ) list.clear();
                ArrayList<OpenCodigos> listPropedadMed = db.listarOpenCodigos( "PA" );
                filasPropMedidor = new String[listPropedadMed.size()][2];
                int propiedadSeleccionado = 0;
                String [] spinnerArray3 = new String[listPropedadMed.size()];
                for( int i = 0; i < listPropedadMed.size() ; i++){
                    filasPropMedidor[i][0] = listPropedadMed.get(i).getCOD();
                    filasPropMedidor[i][1] = listPropedadMed.get(i).getDESC_COD();
                    spinnerArray3[i]=listPropedadMed.get(i).getDESC_COD();

                    if( prop_apa != null){
                        if( prop_apa.equals(listPropedadMed.get(i).getCOD()) ){
                            propiedadSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter <String>adapterPropiedad = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerArray3);
                adapterPropiedad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnPropiedadMed5.setAdapter(adapterPropiedad);
                spnPropiedadMed5.setSelection(propiedadSeleccionado);

                if( !listMedTipo.isEmpty() ) listMedTipo.clear();
                ArrayList<OpenTipos> listTipoCSMO = db.listarOpenTipos( "CO");
                filasTiposCSMO = new String[listTipoCSMO.size()][2];
                int csmoSeleccionado = 0;
                String [] spinnerArray4 = new String[listTipoCSMO.size()];
                for( int i = 0; i < listTipoCSMO.size() ; i++){
                    filasTiposCSMO[i][0] = listTipoCSMO.get(i).getTIPO();
                    filasTiposCSMO[i][1] = listTipoCSMO.get(i).getDESC_TIPO();
                    spinnerArray4[i]=listTipoCSMO.get(i).getDESC_TIPO();

                    if( tip_csmo != null){
                        if( tip_csmo.equals(listTipoCSMO.get(i).getTIPO()) ){
                            csmoSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter <String>adapterTipoCSMO = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerArray4);
                adapterTipoCSMO.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoCSMO5.setAdapter(adapterTipoCSMO);
                spnTipoCSMO5.setSelection(csmoSeleccionado);

                if( !listTipoCSMO.isEmpty() ) listTipoCSMO.clear();
                ArrayList<OpenTipos> listTipoFase = db.listarOpenTipos( "FA" );
                filasTipoFase = new String[listTipoFase.size()][2];
                int tipoFaseSeleccionado = 0;
                String[] spinnerArray5 = new String[listTipoFase.size()];
                for (int i = 0; i < listTipoFase.size(); i++) {
                    filasTipoFase[i][0] = listTipoFase.get(i).getTIPO();
                    filasTipoFase[i][1] = listTipoFase.get(i).getDESC_TIPO();
                    spinnerArray5[i] = listTipoFase.get(i).getDESC_TIPO();

                    if( tip_fase != null ){
                        if( tip_fase.equals( listTipoFase.get(i).getTIPO() ) ){
                            tipoFaseSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter<String> adapterTipofase = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray5);
                adapterTipofase.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoFase5.setAdapter(adapterTipofase);
                spnTipoFase5.setSelection(tipoFaseSeleccionado);

                if( !listTipoFase.isEmpty() ) listTipoFase.clear();
                ArrayList<OpenTipos> listTipoTension = db.listarOpenTipos( "TT" );
                filasTipoTension = new String[listTipoTension.size()][2];
                int tipoTensionSeleccionado = 0;
                String[] spiinnerArray6 = new String[listTipoTension.size()];
                for ( int i = 0; i < listTipoTension.size(); i++) {
                    // For tension, regulator and material, only column 0 of the rows array is
                    // filled. Saving reads only column 0.
                    filasTipoTension[i][0] = listTipoTension.get(i).getTIPO();
                    spiinnerArray6[i] = listTipoTension.get(i).getDESC_TIPO();

                    if( tip_tension != null ){
                        if(tip_tension.equals(listTipoTension.get(i).getTIPO())){
                            tipoTensionSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter<String> adapterTipoTension = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spiinnerArray6);
                adapterTipoTension.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoTension5.setAdapter(adapterTipoTension);
                spnTipoTension5.setSelection(tipoTensionSeleccionado);

                if( !listTipoTension.isEmpty() ) listTipoTension.clear();
                ArrayList<OpenTipos> listTipoIntensidad = db.listarOpenTipos("AP");
                filasTipoIntensidad = new String[listTipoIntensidad.size()][2];
                String[] spiinnerArray7 = new String[listTipoIntensidad.size()];
                int tipoIntensidadSeleccionado = 0;
                for (int i = 0; i < listTipoIntensidad.size(); i++) {
                    filasTipoIntensidad[i][0] = listTipoIntensidad.get(i).getTIPO();
                    filasTipoIntensidad[i][1] = listTipoIntensidad.get(i).getDESC_TIPO();
                    spiinnerArray7[i] = listTipoIntensidad.get(i).getDESC_TIPO();

                    if( tip_inten != null ){
                        if (tip_inten.equals( listTipoIntensidad.get(i).getTIPO() ) ){
                            tipoIntensidadSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter<String> adapterTipoIntensidad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spiinnerArray7);
                adapterTipoIntensidad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoIntensidad5.setAdapter(adapterTipoIntensidad);
                spnTipoIntensidad5.setSelection(tipoIntensidadSeleccionado);

                if( !listTipoIntensidad.isEmpty() ) listTipoIntensidad.clear();
                ArrayList<OpenTipos> listTipoRequlador = db.listarOpenTipos("RE");
                filasTipoRegula = new String[listTipoRequlador.size()][2];
                int tipoRegulacionSeleccionado = 0;
                String[] spiinnerArray8 = new String[listTipoRequlador.size()];
                for (int i = 0; i < listTipoRequlador.size(); i++) {
                    filasTipoRegula[i][0] = listTipoRequlador.get(i).getTIPO();
                    spiinnerArray8[i] = listTipoRequlador.get(i).getDESC_TIPO();

                    if( tip_regula != null ){
                        if (tip_regula.equals( listTipoRequlador.get(i).getTIPO() ) ){
                            tipoRegulacionSeleccionado = i;
                        }
                    }

                }
                ArrayAdapter<String> adapterRegula = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spiinnerArray8);
                adapterRegula.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoRegulador5.setAdapter(adapterRegula);
                spnTipoRegulador5.setSelection(tipoRegulacionSeleccionado);

                if( !listTipoRequlador.isEmpty() ) listTipoRequlador.clear();
                ArrayList<OpenTipos> listTipoMaterial = db.listarOpenTipos( "MA" );
                filasTipoMate = new String[listTipoMaterial.size()][2];
                int tipoMaterialSeleccionado = 0;
                String[] spiinnerArray9 = new String[listTipoMaterial.size()];
                for (int i = 0; i < listTipoMaterial.size(); i++) {
                    filasTipoMate[i][0] = listTipoMaterial.get(i).getTIPO();
                    spiinnerArray9[i] = listTipoMaterial.get(i).getDESC_TIPO();

                    if( tipo_mate != null ){
                        if (tipo_mate.equals( listTipoMaterial.get(i).getTIPO() ) ){
                            tipoMaterialSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter<String> adapterMaterial = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spiinnerArray9);
                adapterMaterial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoMaterial5.setAdapter(adapterMaterial);
                spnTipoMaterial5.setSelection(tipoMaterialSeleccionado);

                if( !listTipoMaterial.isEmpty() ) listTipoMaterial.clear();
                ArrayList<OpenTipos> listTipoNaturaleza = db.listarOpenTipos("RF");
                filasTipoNatura = new String[listTipoNaturaleza.size()][2];
                int tipoNaturalezaSeleccionado = 0;
                String[] spiinnerArray10 = new String[listTipoNaturaleza.size()];
                for (int i = 0; i < listTipoNaturaleza.size(); i++) {
                    filasTipoNatura[i][0] = listTipoNaturaleza.get(i).getTIPO();
                    filasTipoNatura[i][1] = listTipoNaturaleza.get(i).getDESC_TIPO();
                    spiinnerArray10[i] = listTipoNaturaleza.get(i).getDESC_TIPO();

                    if( tipo_nat != null ){
                        if( tipo_nat.equals( listTipoNaturaleza.get(i).getTIPO() ) ){
                            tipoNaturalezaSeleccionado = i;
                        }
                    }
                }
                ArrayAdapter<String> adapterNatura = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spiinnerArray10);
                adapterNatura.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTipoNaturaleza5.setAdapter(adapterNatura);
                spnTipoNaturaleza5.setSelection(tipoNaturalezaSeleccionado);

            } else {
                // Reached when the order has no openr_nuevoapa row. The form is never filled and
                // the screen closes straight away.
                Timber.v("procesamiento: no entr\u00f3 al if NIC distinto de vacio, ir a Paso 6");
                startActivity(new Intent(Paso5Activity.this, Paso6Activity.class));
                finish();
            }
            // Closed after either branch. An exception thrown before this line skips it.
            cNuevoApa.close();

        } catch ( Exception e){
            // This is the same local crash record written by metodosGuardar, with the fields
            // separated by commas.
            Crashlytics.logException(e);
            e.printStackTrace();
            String fechaCrash = (new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())).format(new Date());
            String horaCrash = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(new Date());
            String dataCrash = "Orden: " + orden + ", paso: 5, acta: " + acta + ", lote: " + numlote;

            db.insertarExcepcion(ManagerLogin.getUsuarioLogueado(this), ManagerLogin.getEmpresa(this) , fechaCrash, horaCrash, String.valueOf(e.getClass()), e.getMessage(), "Error en validarPaso() en el paso 5", dataCrash);
            mostrarTutorialEnviarBD();
        }
    }

    /**
     * Blocks saving while a seal number is typed but not yet completed in
     * DiligenciarSelloActivity. A blank seal field needs no completion. Shows a toast and returns
     * false on the first failing seal.
     */
    private boolean validarCampos() {

        // For example, seal 1 typed as "A123" with selloDiligenciado1 still null stops the save
        // with the seal 1 message.
        if (!edtSello15.getText().toString().trim().isEmpty() && selloDiligenciado1 == null) {
            Toast.makeText(this, "Debe diligenciar el sello 1", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!edtSello25.getText().toString().trim().isEmpty() && selloDiligenciado2 == null) {
            Toast.makeText(this, "Debe diligenciar el sello 2", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
    * Metodo para mostrar el tutorial y poder enviar la BD al soporte
    * */
    private void mostrarTutorialEnviarBD(){
        // Finishing removes this step from the back stack, so the user does not return to the
        // half-saved form.
        startActivity(new Intent(Paso5Activity.this, TutorialEnviarBDActivity.class));
        finish();
    }

    /**
     * Adds an image row for each completed seal that has a photo path. The name is the order
     * number followed by " SE1" or " SE2", the step is "5", the status is "no_enviada", and the
     * taken date is worked out by FechaUtils from the file path.
     */
    private void guardarImagenes() {
        if (selloDiligenciado1 != null && selloDiligenciado1.getRutaImg() != null) {
            // For order "1001", this row is named "1001 SE1".
            Imagen img1 = new Imagen(db, orden + " SE1", "5", selloDiligenciado1.getRutaImg(), "", "no_enviada", FechaUtils.extraerFechaTomadaImagen(selloDiligenciado1.getRutaImg()), "", orden);
            img1.insertarImagen();
        }
        if (selloDiligenciado2 != null && selloDiligenciado2.getRutaImg() != null) {
            Imagen img2 = new Imagen(db, orden + " SE2", "5", selloDiligenciado2.getRutaImg(), "", "no_enviada", FechaUtils.extraerFechaTomadaImagen(selloDiligenciado2.getRutaImg()), "", orden);
            img2.insertarImagen();
        }

    }

    /**
     * Handles the save button and both seal buttons. Saving requires validarCampos to pass, then
     * stores images and data. A seal button starts the completion screen for the typed seal
     * number.
     */
    @Override
    public void onClick(View view) {
        String sello = null;
        int numSello = -1;

        // The cases rely on R.id values being compile-time constants.
        switch( view.getId() ){
            case R.id.btnGuardar5:

                // Images are stored before the data save, and only when every typed seal is
                // completed.
                if (validarCampos()) {
                    guardarImagenes();
                    metodosGuardar();
                }

                break;
            case R.id.btn_diligenciar_sello1:
                // There is no break after this case, so control continues into the seal 2 case
                // with numSello already 1.
                sello = edtSello15.getText().toString().trim();
                numSello = 1;
            case R.id.btn_diligenciar_sello2:
                // numSello is still -1 only when the seal 2 button was pressed. A fall-through
                // from seal 1 has already set it to 1.
                if (numSello == -1) {
                    sello = edtSello25.getText().toString().trim();
                    numSello = 2;
                }

                if (sello == null || sello.trim().isEmpty()) {
                    Toast.makeText(this, "Debe digitar el sello", Toast.LENGTH_SHORT).show();
                } else {
                    // The completion screen receives the order, a seal type of 1, the seal text,
                    // its slot number and the seal text again as the image name suffix.
                    Intent intent = new Intent(this, DiligenciarSelloActivity.class);
                    intent.putExtra("ARG_ORDEN", orden);
                    intent.putExtra("ARG_TIPO_SELLO", 1);
                    intent.putExtra("ARG_SELLO", sello);
                    intent.putExtra("ARG_NUM_SELLO", numSello);
                    intent.putExtra("ARG_POST_FIJO_NOMBRE_IMG", sello);
                    // Saved in a field so that onActivityResult knows which slot the returned seal
                    // belongs to.
                    numSelloDiligenciar = numSello;
                    startActivityForResult(intent, COD_DILIGENCIAR_SELLO);
                }
                break;
            default:
                Toast.makeText(this, "Debe digitar el sello", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Takes a completed seal from DiligenciarSelloActivity. It stores the seal in the slot chosen
     * by numSelloDiligenciar, tags it with the order, shows its photo, and writes a summary of its
     * state, position, type and color under the matching button. Cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == COD_DILIGENCIAR_SELLO) {
                // With RESULT_OK the extra is assumed to be present. A null extra would fail at
                // setNumOrden below.
                Sello sello = (Sello) data.getSerializableExtra("ARG_SELLO_DILIGENCIADO");

                ImageView imgSelloDiligenciado = null;
                TextView txtInfoSelloDiligenciado = null;

                // If numSelloDiligenciar is neither 1 nor 2, nothing is stored and both views
                // stay null, so the block below is skipped.
                switch (numSelloDiligenciar) {
                    case 1:
                        selloDiligenciado1 = sello;
                        // Tagging the seal with the current order happens before it is later saved
                        // in metodosGuardar.
                        selloDiligenciado1.setNumOrden(orden);
                        imgSelloDiligenciado = imgSello1;
                        txtInfoSelloDiligenciado = txtDiligenciaSello1;
                        break;
                    case 2:
                        selloDiligenciado2 = sello;
                        selloDiligenciado2.setNumOrden(orden);
                        imgSelloDiligenciado = imgSello2;
                        txtInfoSelloDiligenciado = txtDiligenciaSello2;
                        break;
                }

                // Both views are set together, so checking one is enough to know a slot was
                // chosen.
                if (txtInfoSelloDiligenciado != null) {
                    imgSelloDiligenciado.setVisibility(View.VISIBLE);

                    // Both caches are bypassed, so the file is read again every time. If a new
                    // photo was saved under the same path, it shows instead of an older copy.
                    if (sello.getRutaImg() != null) {
                        Glide.with(getApplicationContext()).load(sello.getRutaImg()).
                                diskCacheStrategy(DiskCacheStrategy.NONE).
                                skipMemoryCache(true).
                                into(imgSelloDiligenciado);
                    } else {
                        imgSelloDiligenciado.setVisibility(View.GONE);
                    }

                    // These resource arrays translate the seal's numeric codes into labels.
                    String[] estadosSello = getResources().getStringArray(R.array.estados_sellos);
                    String[] posicionesSello = getResources().getStringArray(R.array.posiciones_sellos);
                    String[] tiposSello = getResources().getStringArray(R.array.tipos_sellos);
                    String[] coloresSello = getResources().getStringArray(R.array.colores_sello);

                    // Each code is used directly as an array index, so it must lie within its
                    // array or this line throws.
                    String estado = estadosSello[sello.getEstado()];
                    String posicion = posicionesSello[sello.getPosicion()];
                    String tipo = tiposSello[sello.getTipo()];
                    String color = coloresSello[sello.getColor()];

                    // For example, a state outside 1 and 7 gives "Estado: <state>, Posicion:
                    // <pos>, Tipo: <type>, Color: <color>", while state 1 gives only "Estado:
                    // <state>".
                    StringBuilder info = new StringBuilder("Estado: " + estado);

                    // Los estados 1 y 7 no muestran posicion, tipo ni color
                    if (sello.getEstado() != 1
                            && sello.getEstado() != 7) {
                        info.append(", ");
                        info.append("Posicion: ");
                        info.append(posicion);
                        info.append(", ");
                        info.append("Tipo: ");
                        info.append(tipo);
                        info.append(", ");
                        info.append("Color: ");
                        info.append(color);
                    }

                    // Replaces any earlier summary for this slot, so completing the same seal
                    // again shows only the latest result.
                    txtInfoSelloDiligenciado.setText(info.toString());
                }
            }

        }

    }
}
