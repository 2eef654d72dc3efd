package sas.sipremcol.co.conpes.utilidades;

import java.io.File;

public class ManipuladorImagen {

    /**
     * Peso del archivo en KB; 0 si no existe o esta vacio.
     */
    public static double pesoKBytesFile(String path) {
        return path == null ? 0 : new File(path).length() / 1024.0;
    }
}
