/*
 * Downloads an info page over a blocking request and keeps two values from it in static fields: a
 * form's action URL as the endpoint, and a message text. The getters return null until fetchInfo
 * has finished.
 */
package net.garrania.vpnfinder.data.scrape;

import java.io.IOException;

import net.garrania.vpnfinder.data.http.DocumentResponse;
import net.garrania.vpnfinder.data.http.HttpFetcher;
import net.garrania.vpnfinder.data.network.NetworkClient;

import org.jsoup.nodes.Document;

public class InfoScraper {

    private static String endpoint;
    private static String message;

    public static void fetchInfo() throws IOException {
        HttpFetcher httpFetcher = new HttpFetcher(NetworkClient.getClient());
        DocumentResponse documentResponse = httpFetcher.fetchDocument("https://app-info.example/p/info.html");

        // attr on the selection returns the action of the first matching form, or an empty string
        // when none match.
        Document doc = documentResponse.getDocument();

        //Set endpoint.
        endpoint = doc.select("form#app_endpoint").attr("action");

        //Set notification message.
        message = doc.select("div#vpn_finder_message").first().text();
    }

    public static String getEndpoint() {
        return endpoint;
    }

    public static String getMessage() {
        return message;
    }
}
