/*
 * Creates accounts on a VPN provider's web form and finds its config download, scraping HTML with
 * jsoup through an HttpFetcher. getCreatePageData must run first. It only stores the page URL,
 * which serves as both the form target and the Referer, and returns the server name from the page
 * header. create posts the credentials back to that URL, reads the result paragraph and splits it
 * into account fields, adding a port and hub when the stored URL names a Softether server.
 */
package net.garrania.vpnfinder.domain.account.providers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.garrania.vpnfinder.data.http.HttpFetcher;
import net.garrania.vpnfinder.data.network.NetworkClient;
import net.garrania.vpnfinder.domain.account.AccountCreator;
import net.garrania.vpnfinder.domain.account.Config;
import net.garrania.vpnfinder.domain.account.CreateAccountDto;
import net.garrania.vpnfinder.domain.account.CreateAccountException;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.PageData;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class VpnJantitAccountCreator extends AccountCreator {

    /**
     * Holds the create target and the Referer URL, both equal to the page link. It is null until
     * getCreatePageData runs.
     */
    private HashMap<String,Object> createData;
    private HttpFetcher fetcher;

    public VpnJantitAccountCreator(){
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String link) throws IOException {
        List<Config> result = new ArrayList<>();
        Request request = new Request.Builder()
                .url(link)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.vpnjantit.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        // At most one config is returned: the first anchor in the config block, named by the value
        // of its input. If the block is absent, the list is empty.
        Element atag = doc.select("div#u17627 > a").first();
        if (atag != null) {
            Config config = new Config(atag.select("input").attr("value").trim(), atag.attr("href"));
            result.add(config);
            System.out.println("VPNJantit Config " + config.getName() + ", " + config.getLink());
        }
        return result;
    }

    @Override
    public CreatedAccount create(CreateAccountDto accountDto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");
        CreatedAccount account = null;
        RequestBody requestBody = new FormBody.Builder()
                .add("user", accountDto.getUsername())
                .add("pass", accountDto.getPassword())
                .add("ping", "Create Account")
                .build();
        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Host", "www.vpnjantit.com")
                .addHeader("Referer", (String) createData.get("serverUrl"))
                .addHeader("Origin", "http://www.vpnjantit.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("User-Agent", "Chrome")
                .post(requestBody)
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        Element pTag = doc.select("div#u17409 > center > font > p").first();
        String result = null;
        // Without a paragraph, the font element's own text is used, with any "Username Password "
        // text removed.
        if (pTag == null)
            result = doc.select("div#u17409 > center > font").first().text().replace("Username Password ","");
        else
            result = pTag.text();
        if (result == null || result.isEmpty())
            return null;
        // Only replies containing "Congratulation" count as success. Any other text becomes the
        // CreateAccountException message.
        if (!result.contains("Congratulation"))
            throw new CreateAccountException(result);
        account = new CreatedAccount(result);
        try {
            // The creation date uses slashes (yyyy/MM/dd) rather than the dashes used by the other
            // providers, and comes from the local clock.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            // Offsets skip each label: 10 for "Username: " and "Password: ", and 17 for
            // "Expiration Date: ". The expiry runs to the end of the text.
            String username = result.substring(result.indexOf("Username: ") + 10, result.indexOf("Password:"));
            String password = result.substring(result.indexOf("Password: ") + 10, result.indexOf("Expiration Date:"));
            String host;
            String created = dateFormatter.format(new Date());
            String expired = result.substring(result.indexOf("Expiration Date: ") + 17, result.length());
            // Softether servers also report a port and a hub
            if (((String) createData.get("serverUrl")).contains("Softether")) {
                // The port skips the 14-character "Show IP Port: " and ends at "Hub:". The hub
                // skips "Hub: " (5 characters) and ends at "Username:".
                String port = result.substring(result.indexOf("Show IP Port: ") + 14, result.indexOf("Hub:"));
                String hub = result.substring(result.indexOf("Hub: ") + 5, result.indexOf("Username:"));
                account.setPort(port);
                account.setHub(hub);
                // The host skips the 13-character "Server Host: ". For Softether it ends at the
                // port label, otherwise at "Show IP Username". The URL check is case-sensitive.
                host = result.substring(result.indexOf("Server Host: ") + 13, result.indexOf("Show IP Port"));
            }else{
                host = result.substring(result.indexOf("Server Host: ") + 13, result.indexOf("Show IP Username"));
            }
            account.setUsername(username);
            account.setPassword(password);
            account.setHost(host);
            account.setCreated(created);
            account.setExpired(expired);
            account.setProvider("VPNJantit");
        } catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return account;
    }


    @Override
    public PageData getCreatePageData(String link) throws IOException {
        createData = new HashMap<>();
        Request request = new Request.Builder()
                .url(link)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.vpnjantit.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        // The form posts back to the same page, so the link itself is the create target.
        String createEndpoint = link;
        System.out.println("VPNJantit Info " + createEndpoint);
        createData.put("createEndpoint", createEndpoint);
        createData.put("serverUrl", link);
        // The header text, with "Create Account " and "SSH " removed, becomes the server name.
        String serverName = doc.select("div#u17420").text().replace("Create Account ", "").replace("SSH ","");
        return new PageData(serverName);
    }

}
