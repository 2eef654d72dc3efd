/*
 * Records the serial number typed for a serialized article, then writes the rows that depend on it
 * and closes. onCreate keeps the launching extras and wires the save button. guardar reads the
 * rest of the extras and inserts each row through insertar, which turns alternating column and
 * value strings into ContentValues for AppDbManager.realizarInsert. The "type" extra picks between
 * the conpes_ tables and the dato_material/openr_ tables, and "codfamilia" 1 adds the meter rows.
 * The stock update runs last on either branch.
 */
package sas.sipremcol.co.conpes.activities;

import android.content.ContentValues;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.dialogs.InstallMaterialDialog;

/**
 * Registro de la serie de un articulo serializado (medidor), abierto por InstallMaterialDialog.
 * Guarda la serie, el material instalado en las tablas que revisa el dialogo segun su tipo y baja
 * el stock del cliente.
 */
public class AgregarSerieMovilActivity extends AppCompatActivity {

    private AppDbManager appDbManager;
    private EditText editTextSerie;
    /**
     * Kept from onCreate so guardar can read orden, codarticulo, cantidad, type, codfamilia,
     * coducc and acta when the button is pressed.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_serie_movil);

        appDbManager = new AppDbManager(this);
        extras = getIntent().getExtras();

        ((TextView) findViewById(R.id.textview_articulo)).setText(extras.getString("coducc"));
        editTextSerie = findViewById(R.id.edittext_serie);
        findViewById(R.id.button_guardar_serie).setOnClickListener(v -> guardar());
    }

    private void guardar() {
        String serie = editTextSerie.getText().toString().trim();
        // The text is trimmed first, so a serial made only of spaces also counts as empty; nothing
        // is written and the activity stays open.
        if (serie.isEmpty()) {
            editTextSerie.setError("Este campo es obligatorio.");
            return;
        }

        String orden = extras.getString("orden");
        String codarticulo = extras.getString("codarticulo");
        // Bundle.getInt gives 0 when the extra is absent, so a missing quantity inserts "0" and
        // subtracts nothing from stock.
        int cantidad = extras.getInt("cantidad");
        int type = extras.getInt("type");
        // Only family 1 counts as a meter; a missing "codfamilia" reads as 0, so no meter rows are
        // written.
        boolean esMedidor = extras.getInt("codfamilia") == 1;

        // The series row is written before the branch, so every save stores the serial with its
        // article and order.
        insertar("series", "codarticulo", codarticulo, "serie", serie, "orden", orden);

        if (type == InstallMaterialDialog.Types.CONPES || type == InstallMaterialDialog.Types.CONPES_WITHOUT_RELATION) {
            insertar("conpes_dato_material", "material_coducc", extras.getString("coducc"),
                    "material_cant", String.valueOf(cantidad), "mano_obra_id", "", "num_orden", orden);

            if (esMedidor) {
                // In this branch the three meter rows carry only the order number; the serial
                // itself is stored only in the series row.
                insertar("conpes_nuevoapa", "NUM_OS", orden);
                insertar("conpes_conapanu", "NUM_OS", orden);
                insertar("conpes_principal_nuevo_medidor", "ca_orden", orden);
            }
        } else {
            insertar("dato_material", "dm_codigo", extras.getString("coducc"), "dm_orden", orden,
                    "dm_acta", extras.getString("acta"), "dm_cantmat", String.valueOf(cantidad));

            if (esMedidor) {
                // Here the serial is also copied into the meter rows, as NUM_APA and as numero.
                insertar("openr_nuevoapa", "NUM_OS", orden, "NUM_APA", serie);
                insertar("openr_conapanu", "NUM_OS", orden, "NUM_APA", serie);
                insertar("principal_nuevo_medidor", "ca_orden", orden, "numero", serie);
            }
        }

        // Se descuenta del stock del cliente, como al instalar un material sin serie
        appDbManager.ejecutarSQL("UPDATE articuloscliente SET cantidad_material = cantidad_material - ? WHERE codigo_material = ?",
                new String[]{String.valueOf(cantidad), codarticulo});

        // Runs only after every insert and the stock update have been issued.
        finish();
    }

    /**
     * Inserta una fila con los pares columna, valor dados.
     */
    private void insertar(String tabla, String... columnasYValores) {
        // Arguments must come in key, value pairs. For example, insertar("t", "a", "1", "b", "2")
        // puts a=1 and b=2. An odd count makes the last key read past the end of the array.
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnasYValores.length; i += 2) {
            values.put(columnasYValores[i], columnasYValores[i + 1]);
        }
        appDbManager.realizarInsert(tabla, values);
    }
}
