/*
 * Builds one shared OkHttpClient whose cookies persist through PersistentCookieStore, and wraps it
 * in Retrofit instances that decode JSON with Gson. initialize must run before createRetrofit or
 * getClient, since the client field stays null until then, and every Retrofit built afterwards
 * shares the same client and so the same cookie jar.
 */
package net.garrania.vpnfinder.data.network;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {

    /**
     * Set only by setupClient; calling initialize again replaces it, while Retrofit instances
     * already built keep the client they were given.
     */
    private static OkHttpClient client;

    public static void initialize(Context context) {
        setupClient(context);
    }

    private static void setupClient(Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connect and read timeouts are 30 seconds each; the logging interceptor is attached, but
        // at level NONE it writes nothing.
        client = new OkHttpClient.Builder()
                .cookieJar(createCookieJar(context))
                .addInterceptor(logging)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    private static CookieJar createCookieJar(Context context) {
        return new JavaNetCookieJar(
                new CookieManager(
                        new PersistentCookieStore(context),
                        CookiePolicy.ACCEPT_ALL)
        );
    }
}
