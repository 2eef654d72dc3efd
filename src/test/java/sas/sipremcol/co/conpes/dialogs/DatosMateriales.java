/*
 * Shared data and screen steps for the material dialog tests. cargar seeds the order and login
 * managers and the tables the dialog reads: order OS1, a client matching the login user, three
 * articles in two families with stock, and material limits for the order's only labor. sql and uno
 * write and read through the AppDbOpenHelper singleton. Each screen step ends in esperar so
 * fragment transactions and shown dialogs settle before a test asserts.
 */
package sas.sipremcol.co.conpes.dialogs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbOpenHelper;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;
import sas.sipremcol.co.conpes.utilidades.ManagerOrden;

/**
 * Datos comunes de las pruebas de mano de obra y materiales (orden OS1, usuario numerico 123) y
 * los pasos de la pantalla que repiten.
 */
public class DatosMateriales {

    public static final String ORDEN = "OS1";

    public static void cargar(Context c) throws Exception {
        ManagerOrden.setOrden(c, ORDEN);
        ManagerLogin.insertarLogin(c, "123", "clave", "2024-01-01", "08:00:00", "imei", "EMP");
        // The nif equals the login user 123; the serial test expects this client's code 7 as
        // codtecnico.
        sql(c, "INSERT INTO clientes (codcliente, nif, nombre) VALUES (7, '123', 'Tecnico')");
        sql(c, "INSERT INTO familias (codfamilia, nombre) VALUES (1, 'Medidores'), (2, 'Cables')");
        sql(c, "INSERT INTO articulos (codarticulo, descripcion, codigoucc, codfamilia, codubicacion, serie, aviso_minimo, conpes) VALUES "
                + "(10, 'Cable', 'U10', 2, 4, 0, 100, 1), (11, 'Conector', 'U11', 2, 4, 0, 100, 1), (12, 'Medidor', 'U12', 1, 4, 1, 100, 1)");
        sql(c, "INSERT INTO articuloscliente (codigo_material, cantidad_material) VALUES (10, 50), (11, 50), (12, 5)");
        sql(c, "INSERT INTO conpes_mano_obra (id, descripcion) VALUES (1, 'Acometida'), (2, 'Cambio de medidor')");
        sql(c, "INSERT INTO conpes_principal_mano_obra (mano_obra_id, num_orden) VALUES (1, ?)", ORDEN);
        // Limits belong to labor 1, the only labor linked to OS1. U10's limit of 20 is under its
        // stock of 50, while U11's limit of 100 is over its stock of 50.
        sql(c, "INSERT INTO conpes_accmat (mano_obra_id, material_coducc, cant_limit) VALUES (1, 'U10', 20), (1, 'U11', 100), (1, 'U12', 20)");
    }

    public static void sql(Context c, String sentencia, Object... args) {
        AppDbOpenHelper.getInstance(c).getWritableDatabase().execSQL(sentencia, args);
    }

    public static String uno(Context c, String consulta, String... args) {
        Cursor cursor = AppDbOpenHelper.getInstance(c).getReadableDatabase().rawQuery(consulta, args);
        // Only the first column of the first row is read; a query with no rows gives null.
        String valor = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return valor;
    }

    public static void esperar() {
        // Advances the paused main looper by 50 ms, running delayed posts as well as those already
        // due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Pulsa el boton de la pantalla y devuelve el dialogo que abre con esa etiqueta. */
    public static DialogFragment abrirDialogo(AppCompatActivity pantalla, int boton, String etiqueta) {
        pantalla.findViewById(boton).performClick();
        esperar();
        // Null when the click opened nothing under that tag.
        return (DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag(etiqueta);
    }

    /** Elige la categoria de la posicion dada en el spinner del dialogo de materiales. */
    public static void categoria(DialogFragment dialogo, int posicion) {
        ((Spinner) dialogo.requireView().findViewById(R.id.spinner_category)).setSelection(posicion);
        esperar();
    }

    /** Toca la fila del material y, si se pide la cantidad, la escribe y pulsa "Agregar". */
    public static void elegir(DialogFragment dialogo, int fila, String cantidad) {
        // A different latest dialog after the click means the row asked for a quantity; otherwise
        // cantidad is ignored.
        Dialog antes = ShadowDialog.getLatestDialog();
        RecyclerView lista = dialogo.requireView().findViewById(R.id.recyclerview);
        lista.findViewHolderForAdapterPosition(fila).itemView.performClick();
        esperar();
        Dialog pregunta = ShadowDialog.getLatestDialog();
        if (pregunta != antes) {
            ((EditText) pregunta.findViewById(R.id.edittext_quantity)).setText(cantidad);
            ((androidx.appcompat.app.AlertDialog) pregunta).getButton(Dialog.BUTTON_POSITIVE).performClick();
            esperar();
        }
    }
}
