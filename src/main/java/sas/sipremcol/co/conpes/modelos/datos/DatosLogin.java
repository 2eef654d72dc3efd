/*
 * Pairs an int usuario with an empresa string; only usuario can be read back, through getUsuario.
 */
package sas.sipremcol.co.conpes.modelos.datos;

public class DatosLogin {

    private int usuario;
    private String empresa;

    public DatosLogin(int usuario, String empresa) {
        this.usuario = usuario;
        this.empresa = empresa;
    }

    public int getUsuario() {
        return usuario;
    }
}
