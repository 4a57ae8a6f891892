/*
 * Holds the body bytes of an HTTP response together with the response they came from.
 */
package net.garrania.vpnfinder.data.http;

import okhttp3.Response;

public class BytesResponse {

	private byte[] bytes;
	private Response response;

	public BytesResponse(byte[] bytes, Response response) {
		this.bytes = bytes;
		this.response = response;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
