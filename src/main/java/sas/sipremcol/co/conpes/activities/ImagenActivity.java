/*
 * Loads the image at the path passed in "arg_ruta_imagen" into the full-screen ImageView with
 * Glide, tied to this activity's lifecycle; nothing is returned.
 */
package sas.sipremcol.co.conpes.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import sas.sipremcol.co.conpes.R;

/**
 * Muestra a pantalla completa la imagen de la ruta recibida en "arg_ruta_imagen".
 */
public class ImagenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen);

        ImageView imageView = findViewById(R.id.imageview_imagen_completa);
        Glide.with(this).load(getIntent().getStringExtra("arg_ruta_imagen")).into(imageView);
    }
}
