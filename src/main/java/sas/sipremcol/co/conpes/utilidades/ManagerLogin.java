/*
 * Records login and logout events as rows of the "login" table and answers questions about them:
 * the latest user, empresa and imei, and whether a user/password pair has logged in before or on a
 * given day. insertarLogin stores the password only as the output of hash, and every lookup that
 * takes a password hashes it the same way, so stored and queried values match. insertarLogout
 * copies the latest login row, hash included, so logout rows match the same lookups. Every method
 * replaces the static appDbManager, so nothing carries between calls except the table.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import sas.sipremcol.co.conpes.database.AppDbManager;

public class ManagerLogin {
    private static AppDbManager appDbManager;

    /**
     * Callers pass the plain password; a null pass fails in hash before anything is written.
     */
    public static void insertarLogin(Context cntx, String usuario, String pass, String fecha, String hora, String imei, String empresa) {
        appDbManager = new AppDbManager(cntx);
        ContentValues cv = new ContentValues();
        cv.put("usuario", usuario);
        cv.put("pass", hash(usuario, pass));
        cv.put("fecha", fecha);
        cv.put("hora", hora);
        cv.put("empresa", empresa);
        cv.put("imei", imei);
        cv.put("accion", "login");
        appDbManager.realizarInsert("login", cv);

    }

    public static void insertarLogout(Context cntx) {
        appDbManager = new AppDbManager(cntx);
        String fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String hora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        // Picks the login row with the highest contador, whatever its date; two logouts in a row
        // both copy that same login.
        Cursor cursor = appDbManager.realizarQuery("SELECT * FROM " + "login" + " WHERE " + "accion" + "='login' ORDER BY " + "contador" + " DESC LIMIT 1", null);
        // Solo se registra el logout si existe un login previo
        if (cursor.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("usuario", cursor.getString(cursor.getColumnIndex("usuario")));
            // The value is already a hash and is copied as is; hashing it again would leave the
            // logout row unmatchable by fechaUltimoLogout and ultimaAccion.
            cv.put("pass", cursor.getString(cursor.getColumnIndex("pass")));
            cv.put("fecha", fecha);
            cv.put("hora", hora);
            cv.put("empresa", cursor.getString(cursor.getColumnIndex("empresa")));
            cv.put("imei", cursor.getString(cursor.getColumnIndex("imei")));
            cv.put("accion", "logout");
            appDbManager.realizarInsert("login", cv);
        }
        cursor.close();
    }

    /**
     * Returns the usuario of the latest login row, or "" when there is none or the database can't
     * be opened; that open failure is the only error caught here, logged and sent to Crashlytics.
     */
    public static String getUsuarioLogueado(Context cntx) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = null;
        String retorno = "";
        try {
            cursor = appDbManager.realizarQuery("SELECT " + "usuario" + " FROM " + "login" + " WHERE " + "accion" + "=?  ORDER BY " + "contador" + " DESC LIMIT 1", new String[]{"login"});
            if (cursor.moveToFirst()) {
                retorno = cursor.getString(cursor.getColumnIndex("usuario"));
            }
        } catch (SQLiteCantOpenDatabaseException SQLE) {
            Log.e("getUsuarioLogueado", "No se pudo abrir la base de datos");
            Crashlytics.logException(SQLE);
        } finally {
            if (cursor != null) cursor.close();
        }
        return retorno;
    }

    /**
     * Same lookup for empresa but without the catch, so an open failure reaches the caller.
     */
    public static String getEmpresa(Context cntx) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT empresa FROM " + "login" + " WHERE " + "accion" + "=? ORDER BY " + "contador" + " DESC LIMIT 1", new String[]{"login"});
        String retorno = "";
        if (cursor.moveToFirst()) retorno = cursor.getString(cursor.getColumnIndex("empresa"));
        cursor.close();
        return retorno;
    }

    public static String getImei(Context cntx) {
        appDbManager = new AppDbManager(cntx);
        // No accion filter here, so the imei comes from the latest row of either kind; "" on an
        // empty table.
        Cursor cursor = appDbManager.realizarQuery("SELECT imei FROM " + "login" + " ORDER BY " + "contador" + " DESC LIMIT 1", null);
        String retorno = "";
        if (cursor.moveToFirst()) retorno = cursor.getString(cursor.getColumnIndex("imei"));
        cursor.close();
        return retorno;
    }

    /**
     * True if any row, login or logout, holds this usuario with the hash of pass.
     */
    public static boolean primerLogin(Context cntx, String user, String pass) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT * FROM " + "login" + " WHERE " + "usuario" + "=? AND " + "pass" + "=?", new String[]{user, hash(user, pass)});
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    /**
     * A wrong password gives "" just like an unknown user, because its hash matches no row.
     */
    public static String fechaUltimoLogin(Context cntx, String user, String pass) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT " + "fecha" + " FROM " + "login" + " WHERE " + "accion" + "=? AND " + "usuario" + "=?" + " AND " + "pass" + "=?" + " ORDER BY " + "contador" + " DESC LIMIT 1", new String[]{"login", user, hash(user, pass)});

        if (cursor.moveToFirst()) {
            String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
            cursor.close();
            return fecha;
        }
        if (!cursor.isClosed()) cursor.close();

        return "";
    }

    /**
     * Matches because insertarLogout copies the login's stored hash rather than hashing again.
     */
    public static String fechaUltimoLogout(Context cntx, String user, String pass) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT " + "fecha" + " FROM " + "login" + " WHERE " + "accion" + "=? AND " + "usuario" + "=?"
                + " AND " + "pass" + "=?" + " ORDER BY " + "contador" + " DESC LIMIT 1", new String[]{"logout", user, hash(user, pass)});

        if (cursor.moveToFirst()) {
            String fecha = cursor.getString(cursor.getColumnIndex("fecha"));
            cursor.close();
            return fecha;
        }
        if (!cursor.isClosed()) cursor.close();

        return "";
    }

    /**
     * date is compared as text with the stored fecha, so it must use the same format as the fecha
     * passed to insertarLogin.
     */
    public static boolean estaLogueadoHoy2(Context cntx, String user, String pass, String date) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT * FROM " + "login" + " WHERE " + "accion" + " =? " + " AND " + "usuario" + "=? AND " + "pass" + "=? AND " + "fecha" + "=?", new String[]{"login", user, hash(user, pass), date});
        boolean existe = cursor.moveToFirst();
        cursor.close();
        return existe;
    }

    /**
     * Looks only at the day's last row across all users: login then logout gives false, logout
     * then a new login gives true, a day with no rows gives false.
     */
    public static boolean estaLogueadoHoy(Context cntx, String date) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT " + "accion" + " FROM " + "login" + " WHERE " + "fecha" + "=? ORDER BY " + "contador" + " DESC LIMIT 1", new String[]{date});
        if (cursor.moveToFirst()) {
            String ultAccion = cursor.getString(cursor.getColumnIndex("accion"));
            Log.v("ultimaAccion", ultAccion);
            cursor.close();
            return ultAccion.equals("login");
        }
        if (!cursor.isClosed()) cursor.close();
        return false;
    }


    /**
     * Returns "login" or "logout" for the pair's latest row, or "" when it has none.
     */
    public static String ultimaAccion(Context cntx, String user, String pass) {
        appDbManager = new AppDbManager(cntx);
        Cursor cursor = appDbManager.realizarQuery("SELECT " + "accion" + " FROM " + "login" + " WHERE " + "usuario" + "=? AND " + "pass" + "=?" + " ORDER BY " + "contador" + " DESC LIMIT 1", new String[]{user, hash(user, pass)});
        if (cursor.moveToFirst()) {
            String accion = cursor.getString(cursor.getColumnIndex("accion"));
            cursor.close();
            return accion;
        }
        if (!cursor.isClosed()) cursor.close();

        return "";
    }

    // La contraseña se guarda y se compara como hash PBKDF2 con el usuario como sal, nunca en claro
    private static String hash(String usuario, String pass) {
        try {
            // Changing the prefix, the 10000 iterations or the 256-bit length changes every hash,
            // so stored rows would stop matching; NO_WRAP keeps the Base64 text on one line for
            // the SQL comparison.
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), ("conpes:" + usuario).getBytes(StandardCharsets.UTF_8), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Reached only if the platform lacks PBKDF2WithHmacSHA1; wrapping it as unchecked
            // keeps it off callers' signatures.
            throw new IllegalStateException(e);
        }
    }
}
