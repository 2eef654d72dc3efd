package sas.sipremcol.co.conpes.servicioweb;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sas.sipremcol.co.conpes.utilidades.Constantes;

/**
 * Builds the Retrofit client of ServicioSiprem on Constantes.getBaseUrl() (the sipremcol.servidor
 * setting, else production).
 */
public class ServicioWebUtils {

    /** Header that names the app; the server checks it on uploads. It is no secret. */
    private static final String HEADER_APP = "X-Siprem-App";
    private static final String APP = "sas.sipremcol.co.conpes";

    public static ServicioSiprem getServicioWeb() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(getAuthorizationInterceptor())
                .build();
        return new Retrofit.Builder()
                .baseUrl(Constantes.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ServicioSiprem.class);
    }

    /**
     * Adds the app header. With the sipremcol.servidor setting, a request addressed to another
     * host (the fixed address of enviarExceciones) goes to the set server, keeping its path.
     */
    public static Interceptor getAuthorizationInterceptor() {
        return chain -> {
            Request request = chain.request();
            String servidor = System.getProperty("sipremcol.servidor");
            if (servidor != null) {
                HttpUrl base = HttpUrl.get(servidor);
                HttpUrl url = request.url();
                if (!url.host().equals(base.host()) || url.port() != base.port()) {
                    request = request.newBuilder().url(url.newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
                }
            }
            return chain.proceed(request.newBuilder().header(HEADER_APP, APP).build());
        };
    }
}
