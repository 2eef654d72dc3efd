package sas.sipremcol.co.conpes.utilidades;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Intent de la camara que guarda la foto en el archivo dado.
 */
public class FotoDeCamara {

    private final File archivo;

    public FotoDeCamara(File archivo) {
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
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(archivo));
        return intent;
    }

    public String getRutaFoto() {
        return archivo.getAbsolutePath();
    }
}
