/*
 * OkHttp interceptor that forwards each request unchanged and, once the response arrives, logs the
 * request and response body sizes in kilobytes.
 */
package com.jalvanor.identikolor.services;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HTTPInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Response response = chain.proceed(request);

        // A body of unknown length reports -1, which logs as -9.765625E-4 KB.
        if (request.body() != null)
            Log.d("EURO_FORM_APP","request.body().contentLength() : " + request.body().contentLength()/1024.0 + " KB");
        if (response.body() != null)
            Log.d("EURO_FORM_APP","response.body().contentLength() : " + response.body().contentLength()/1024.0 + " KB");


        return response;
    }
}
