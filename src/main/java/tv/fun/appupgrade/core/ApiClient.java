/*
 * Holds one shared Retrofit for the app behind a lazily created singleton. init builds it with
 * OkHttp timeouts, the fastjson converter from EncryptJsonConverterFactory and an RxJava2 call
 * adapter. createService then turns service interfaces into implementations, so init must run
 * first.
 */
package tv.fun.appupgrade.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import tv.fun.appupgrade.config.UpgradeConfig;

public class ApiClient {
    private static ApiClient instance;

    private static Retrofit retrofit;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        // The outer test skips the lock once the instance exists, and the inner test stops two
        // threads that both saw null from each creating one.
        if(instance == null) {
            synchronized (ApiClient.class) {
                if(instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public void init(UpgradeConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        // Each call replaces the shared Retrofit, and services created earlier stay bound to the
        // old one.
        retrofit = (new Retrofit.Builder()).baseUrl("http://www.test.com")
                .client(builder.build())
                .addConverterFactory(EncryptJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T createService(Class<T> service) {
        // This throws NullPointerException if init has not run yet, because retrofit is still
        // null.
        return retrofit.create(service);
    }
}
