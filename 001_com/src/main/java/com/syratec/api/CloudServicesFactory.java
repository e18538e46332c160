/*
 * Builds a typed Retrofit client for one cloud service. Its OkHttp client takes both connect and
 * read timeouts from the configuration, and bodies go through Gson.
 */
package com.syratec.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the cloud services at a base URL.
 */
public class CloudServicesFactory {

	public static <T> T createCloudService(String baseUrl, Class<T> service, CloudServicesConfiguration configuration) {
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(configuration.getTimeoutMs(), TimeUnit.MILLISECONDS)
				.readTimeout(configuration.getTimeoutMs(), TimeUnit.MILLISECONDS)
				.build();
		return new Retrofit.Builder()
				.baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(service);
	}
}
