package sas.sipremcol.co.conpes.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;

/**
 * Paso 6 de la orden, al que lleva Paso5Activity; la orden viaja en ManagerOrden.
 */
public class Paso6Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso6);
    }
}
