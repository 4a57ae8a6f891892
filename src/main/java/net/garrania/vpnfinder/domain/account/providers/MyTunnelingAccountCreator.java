/*
 * Scrapes MyTunneling pages and creates accounts there. The given page yields OpenVPN config
 * links. A server page yields the serverid, a description and a create endpoint chosen from the
 * url. create posts the serverid with the user's username and password and parses the plain-text
 * reply into a CreatedAccount. getCreatePageData must run first because it fills createData, the
 * only state the methods share; create throws IllegalStateException otherwise, and each page load
 * replaces the stored values.
 */
package net.garrania.vpnfinder.domain.account.providers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.garrania.vpnfinder.data.http.DocumentResponse;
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

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyTunnelingAccountCreator extends AccountCreator {
    private HttpFetcher fetcher;
    private HashMap<String, Object> createData;

    public MyTunnelingAccountCreator() {
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String url) throws IOException {
        List<Config> configs = new ArrayList<>();
        // The config list is read from the url passed in, not from a fixed page.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Encoding", "gzip, deflate, br")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.mytunneling.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();

        Document rawDoc = fetcher.fetchDocument(request).getDocument();
        // Each anchor with role button is taken as a config link; its name is the link text with
        // the download prefix removed.
        Elements configLinks = rawDoc.select("a[role='button']");

        if (configLinks != null) {
            for (Element link : configLinks) {
                Config config = new Config(
                        link.text().replace("Download OpenVPN Config for ", ""),
                        link.attr("href")
                );

                System.out.println("MyTunneling Config " + config.getName() + ", " + config.getLink());
                configs.add(config);
            }
        }


        return configs;
    }

    @Override
    public CreatedAccount create(CreateAccountDto dto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");

        // getCreatePageData stores this value under "serverId" while the form field is "serverid";
        // the map key and this lookup must stay identical or a null is read.
        FormBody requestBody = new FormBody.Builder()
                .add("serverid", (String) createData.get("serverId"))
                .add("username", dto.getUsername())
                .add("password", dto.getPassword())
                .build();
        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Host", "www.mytunneling.com")
                .addHeader("Referer", (String) createData.get("serverUrl"))
                .addHeader("Origin", "https://www.mytunneling.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("User-Agent", "Chrome")
                .post(requestBody)
                .build();

        DocumentResponse docResponse = fetcher.fetchDocument(request);
        String responseText = docResponse.getDocument().text();
        CreatedAccount account = null;

        // Empty reply text makes create return null, while non-empty text without "successfully
        // created" is thrown as CreateAccountException.
        if (responseText != null && !responseText.isEmpty()) {
            if (responseText.contains("successfully created")) {
                account = new CreatedAccount(responseText);
                // A missing label makes indexOf return -1 and substring throw; the exception is
                // only printed, and the returned account then holds just the raw text.
                try {
                    String username = responseText
                            .substring(responseText.indexOf("Username : ") + 11, responseText.indexOf("Password"));
                    String password = responseText
                            .substring(responseText.indexOf("Password : ") + 11, responseText.indexOf("Host IP Address"));
                    String host = responseText
                            .substring(responseText.indexOf("Host IP Address : ") + 18, responseText.indexOf("Date Created"));
                    String created = responseText
                            .substring(responseText.indexOf("Date Created : ") + 15, responseText.indexOf("Date Expired"));
                    // The expiry value ends where the sentence "Account will expire on" begins.
                    String expired = responseText
                            .substring(
                                    responseText.indexOf("Date Expired : ") + 15,
                                    responseText.indexOf("Account will expire on")
                            );

                    account.setUsername(username);
                    account.setPassword(password);
                    account.setHost(host);
                    account.setCreated(created);
                    account.setExpired(expired);
                    account.setProvider("MyTunneling");
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            } else {
                throw new CreateAccountException(responseText);
            }
        }

        return account;
    }

    @Override
    public PageData getCreatePageData(String url) throws IOException {
        createData = new HashMap<>();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.mytunneling.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();

        Document rawDoc = fetcher.fetchDocument(request).getDocument();
        String endpoint;

        // The checks run in order and the first match wins. A url containing both "nt-7" and
        // "7days" therefore gets the nt-7 endpoint, one with "monthly" gets create-account-30, and
        // anything else gets the plain create-account form.
        if (url.contains("nt-7")) {
            endpoint = "http://www.mytunneling.com/create-account-nt-7.php";
        } else if (url.contains("7days")) {
            endpoint = "http://www.mytunneling.com/create-account-vpn-7days.php";
        } else if (url.contains("monthly")) {
            endpoint = "http://www.mytunneling.com/create-account-30.php";
        } else {
            endpoint = "http://www.mytunneling.com/create-account.php";
        }

        String serverId = rawDoc.select("input#serverid").attr("value");

        System.out.println("MyTunneling Info " + endpoint + "\nServerId " + serverId);
        createData.put("createEndpoint", endpoint);
        createData.put("serverUrl", url);
        createData.put("serverId", serverId);

        // Strips every "Create Account on " and "Server " from the heading to leave the server
        // name.
        String serverName = rawDoc.select("h1").text()
                .replace("Create Account on ", "")
                .replace("Server ", "");
        // The description is the text of all h4 elements inside div.smallContainer, joined
        // together; it is empty when none match.
        String serverDesc = rawDoc.select("div.smallContainer").select("h4").text();

        return new PageData(serverName, serverDesc);
    }

}
