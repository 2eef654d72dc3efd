package sas.sipremcol.co.conpes.modelos.enviodatos.enviarordenesrealizadas;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.models.conpes.ConpesPrincipal;
import sas.sipremcol.co.conpes.modelos.open.OpenOrdenes;

/**
 * The executed orders sent to the server as JSON: who sends them and the orders ready to go.
 */
public class PaqueteOrdenesRealizadas {

    private String usuario;
    private String empresa;
    private ArrayList<OpenOrdenes> ordenes;
    private ArrayList<ConpesPrincipal> ordenesConpes;

    public PaqueteOrdenesRealizadas(String usuario, String empresa, ArrayList<OpenOrdenes> ordenes,
                                    ArrayList<ConpesPrincipal> ordenesConpes) {
        this.usuario = usuario;
        this.empresa = empresa;
        this.ordenes = ordenes;
        this.ordenesConpes = ordenesConpes;
    }
}
