/*
 * Builds one OkHttp client carrying CustomInterceptor and one Retrofit instance on top of it, with
 * Gson parsing. getInstance creates them on first use, and create turns a service interface such
 * as SuperSDKApi into calls against api_url.
 */
package com.fenranix.auth.api;

import android.content.Context;

import com.fenranix.auth.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance every ApiComponent shares. The base URL is the api_url setting.
 */
public class RetrofitComponent {

    /**
     * Built on the first getInstance call and kept for the life of the process. Later contexts are
     * ignored, so a later change to api_url's resources does not reach it.
     */
    private static RetrofitComponent sInstance;

    private Retrofit mRetrofit;

    /**
     * Receives the application context, which the interceptor can keep without holding an
     * activity.
     */
    private RetrofitComponent(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CustomInterceptor(context))
                .build();
        // Retrofit requires the base URL to end with "/", or build throws. Relative paths such as
        // "login" are resolved against it.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * synchronized, so two threads calling at the same time cannot build two instances.
     */
    public static synchronized RetrofitComponent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RetrofitComponent(context.getApplicationContext());
        }
        return sInstance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
