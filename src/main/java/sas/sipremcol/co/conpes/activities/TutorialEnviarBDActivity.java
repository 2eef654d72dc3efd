/*
 * Uploads this app's SQLite database file to the support server and shows the outcome.
 * clickEnviarBD disables the button and resolves the database path and logged-in user on the main
 * thread. It then runs EnviadorArchivos.subirArchivo on a new thread. mostrarResultado maps the
 * returned code to a message back on the UI thread and re-enables the button.
 */
package sas.sipremcol.co.conpes.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbOpenHelper;
import sas.sipremcol.co.conpes.utilidades.EnviadorArchivos;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

/**
 * Explica al tecnico que la base de datos va al soporte y la envia con EnviadorArchivos.
 */
public class TutorialEnviarBDActivity extends AppCompatActivity {

    private Button btnEnviarBD;
    private TextView txtResultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_enviar_bd);

        btnEnviarBD = findViewById(R.id.btn_enviar_bd);
        txtResultado = findViewById(R.id.txt_resultado_envio_bd);
    }

    public void clickEnviarBD(View view) {
        // Blocks a second upload while one is running; only mostrarResultado enables it again.
        btnEnviarBD.setEnabled(false);
        txtResultado.setText("Enviando la base de datos...");

        String nombreBD = AppDbOpenHelper.getInstance(this).getDatabaseName();
        // getDatabasePath resolves the file of that name in the app's databases folder.
        String rutaBD = getDatabasePath(nombreBD).getAbsolutePath();
        // Read on the main thread before the worker starts, so the thread only uses the captured
        // values.
        String usuario = ManagerLogin.getUsuarioLogueado(this);

        // subirArchivo bloquea, por eso corre fuera del hilo principal
        new Thread(() -> {
            int resultado = EnviadorArchivos.subirArchivo(rutaBD, usuario, nombreBD);
            // TextView and Button changes must happen on the UI thread.
            runOnUiThread(() -> mostrarResultado(resultado));
        }).start();
    }

    /**
     * Any code other than the four known constants falls to the generic unknown-error message.
     */
    private void mostrarResultado(int resultado) {
        switch (resultado) {
            case EnviadorArchivos.ENVIO_EXITOSO:
                txtResultado.setText("La base de datos se envió al soporte.");
                break;
            case EnviadorArchivos.ENVIO_NO_SUCCESFULL:
                txtResultado.setText("El servidor no recibió la base de datos. Intente de nuevo.");
                break;
            case EnviadorArchivos.NO_CONEXION:
                txtResultado.setText("No hay conexión con el servidor. Revise su internet e intente de nuevo.");
                break;
            case EnviadorArchivos.INTERNET_DEFICIENTE:
                txtResultado.setText("La conexión a internet es deficiente. Intente de nuevo.");
                break;
            default:
                txtResultado.setText("Ocurrió un error desconocido al enviar la base de datos.");
                break;
        }
        // Re-enabled after every outcome, success included, so the user can send again.
        btnEnviarBD.setEnabled(true);
    }
}
