/*
 * Shows the descripcion of each row in conpes_mano_obra as a pick list, then a second dialog
 * asking for a whole-number quantity, and reports the outcome to the host activity through
 * DialogListener.onFinish. A pick followed by a valid number gives (descripcion, number);
 * cancelling either dialog or typing text that is not an integer gives (null, -1). getInstance
 * stores the order number in the fragment arguments under the key "order".
 */
package sas.sipremcol.co.conpes.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;

/**
 * Lists the CONPES workforces not yet linked to the order. Picking one asks its quantity and hands
 * the description and quantity to the host activity, which must implement DialogListener.
 * Closing without a pick reports (null, -1).
 */
public class FindWorkforceDialog extends DialogFragment {

    /**
     * Set in onCreateDialog from the host activity; the cast throws ClassCastException if the
     * activity does not implement DialogListener.
     */
    private DialogListener listener;

    /**
     * The order goes into a Bundle so it survives the fragment being recreated by the framework.
     */
    public static FindWorkforceDialog getInstance(String order) {
        FindWorkforceDialog dialog = new FindWorkforceDialog();
        Bundle args = new Bundle();
        args.putString("order", order);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Kept here: the quantity dialog answers after this fragment is gone.
        listener = (DialogListener) requireActivity();
        ArrayList<String> names = new ArrayList<>();
        // Row order from this query decides list order, and the which index in the item callback
        // points into names in that same order.
        Cursor cursor = new AppDbManager(requireActivity()).realizarQuery("SELECT descripcion FROM conpes_mano_obra", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        // Tapping an item closes this dialog and opens the quantity dialog with that descripcion;
        // the negative button only dismisses, so onCancel does not fire as well and the listener
        // hears once.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Seleccione una Mano de Obra")
                .setItems(names.toArray(new String[0]), (dialog, which) -> askQuantity(names.get(which)))
                .setNegativeButton("cancelar", (dialog, which) -> listener.onFinish(null, -1))
                .create();
    }

    /**
     * Back press or a touch outside the list dialog ends here and reports (null, -1).
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onFinish(null, -1);
    }

    private void askQuantity(String nameOfWorkforce) {
        // Inflated with a null parent because the AlertDialog attaches the view itself.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(requireActivity()).inflate(R.layout.alertdialog_quantity, null);
        // Not cancelable: back and outside touches are ignored, so only Agregar or cancelar close
        // it and either one reports to the listener.
        new AlertDialog.Builder(requireActivity())
                .setTitle("Ingrese la Cantidad")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("Agregar", (dialog, which) -> {
                    EditText quantity = view.findViewById(R.id.edittext_quantity);
                    try {
                        // Example: "12" gives onFinish(name, 12); an empty field or "abc" throws
                        // NumberFormatException and lands in the catch. A leading sign is
                        // accepted, so "-3" passes -3.
                        listener.onFinish(nameOfWorkforce, Integer.parseInt(quantity.getText().toString()));
                    } catch (NumberFormatException e) {
                        Toast.makeText(view.getContext(), "Debe ingresar una cantidad válida", Toast.LENGTH_LONG).show();
                        listener.onFinish(null, -1);
                    }
                })
                .setNegativeButton("cancelar", (dialog, which) -> listener.onFinish(null, -1))
                .create().show();
    }

    public interface DialogListener {
        void onFinish(String nameOfWorkforce, int cantidad);
    }
}
