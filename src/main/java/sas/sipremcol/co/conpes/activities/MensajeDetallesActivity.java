/*
 * Shows one inbox message. The toolbar becomes the action bar with an up arrow. The title and
 * subtitle come from intent extras, and the body is read once from AppDbManager by the message id.
 * The up arrow just finishes the activity.
 */
package sas.sipremcol.co.conpes.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;

/**
 * Muestra un mensaje de la bandeja: titulo y subtitulo llegan como extras, el contenido se lee de la db por el id.
 */
public class MensajeDetallesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje_detalles);

        Toolbar toolbar = findViewById(R.id.toolbar_mensaje_detalles);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up arrow are set only when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Mensaje");
        }

        TextView txtTitulo = findViewById(R.id.txt_titulo_detalle);
        TextView txtSubtitulo = findViewById(R.id.txt_subtitulo_detalle);
        TextView txtContenido = findViewById(R.id.txt_contenido_detalle);

        // 0 is used when the "id" extra is absent.
        int id = getIntent().getIntExtra("id", 0);
        txtTitulo.setText(getIntent().getStringExtra("titulo"));
        txtSubtitulo.setText(getIntent().getStringExtra("subtitulo"));
        // The content is read a single time, at creation; later changes to the message are not
        // shown.
        txtContenido.setText(new AppDbManager(this).getContenidoMensaje(id));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Finishing returns to whichever screen opened this one, instead of navigating to a fixed
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
