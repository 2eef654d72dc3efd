package sas.sipremcol.co.conpes.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;

/**
 * Registro de la serie de un articulo serializado (medidor), abierto por InstallMaterialDialog.
 */
public class AgregarSerieMovilActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_serie_movil);
    }
}
