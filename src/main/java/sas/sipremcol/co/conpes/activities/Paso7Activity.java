package sas.sipremcol.co.conpes.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;

/**
 * Paso 7 de la orden, al que lleva BeforeStep7Activity con la anomalia; la orden viaja en ManagerOrden.
 */
public class Paso7Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso7);
    }
}
