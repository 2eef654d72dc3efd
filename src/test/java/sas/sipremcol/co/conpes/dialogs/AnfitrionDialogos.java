package sas.sipremcol.co.conpes.dialogs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.modelos.principales.OtherSupply;

/**
 * Actividad de prueba que aloja OtherSuplyDialog (la app no le da anfitrion) y guarda lo que le
 * entrega.
 */
public class AnfitrionDialogos extends AppCompatActivity implements OtherSuplyDialog.DialogListener {

    OtherSupply aparato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFinish(OtherSupply otherSupply) {
        aparato = otherSupply;
    }
}
