package sas.sipremcol.co.conpes.dialogs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.modelos.principales.OtherSupply;

/**
 * Actividad de prueba que aloja RemoveMaterialDialog y OtherSuplyDialog (la app no les da
 * anfitrion) y guarda lo que le entregan.
 */
public class AnfitrionDialogos extends AppCompatActivity implements RemoveMaterialDialog.DialogListener,
        InstallMaterialDialog.DialogListener, OtherSuplyDialog.DialogListener {

    String articulo, codigo;
    int cantidad;
    OtherSupply aparato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRemove(String article, String code, int quantity) {
        articulo = article;
        codigo = code;
        cantidad = quantity;
    }

    @Override
    public void onAdd(String title, String description, int amount) {
    }

    @Override
    public void onFinish(OtherSupply otherSupply) {
        aparato = otherSupply;
    }
}
