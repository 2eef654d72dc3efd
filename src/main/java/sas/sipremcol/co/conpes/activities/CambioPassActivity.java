/*
 * Handles a password reset in two steps on one screen, with a single button whose action depends
 * on tokenSend. In the first step it sends the user name to the web service. An "ok" reply carries
 * a numeric code, which is stored in the "token" preferences, and the screen switches to the
 * new-password form. In the second step it checks that the fields are filled, that the two
 * passwords match and that the typed code equals the stored one. Only then does it send the new
 * password through a Retrofit client built for that call, and it closes with RESULT_OK when the
 * reply is "ok_pass".
 */
package sas.sipremcol.co.conpes.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.respuestasjson.Mensaje;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaVerificarUsuario;
import sas.sipremcol.co.conpes.servicioweb.ServicioSiprem;
import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;
import sas.sipremcol.co.conpes.utilidades.Constantes;

import timber.log.Timber;

public class CambioPassActivity extends AppCompatActivity {

    private ProgressDialog progressDialogo;
    private ServicioSiprem servicioSiprem;
    /**
     * Preferences file "token"; its "codigo" entry holds the code from the last "ok" verification.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedEditor;

    private EditText editTextUser,editTextPassword,editTextPasswordRepeat,editTextCode;
    private LinearLayout linearLayoutUser,linearLayoutChangePassword;
    private Button button;

    /**
     * False while the user form is active. It becomes true only on an "ok" verification reply, and
     * nothing in this class sets it back to false.
     */
    private boolean tokenSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cambio_pass);
        instanceObjects();
        iniciarServicioWeb();
    }

    private void instanceObjects() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        linearLayoutUser = findViewById(R.id.linearlayout_validate_user);
        linearLayoutChangePassword = findViewById(R.id.linearlayout_change_password);
        editTextUser = findViewById(R.id.edittext_user);
        editTextPassword = findViewById(R.id.edittext_password);
        editTextPasswordRepeat = findViewById(R.id.edittext_password_repeat);
        editTextCode = findViewById(R.id.edittext_code);
        button = findViewById(R.id.button);

        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar was installed. The toolbar set just above is what
        // provides it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Restablecer Contraseña");

        sharedPreferences = getSharedPreferences("token",MODE_PRIVATE);
        sharedEditor = sharedPreferences.edit();

        progressDialogo = new ProgressDialog(this);
        progressDialogo.setCancelable(false);

        // The screen starts on the user form, and the button label matches the first step.
        linearLayoutUser.setVisibility(View.VISIBLE);
        button.setText("Verificar Usuario");
    }

    private void iniciarServicioWeb() {

        // Consumo del servicio web
        servicioSiprem = ServicioWebUtils.getServicioWeb();
    }

    /**
     * Button handler. Before a code is sent it validates form 0 and verifies the user. Afterwards
     * it validates form 1 and the password match, then checks the code.
     */
    public void clickAction(View view) {

        if(!tokenSend){
            if (validateFields(0)) {
                verifyUserandSendToken();
            }
        }else{
            if (validateFields(1)) {
                // Solo se cambia la contraseña si coinciden y el código es el enviado
                if (passCoincide()) {
                    // The typed code is compared as an int with the stored one. getInt returns 0
                    // when no code has been stored.
                    if(Integer.parseInt(editTextCode.getText().toString()) == sharedPreferences.getInt("codigo", 0)){
                        proccessChangePassword();
                    }else{
                        editTextCode.setError("El código ingresado no coincide con el código enviado");
                        editTextCode.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * With formNro 0 only the user field is checked. With 1, the password, repeat and code fields
     * are checked in that order, and the else-if chain stops at the first empty one, so only one
     * error is shown. Any other value returns true.
     */
    private boolean validateFields(int formNro) {

        boolean correcto = true;

        if (formNro == 0) {


            if (editTextUser.getText().toString().trim().isEmpty()) {
                editTextUser.setError("El usuario es obligatorio");
                editTextUser.requestFocus();
                correcto = false;
            }
        }else if(formNro == 1){
            if (editTextPassword.getText().toString().trim().isEmpty()) {
                editTextPassword.setError("Debe ingresar una contraseña");
                editTextPassword.requestFocus();
                correcto = false;
            } else if (editTextPasswordRepeat.getText().toString().trim().isEmpty()) {
                editTextPasswordRepeat.setError("Campo obligatorio");
                editTextPasswordRepeat.requestFocus();
                correcto = false;
            }else if (editTextCode.getText().toString().trim().isEmpty()) {
                editTextCode.setError("Campo obligatorio");
                editTextCode.requestFocus();
                correcto = false;
            }

        }

        return correcto;
    }

    /**
     * Both passwords are trimmed before comparing. A mismatch puts the error on the repeat field.
     */
    private boolean passCoincide() {
        boolean correcto = true;
        if (!Objects.requireNonNull(editTextPassword).getText().toString().trim().equals(editTextPasswordRepeat.getText().toString().trim())) {
            editTextPasswordRepeat.setError("Las contraseñas no coinciden");
            editTextPasswordRepeat.requestFocus();
            correcto = false;
        }

        return correcto;
    }

    private void verifyUserandSendToken() {

        // The dialog is not cancelable, so it stays up until a callback dismisses it.
        progressDialogo.setTitle("Verificando datos...");
        progressDialogo.setMessage("por favor, espere un momento.");
        progressDialogo.show();

        String usuario = editTextUser.getText().toString().trim();
        Call<RespuestaVerificarUsuario> llamadaVerificarUsuario = servicioSiprem.verificarUsuario(usuario);

        llamadaVerificarUsuario.enqueue(new Callback<RespuestaVerificarUsuario>() {
            @Override
            public void onResponse(@NonNull Call<RespuestaVerificarUsuario> call, @NonNull Response<RespuestaVerificarUsuario> response) {

                // The body is also null for non-2xx responses, and those fall into the generic
                // error branch below.
                RespuestaVerificarUsuario respuesta = response.body();

                if (respuesta != null) {

                    switch (respuesta.getMensaje()) {

                        case "ok": //Si se pudo generar el código
                            progressDialogo.dismiss();
                            tokenSend = true;
                            // apply() writes the code asynchronously; the in-memory preferences
                            // already return it for the later comparison in clickAction.
                            sharedEditor.putInt("codigo",respuesta.getCodigo());
                            sharedEditor.apply();

                            // This swaps to the second form and relabels the button, matching the
                            // new tokenSend value.
                            linearLayoutUser.setVisibility(View.GONE);
                            linearLayoutChangePassword.setVisibility(View.VISIBLE);
                            editTextPassword.requestFocus();
                            button.setText("Cambiar Contraseña");
                            break;

                        case "no_match": //Si el usuario no existe en la base de datos
                            progressDialogo.dismiss();
                            Snackbar.make(findViewById(R.id.coordinatorlayout), "El usuario no se encuentra registrado en nuestra base de datos", Snackbar.LENGTH_LONG).show();
                            break;

                        case "no_phone": //Si el usuario no tiene un teléfono registrado
                            progressDialogo.dismiss();
                            Snackbar.make(findViewById(R.id.coordinatorlayout), "El usuario no posee registrado ningún número de teléfono.", Snackbar.LENGTH_LONG).show();
                            break;

                        case "no_time": //Si está fuera del horario entre 8:00 am y 9:00 pm.
                            progressDialogo.dismiss();
                            Snackbar.make(findViewById(R.id.coordinatorlayout), "El proceso de cambio de comtraseña solo puede hacerse entre las 8 A.M. y las 9 P.M.", Snackbar.LENGTH_LONG).show();
                            break;

                        case "fail": //El sms no se pudo enviar
                            progressDialogo.dismiss();
                            Snackbar.make(findViewById(R.id.coordinatorlayout), "Mensaje de texto no enviado intente de nuevo mas tarde", Snackbar.LENGTH_LONG).show();
                            break;
                    }

                } else {
                    progressDialogo.dismiss();
                    //Mostrar error
                    Snackbar.make(findViewById(R.id.coordinatorlayout), "Mensaje de texto no enviado intente de nuevo mas tarde", Snackbar.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<RespuestaVerificarUsuario> call, @NonNull Throwable t) {
                progressDialogo.dismiss();
                Snackbar.make(findViewById(R.id.coordinatorlayout), "Ocurrió un inconveniente, intente de nuevo mas tarde", Snackbar.LENGTH_LONG).show();

            }
        });


    }

    private void proccessChangePassword() {
        progressDialogo.setTitle("Procesando...");
        progressDialogo.setMessage("por favor, espere un momento.");
        progressDialogo.show();

        // HTTP log lines go to Timber under the tag "pruebaSms", at verbose level.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(s -> Timber.tag("pruebaSms").v(s));
        // Sin cuerpo en el log: la petición lleva la contraseña nueva
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        OkHttpClient client = httpClient.addInterceptor(logging).build();

        // A separate Retrofit client is built from the same base URL and Gson converter. It
        // replaces the servicioSiprem field, so any later calls from this screen use this client
        // as well.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constantes.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        servicioSiprem = retrofit.create(ServicioSiprem.class);

        // The "newPass" action sends the trimmed user name and new password. The code itself is
        // not sent.
        Call<Mensaje> llamadaCambioPass = servicioSiprem.enviarCambioPass("newPass",
                editTextUser.getText().toString().trim(),editTextPassword.getText().toString().trim());

        llamadaCambioPass.enqueue(new Callback<Mensaje>() {

            @Override
            public void onResponse(@NonNull Call<Mensaje> call, @NonNull Response<Mensaje> response) {
                Mensaje respuesta = response.body();
                if (respuesta != null) {
                    // Only the exact reply "ok_pass" counts as success. The caller receives
                    // RESULT_OK, and any other reply shows the generic error.
                    if("ok_pass".equals(respuesta.getMensaje())){
                        progressDialogo.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        progressDialogo.dismiss();
                        Snackbar.make(findViewById(R.id.coordinatorlayout), "Ocurrió un inconveniente, intente de nuevo mas tarde", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    progressDialogo.dismiss();
                    //Mostrar error
                    Snackbar.make(findViewById(R.id.coordinatorlayout), "Ocurrió un inconveniente, intente de nuevo mas tarde", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Mensaje> call, @NonNull Throwable t) {
                progressDialogo.dismiss();
                Snackbar.make(findViewById(R.id.coordinatorlayout), "Ocurrió un inconveniente, intente de nuevo mas tarde", Snackbar.LENGTH_LONG).show();

            }
        });


    }
}
