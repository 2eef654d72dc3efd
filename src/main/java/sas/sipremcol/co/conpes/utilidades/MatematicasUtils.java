/*
 * Rounds by scaling, rounding half up and scaling back: 1.2345 with 2 decimals becomes about
 * 123.45, then 123, then 1.23.
 */
package sas.sipremcol.co.conpes.utilidades;

public class MatematicasUtils {
    public static double redondearDecimales(double valorInicial, int numeroDecimales) {
        double factor, resultado;
        resultado = valorInicial;
        factor = Math.pow(10, numeroDecimales);
        resultado *= factor;
        resultado = Math.round(resultado);
        resultado = resultado / factor;
        return resultado;
    }
}
