package sas.sipremcol.co.conpes.utilidades;

public class MatematicasUtils {
    public static double redondearDecimales(double valorInicial, int numeroDecimales) {
        double parteEntera, resultado;
        resultado = valorInicial;
        parteEntera = Math.pow(10, numeroDecimales);
        resultado *= parteEntera;
        resultado = Math.round(resultado);
        resultado = (double) resultado / parteEntera;
        return resultado;
    }
}
