/*
 * Scrapes JetSSH pages and creates accounts there. A fixed config page yields VPN config links. A
 * server page yields the serverid and picks the create endpoint, and create then posts to that
 * endpoint with the user's username and password. getCreatePageData must run first because it
 * fills createData, the only state the methods share; create throws IllegalStateException
 * otherwise, and each new page load replaces the stored values. The plain-text reply is cut into
 * fields between known labels to build a CreatedAccount.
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

public class JetSshAccountCreator extends AccountCreator {
    private HttpFetcher fetcher;
    private HashMap<String, Object> createData;

    public JetSshAccountCreator() {
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String url) throws IOException {
        List<Config> configs = new ArrayList<>();

        // The url argument is not used; configs always come from this fixed page.
        Request request = new Request.Builder()
                .url("http://www.jetssh.com/config-vpn")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.jetssh.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();

        Document rawDoc = fetcher.fetchDocument(request).getDocument();
        Elements configParents = rawDoc.select("div.tt-compare-2-top");

        // Elements.attr returns the href of the first matching anchor that has one, or an empty
        // string. A block without a link therefore gives a Config with an empty link instead of
        // failing.
        for (Element configParent : configParents) {
            Config config = new Config(
                    configParent.select("div.tt-compare-2-title").text(),
                    configParent.select("a").attr("href")
            );

            System.out.println("JetSSH Config " + config.getName() + ", " + config.getLink());
            configs.add(config);
        }

        return configs;
    }

    @Override
    public CreatedAccount create(CreateAccountDto dto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");

        FormBody requestBody = new FormBody.Builder()
                .add("username", dto.getUsername())
                .add("password", dto.getPassword())
                .add("serverid", (String) createData.get("serverid"))
                .build();

        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Host", "www.jetssh.com")
                .addHeader("Referer", (String) createData.get("serverUrl"))
                .addHeader("Origin", "http://www.jetssh.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("User-Agent", "Chrome")
                .post(requestBody)
                .build();

        DocumentResponse docResponse = fetcher.fetchDocument(request);
        String responseText = docResponse.getDocument().text();
        CreatedAccount account = null;

        // Empty reply text makes create return null, while non-empty text without "successfully"
        // is thrown as CreateAccountException.
        if (responseText != null && !responseText.isEmpty()) {
            if (responseText.contains("successfully")) {
                account = new CreatedAccount(responseText);

                // A missing label makes indexOf return -1 and substring throw; the exception is
                // only printed, and the account keeps just the raw text with no fields set.
                try {
                    String username = responseText.substring(
                            responseText.indexOf("Username : ") + 11,
                            responseText.indexOf("Password")
                    );
                    String password = responseText.substring(
                            responseText.indexOf("Password : ") + 11,
                            responseText.indexOf("Created on")
                    );
                    String host = responseText.substring(
                            responseText.indexOf("Host IP : ") + 10,
                            responseText.indexOf("Username :")
                    );
                    String created = responseText.substring(
                            responseText.indexOf("Created on : ") + 13,
                            responseText.indexOf("Expired on")
                    );
                    // This label has no colon, so 11 is the length of "Expired on ", and the value
                    // ends where ". Tolong" begins.
                    String expired = responseText.substring(
                            responseText.indexOf("Expired on ") + 11,
                            responseText.indexOf(". Tolong")
                    );

                    account.setUsername(username);
                    account.setPassword(password);
                    account.setHost(host);
                    account.setCreated(created);
                    account.setExpired(expired);
                    account.setProvider("JetSSH");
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
        // The map is replaced before the fetch, so a failed load leaves create with an empty map
        // rather than the earlier values.
        createData = new HashMap<>();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.jetssh.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();

        Document rawDoc = fetcher.fetchDocument(request).getDocument();
        // The 3-day form is the default, and the 30-day form is chosen only when url contains
        // "30-days". For example, a url ending in "-30-days" posts to the 30-day endpoint, and any
        // other url posts to the 3-day one.
        String endpoint = "http://www.jetssh.com/create-account-vpn-3-days.php";

        if (url.contains("30-days")) {
            endpoint = "http://www.jetssh.com/create-account-vpn-30-days.php";
        }

        String serverId = rawDoc.select("input#serverid").attr("value");

        System.out.println("JetSSH Info " + endpoint + ", " + serverId);
        createData.put("serverid", serverId);
        createData.put("createEndpoint", endpoint);
        createData.put("serverUrl", url);

        // String.replace removes every occurrence of "Create " and "Server " from the heading, not
        // only the first.
        String serverName = rawDoc.select("h1.tt-title-label").text()
                .replace("Create ", "")
                .replace("Server ", "");
        return new PageData(serverName);
    }
}
