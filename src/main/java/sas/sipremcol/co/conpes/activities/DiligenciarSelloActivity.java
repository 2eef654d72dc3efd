/*
 * Collects the state, position, type and color of one seal, plus an optional camera photo, and
 * returns them as a Sello. onCreate reads the order, seal label and image-name suffix from the
 * intent and prepares a FotoDeCamara whose file name joins the order and that suffix. It also
 * hides the detail fields whenever the chosen state needs none. clickTomarFoto starts the camera
 * under COD_CAMARA, and onActivityResult keeps the photo path and previews it. clickGuardarSello
 * checks the spinners, treating position 0 as nothing chosen, and finishes with RESULT_OK.
 */
package sas.sipremcol.co.conpes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.modelos.datos.Sello;
import sas.sipremcol.co.conpes.utilidades.ActivityUtils;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.FotoDeCamara;

/**
 * Formulario de un sello que abre Paso5Activity. Devuelve el Sello en ARG_SELLO_DILIGENCIADO; estado,
 * posicion, tipo y color son las posiciones elegidas en los arrays de sellos.
 */
public class DiligenciarSelloActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int COD_CAMARA = 0x217;

    private String orden;
    /**
     * Stays null until a camera result comes back OK; a seal saved without a photo carries a null
     * path.
     */
    private String rutaImg;
    private FotoDeCamara fotoDeCamara;
    private Spinner spnEstado, spnPosicion, spnTipo, spnColor;
    private View layoutDetalle;
    private ImageView imgFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diligenciar_sello);

        Intent intent = getIntent();
        orden = intent.getStringExtra("ARG_ORDEN");
        // Defaults to 0 when absent; it is only used to preselect the type spinner.
        int tipoSello = intent.getIntExtra("ARG_TIPO_SELLO", 0);
        String sello = intent.getStringExtra("ARG_SELLO");
        int numSello = intent.getIntExtra("ARG_NUM_SELLO", 0);
        String postFijo = intent.getStringExtra("ARG_POST_FIJO_NOMBRE_IMG");

        // La foto se guarda en la carpeta de imagenes con el nombre de la orden y el post-fijo
        fotoDeCamara = new FotoDeCamara(this, Constantes.getRutaDestinoImg(orden + "_sello_" + postFijo));

        ((TextView) findViewById(R.id.txt_titulo_sello)).setText("Sello " + numSello + ": " + sello);
        spnEstado = findViewById(R.id.spn_estado_sello);
        spnPosicion = findViewById(R.id.spn_posicion_sello);
        spnTipo = findViewById(R.id.spn_tipo_sello);
        spnColor = findViewById(R.id.spn_color_sello);
        layoutDetalle = findViewById(R.id.layout_detalle_sello);
        imgFoto = findViewById(R.id.img_foto_sello);

        // Only a starting value; the user may change it, and it is read back only when the state
        // needs details.
        spnTipo.setSelection(tipoSello);
        spnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on every state change, so the detail fields appear and disappear as the
                // state moves in and out of the no-detail states.
                layoutDetalle.setVisibility(sinDetalle(position) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Los estados 1 y 7 no llevan posicion, tipo ni color.
     */
    private static boolean sinDetalle(int estado) {
        // Shared by the visibility listener and the save check so both agree. For example, state 7
        // gives true: the details are hidden and position, type and color are saved as 0.
        return estado == 1 || estado == 7;
    }

    public void clickTomarFoto(View view) {
        Constantes.crearRutaCarpetaImg();
        // Solo camara: la galeria no se usa aqui
        ActivityUtils.pedirImgCamaraOrGaleria(this, fotoDeCamara, null, COD_CAMARA, 0);
    }

    public void clickGuardarSello(View view) {
        int estado = spnEstado.getSelectedItemPosition();
        // These stay 0 for states without detail, so 0 in the returned Sello means not applicable.
        int posicion = 0, tipo = 0, color = 0;

        // Position 0 of the state spinner is taken as no selection.
        if (estado == 0) {
            Toast.makeText(this, "Seleccione el estado del sello", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!sinDetalle(estado)) {
            posicion = spnPosicion.getSelectedItemPosition();
            tipo = spnTipo.getSelectedItemPosition();
            color = spnColor.getSelectedItemPosition();
            // Any one of the three left at position 0 blocks the save.
            if (posicion == 0 || tipo == 0 || color == 0) {
                Toast.makeText(this, "Seleccione la posicion, el tipo y el color del sello", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Sello sello = new Sello();
        sello.setNumOrden(orden);
        // May be null when no photo was taken.
        sello.setRutaImg(rutaImg);
        sello.setEstado(estado);
        sello.setPosicion(posicion);
        sello.setTipo(tipo);
        sello.setColor(color);

        // Putting the Sello in an Intent extra compiles only if Sello is Serializable or
        // Parcelable.
        setResult(RESULT_OK, new Intent().putExtra("ARG_SELLO_DILIGENCIADO", sello));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera leaves rutaImg and the preview as they were, so an earlier photo is
        // kept.
        if (requestCode == COD_CAMARA && resultCode == RESULT_OK) {
            rutaImg = fotoDeCamara.getRutaFoto();
            imgFoto.setVisibility(View.VISIBLE);
            // Sin cache, para que una foto repetida en la misma ruta se vea nueva
            Glide.with(getApplicationContext()).load(rutaImg).
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    skipMemoryCache(true).
                    into(imgFoto);
        }
    }
}
