/*
 * Keeps one Retrofit built for the endpoint that was current when it was created. On each call,
 * getInstance compares that endpoint with Profile.ENDPOINT, so a switched environment gets a fresh
 * client.
 */
package ro.ralnora.elefantmobile.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import ro.ralnora.elefantmobile.util.Profile;

/**
 * One Retrofit for Profile.ENDPOINT, made again when the environment changes. Callbacks run on the
 * main thread.
 */
public class RetrofitSingleton {

	private static RetrofitSingleton instance;

	private final String endpoint;
	private final Retrofit retrofit;

	private RetrofitSingleton(String endpoint) {
		this.endpoint = endpoint;
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// The slash is appended because Retrofit rejects a base URL that does not end in "/".
		// Scalars is added first, so plain String bodies are converted before Gson is tried.
		this.retrofit = new Retrofit.Builder()
				.baseUrl(endpoint + "/")
				.callbackExecutor(mainHandler::post)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	public static synchronized RetrofitSingleton getInstance() {
		if (instance == null || !instance.endpoint.equals(Profile.ENDPOINT)) {
			instance = new RetrofitSingleton(Profile.ENDPOINT);
		}
		return instance;
	}

	public <T> T createService(Class<T> service) {
		return retrofit.create(service);
	}
}
