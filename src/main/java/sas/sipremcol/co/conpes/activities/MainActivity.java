package sas.sipremcol.co.conpes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;

/**
 * Pantalla principal que abre el login; desde aqui se abre la bandeja de mensajes.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void clickMensajes(View view) {
        startActivity(new Intent(this, BandejaMensajesSipremActivity.class));
    }
}
