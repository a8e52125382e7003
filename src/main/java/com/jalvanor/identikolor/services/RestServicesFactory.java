/*
 * Builds the Retrofit clients used by RestServices. Each client gets an OkHttpClient with the
 * given connect, read and write timeouts in seconds and an HTTPInterceptor, plus Gson conversion
 * of response bodies. Callbacks are posted to the main looper. The one-argument overload uses 60
 * seconds for all three timeouts.
 */
package com.jalvanor.identikolor.services;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestServicesFactory {

    public static Retrofit createRestClient(String baseURL) {
        return RestServicesFactory.createRestClient(baseURL, 60, 60, 60);
    }

    public static Retrofit createRestClient(String baseURL, int connectTimeout, int readTimeout, int writeTimeout) {

        OkHttpClient okHttpClient = new okhttp3.OkHttpClient().newBuilder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .addInterceptor(new HTTPInterceptor())
                .build();

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                // Callbacks run on the main thread, as Retrofit does by itself only when it
                // recognises the Dalvik VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(baseURL)
                .build();
    }

}
