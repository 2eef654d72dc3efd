/*
 * Shows the irregularities read from the local database as a list and lets the user pick one to
 * report. Tapping a row opens a dialog whose spinner lists the types for that row's id. Confirming
 * with an observation and a selected type returns both to the calling activity and closes this
 * screen. The adapter's click callback drives the dialog, and the db manager created in onCreate
 * serves both queries, so it must exist before any row is clicked.
 */
package sas.sipremcol.co.conpes.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.adapters.IrregularidadesAdapter;
import sas.sipremcol.co.conpes.adapters.SpnUnaLineaAdapter;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.recyclerview.Irregularidad;
import sas.sipremcol.co.conpes.modelos.recyclerview.TipoIrregularidad;

public class ListaIrregularidadesActivity extends AppCompatActivity implements IrregularidadesAdapter.ListenerClick{

    /**
     * Keys of the extras placed in the result intent; the activity that started this one reads the
     * chosen type id and observation with them.
     */
    public static final String EXTRA_ID_TIPO_IRREGULARIDAD_SELECCIONADO = "extra_id_tipo_irregularidad_seleccionado";
    public static final String EXTRA_OBSERVACION = "extra_observacion";

    /**
     * Created in onCreate and reused by every dialog built afterwards.
     */
    private AppDbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_irregularidades);

        db = new AppDbManager(this);//instanciamos el managaer para consultas

        Toolbar toolbar = findViewById(R.id.toolbar_lista_irregularidades);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView listaIrregularidades = findViewById(R.id.recycler_irregularidades);
        listaIrregularidades.setLayoutManager(new LinearLayoutManager(this));

        /*obtenemos las irregularidades de la db*/
        ArrayList<Irregularidad> irregularidades = db.consultarIrregularidades();
        IrregularidadesAdapter adapter = new IrregularidadesAdapter(irregularidades);
        adapter.setListener(this);//registramos el listener del adapter para los clics, necesario para implementar el metodo de la interface de callback
        listaIrregularidades.setAdapter(adapter);
    }

    /*@param idIrregularidad, id de irregularidad seleccionado por el adapter*/
    private AlertDialog crearDialogo(int idIrregularidad){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_tipo_irregularidad,null);
        final Spinner spinner  = view.findViewById(R.id.dialog_spn_tipo_irregularidad);
        final EditText edtobservacion = view.findViewById(R.id.dialog_edt_observacion_irregularidad);

        // Obtenemos los tipos de irregularidad para un tipo de irregularidad
        final ArrayList<TipoIrregularidad> tipoIrregularidades = db.consultarTipoIrregularidadesDeUnaOrden(idIrregularidad);
        // Position 0 is rejected below and position n maps to tipoIrregularidades index n - 1, so
        // the label list is expected to hold one leading entry more than the type list.
        SpnUnaLineaAdapter spnAdapter= new SpnUnaLineaAdapter(this, R.layout.item_texto, TipoIrregularidad.tipoIrregularidadesToStrings(tipoIrregularidades));

        spinner.setAdapter(spnAdapter);

        builder.setView(view)
                .setNegativeButton("cancelar", null )
                .setPositiveButton("agregar", (dialog, which) -> {
                    String observacion = edtobservacion.getText().toString().trim();

                    if (observacion.isEmpty()) {
                        edtobservacion.setError("Campo requerido");
                        edtobservacion.requestFocus();
                        // The click closes the dialog with its field, so the toast is what shows
                        Toast.makeText(this, "Debe ingresar una observación", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Checked only after the observation passes, so an empty observation is
                    // reported first even when no type is chosen.
                    if ( spinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(this, "Debe seleccionar un tipo de irregularidad", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Shifts by one to skip the leading spinner entry, for example position 3
                    // selects tipoIrregularidades.get(2).
                    TipoIrregularidad tipoIrregularidad = tipoIrregularidades.get(spinner.getSelectedItemPosition() - 1);

                    //ocultamos el teclado
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The service can be null, in which case the keyboard is left as it is and the
                    // result is still returned.
                    if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    Intent data = new Intent();
                    data.putExtra(EXTRA_ID_TIPO_IRREGULARIDAD_SELECCIONADO, tipoIrregularidad.getId());
                    data.putExtra(EXTRA_OBSERVACION, observacion);
                    // Only this path sets RESULT_OK; leaving through the up arrow or the back
                    // button keeps the default cancelled result with no data.
                    setResult(RESULT_OK, data);
                    finish();

                });

        return builder.create();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handles the up arrow enabled in onCreate by closing the screen without setting a result.
        if (item.getItemId() == android.R.id.home ){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void clickIrregularidad(Irregularidad irregularidad, int posicion) {
        //este metodo se invocara en cada click de cada fila del recyclerview
        //se mostrara un dialogo para que el usuario ingrese la observacion y el tipo de irregularidad
        AlertDialog d = crearDialogo(irregularidad.getId());
        // Each click builds a new dialog, so the type query runs again for the clicked row every
        // time.
        d.show();
    }
}
