package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Intent de la camara que guarda la foto en el archivo dado, compartido por el FileProvider de la app.
 */
public class FotoDeCamara {

    private final Context context;
    private final File archivo;

    public FotoDeCamara(Context context, File archivo) {
        this.context = context;
        this.archivo = archivo;
    }

    /**
     * Lanza IOException si la carpeta del archivo no existe, pues la camara no tendria donde guardar.
     */
    public Intent takePhotoIntent() throws IOException {
        File carpeta = archivo.getParentFile();
        if (carpeta == null || !carpeta.isDirectory()) {
            throw new IOException("No existe la carpeta de la foto " + carpeta);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", archivo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public String getRutaFoto() {
        return archivo.getAbsolutePath();
    }
}
