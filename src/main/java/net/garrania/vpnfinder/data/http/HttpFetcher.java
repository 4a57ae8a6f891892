/*
 * Runs blocking HTTP requests through a given OkHttp client. Each call returns the body either
 * parsed as an HTML document or as raw bytes, paired with its response. The URL overloads build a
 * plain GET request and pass it to the request overloads.
 */
package net.garrania.vpnfinder.data.http;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;

public class HttpFetcher {

	private OkHttpClient client;

	public HttpFetcher(OkHttpClient client) {
		this.client = client;
	}

	public DocumentResponse fetchDocument(String url) throws IOException {
		Request request = new Request.Builder()
				.url(url).build();

		return fetchDocument(request);
	}

	public DocumentResponse fetchDocument(Request request) throws IOException {
		// execute blocks the calling thread. The body is read fully into memory before the
		// response is closed, so the returned response no longer has a readable body.
		Response response = client.newCall(request).execute();
		String body = response.body().string();
		response.close();
		return new DocumentResponse(Jsoup.parse(body), response);
	}

	public BytesResponse fetchBytes(String url) throws IOException {
		Request request = new Request.Builder()
				.url(url).build();

		return fetchBytes(request);
	}

	public BytesResponse fetchBytes(Request request) throws IOException {
		Response response = client.newCall(request).execute();
		byte[] bytes = response.body().bytes();
		response.close();
		return new BytesResponse(bytes, response);
	}
}
