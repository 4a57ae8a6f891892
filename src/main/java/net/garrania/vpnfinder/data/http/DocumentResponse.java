/*
 * Pairs a parsed HTML document with the HTTP response it was read from. Both are exposed through
 * getters.
 */
package net.garrania.vpnfinder.data.http;

import okhttp3.Response;

import org.jsoup.nodes.Document;

public class DocumentResponse {

	private Document document;
	private Response response;

	public DocumentResponse(Document document, Response response) {
		this.document = document;
		this.response = response;
	}

	public Document getDocument() {
		return document;
	}

	public Response getResponse() {
		return response;
	}
}
