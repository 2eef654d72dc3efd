/*
 * Captures a signature drawn with a finger on the Lienzo view and saves it as a PNG. Lienzo
 * collects every touch point in one Path and repaints it on each event. guardar renders the whole
 * view into a bitmap of its current size and writes the file named from quien and orden. It then
 * stores the absolute path in preferences under a key built from quien and returns the path.
 * limpiar resets the Path so the user can start over.
 */
package sas.sipremcol.co.conpes.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.utilidades.Constantes;

import timber.log.Timber;

/**
 * Firma de "quien" (tecnico, usuario o testigo) para la orden "orden". La firma se guarda como PNG
 * en la carpeta de imagenes, su ruta queda en la preferencia "firmas" (rutaFirmaTecnico, ...) y se
 * devuelve como "rutaFirma" con RESULT_OK.
 */
public class FirmaActivity extends AppCompatActivity {

    private Lienzo lienzo;
    private String quien;
    private String orden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma);

        // Used in the title, the file name and the preference key; the key needs it to be non-null
        // and non-empty.
        quien = getIntent().getStringExtra("quien");
        orden = getIntent().getStringExtra("orden");
        lienzo = findViewById(R.id.lienzo_firma);
        TextView textViewQuien = findViewById(R.id.textview_quien_firma);
        textViewQuien.setText("Firma del " + quien + ", orden " + orden);
    }

    public void limpiar(View view) {
        lienzo.limpiar();
    }

    public void guardar(View view) {
        // The Path is empty until a touch has been recorded, and limpiar empties it again.
        if (lienzo.trazo.isEmpty()) {
            Toast.makeText(this, "Debe firmar primero.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the view's current size; Bitmap.createBitmap throws if the view has not been laid
        // out yet and its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(lienzo.getWidth(), lienzo.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view's background and then onDraw's stroke into the bitmap.
        lienzo.draw(new Canvas(bitmap));

        Constantes.crearRutaCarpetaImg();
        File archivo = Constantes.getRutaDestinoImg("firma_" + quien + "_" + orden);
        // try-with-resources closes the stream on both paths. On an IOException no preference is
        // written and the activity stays open for a retry. PNG ignores the quality value 100.
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Timber.e(e, "no se guardo la firma");
            Toast.makeText(this, "No se pudo guardar la firma, revise su almacenamiento.", Toast.LENGTH_SHORT).show();
            return;
        }

        String ruta = archivo.getAbsolutePath();
        // tecnico -> rutaFirmaTecnico
        String clave = "rutaFirma" + quien.substring(0, 1).toUpperCase() + quien.substring(1);
        // For example, "testigo" gives the key rutaFirmaTestigo; an empty quien would make
        // substring(0, 1) throw before this line.
        getSharedPreferences("firmas", MODE_PRIVATE).edit().putString(clave, ruta).apply();

        // The caller gets the same path that was just stored in preferences.
        setResult(RESULT_OK, new Intent().putExtra("rutaFirma", ruta));
        finish();
    }

    /**
     * Vista donde se dibuja la firma con el dedo.
     */
    public static class Lienzo extends View {

        /**
         * One Path holds all strokes; each ACTION_DOWN starts a new subpath with moveTo, so
         * separate strokes are not joined.
         */
        private final Path trazo = new Path();
        private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Lienzo(Context context, AttributeSet attrs) {
            super(context, attrs);
            pincel.setColor(Color.BLACK);
            pincel.setStyle(Paint.Style.STROKE);
            pincel.setStrokeWidth(6f);
        }

        /**
         * Clears the strokes and requests a redraw, so the canvas shows blank at once.
         */
        void limpiar() {
            trazo.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(trazo, pincel);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Other actions, such as ACTION_UP, add nothing to the Path.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    trazo.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    trazo.lineTo(event.getX(), event.getY());
                    break;
            }
            invalidate();
            // Returning true claims the gesture after ACTION_DOWN, so the following ACTION_MOVE
            // events keep arriving here.
            return true;
        }
    }
}
