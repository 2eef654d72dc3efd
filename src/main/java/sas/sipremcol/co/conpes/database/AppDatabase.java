package sas.sipremcol.co.conpes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * La misma base de datos de AppDbOpenHelper; al llamarla al inicio queda creada y abierta.
 */
public class AppDatabase {

    public static SQLiteDatabase getInstance(Context context) {
        return AppDbOpenHelper.getInstance(context).getWritableDatabase();
    }
}
