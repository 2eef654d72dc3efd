package sas.sipremcol.co.conpes.modelos.openr;

import android.content.ContentValues;

/**
 * Modelo que sabe en que tabla va y como se guarda (AppDbManager.insertarModelo).
 */
public interface BaseModelo {

    String getNombreTabla();

    ContentValues toContentValues();
}
