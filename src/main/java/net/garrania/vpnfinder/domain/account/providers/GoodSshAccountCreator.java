/*
 * Scrapes GoodSSH pages and creates accounts there. A fixed download page yields the list of
 * config links, and a server page yields the _token, batas and ip form values. create posts those
 * values with the user's credentials and turns the reply into a CreatedAccount. getCreatePageData
 * must be called before create, since it fills createData, the only state the two share, and a
 * later call replaces it. No captcha is fetched, so the returned PageData carries only the server
 * name.
 */
package net.garrania.vpnfinder.domain.account.providers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoodSshAccountCreator extends AccountCreator {
    private HttpFetcher fetcher;
    /**
     * Holds the endpoint, the page url, _token, batas and ip from the last page load; null until
     * getCreatePageData runs, and create refuses to run while it is null.
     */
    private HashMap<String, Object> createData;

    public GoodSshAccountCreator() {
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String url) throws IOException {
        List<Config> configs = new ArrayList<>();

        // The url argument is not used; configs always come from this fixed page.
        Request request = new Request.Builder()
                .url("http://goodssh.com/download/config")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "goodssh.com")
                .addHeader("Referer", "http://www.google.com/")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();

        Document rawDoc = fetcher.fetchDocument(request).getDocument();
        Elements configParents = rawDoc.select("div.col-md-4");

        // Each div.col-md-4 becomes one Config, named by its panel heading and linked by its first
        // anchor. A block with no anchor makes first() return null and throws
        // NullPointerException.
        for (Element configParent : configParents) {
            Config config = new Config(
                    configParent.select("div.panel-heading").text().trim(),
                    configParent.select("a").first().attr("href")
            );

            System.out.println("GoodSSH Config " + config.getName() + ", " + config.getLink());
            configs.add(config);
        }

        return configs;
    }

    @Override
    public CreatedAccount create(CreateAccountDto dto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");

        // _token, ip and batas go back exactly as read from the server page, alongside the user's
        // username and password.
        FormBody requestBody = new FormBody.Builder()
                .add("_token", (String) createData.get("token"))
                .add("ip", (String) createData.get("ip"))
                .add("username", dto.getUsername())
                .add("batas", (String) createData.get("batas"))
                .add("password", dto.getPassword())
                .build();

        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .addHeader("Accept-Language", "en-US,en;q=0.8")
                .addHeader("Connection", "keep-alive")
                .addHeader("Host", "www.goodssh.com")
                .addHeader("Referer", (String) createData.get("serverUrl"))
                .addHeader("Origin", "http://www.goodssh.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64)")
                .post(requestBody)
                .build();

        DocumentResponse docResponse = fetcher.fetchDocument(request);
        Document rawDoc = docResponse.getDocument();
        String responseText = rawDoc.text();

        //Successful response
        if (docResponse.getResponse().code() == 200 && rawDoc.select("div.panel-primary").first() != null) {
            // When the last script on the page mentions "Expire Date", it carries the account
            // details as an HTML string.
            Element initScript = rawDoc.select("script").last();

            if (initScript != null
                    && !initScript.data().trim().isEmpty()
                    && initScript.data().contains("Expire Date")) {
                String scriptText = initScript.data();
                // Slices from just past `text: "` (7 characters) to just past "</center>" (9
                // characters), which leaves out the closing quote and comma. That HTML fragment is
                // then parsed to plain text.
                String rawHtml = scriptText.substring(
                        scriptText.indexOf("text: \"") + 7,
                        scriptText.indexOf("</center>\",") + 9
                );
                responseText = Jsoup.parse(rawHtml).text();
            } else {
                // Without such a script, the details are read from the paragraphs in the panel
                // body.
                responseText = rawDoc.select("div.panel-primary > div.panel-body > p").text();
            }
        }

        CreatedAccount account = null;
        if (responseText != null && !responseText.isEmpty()) {
            if (responseText.contains("Expire Date : ")) {
                account = new CreatedAccount(responseText);

                // If a label is missing, substring throws and the exception is only printed. The
                // account is then returned with the raw text and none of its fields set.
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                    // The creation date is the local date at the time of the call, formatted
                    // yyyy-MM-dd, and is not taken from the reply.
                    String created = formatter.format(new Date());
                    // Each field runs from the end of its label to the start of the next one; the
                    // added number is the label's length. For example, "Username : " has 11
                    // characters and "IP : " has 5. Values are not trimmed, so each keeps the
                    // space before the next label.
                    String username = responseText.substring(
                            responseText.indexOf("Username : ") + 11,
                            responseText.indexOf("Password")
                    );
                    String password = responseText.substring(
                            responseText.indexOf("Password : ") + 11,
                            responseText.indexOf("Expire Date")
                    );
                    String host = responseText.substring(
                            responseText.indexOf("IP : ") + 5,
                            responseText.indexOf("Username :")
                    );
                    // Expire Date is the last field, so it runs to the end of the text.
                    String expire = responseText.substring(responseText.indexOf("Expire Date : ") + 14, responseText.length());

                    account.setUsername(username);
                    account.setPassword(password);
                    account.setHost(host);
                    account.setCreated(created);
                    account.setExpired(expire);
                    account.setProvider("GoodSSH");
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
        // The map is replaced before the fetch, so a failed load leaves create working from an
        // empty map rather than from the previous page's values.
        createData = new HashMap<>();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "www.goodssh.com")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();

        Document rawDoc = fetcher.fetchDocument(request).getDocument();
        String token = rawDoc.select("input[name='_token']").attr("value");
        String batas = rawDoc.select("input#batas").attr("value");
        String ip = rawDoc.select("input#ip").attr("value");

        System.out.println("GoodSSH Info http://goodssh.com/servers|"
                + token + "|" + batas + "|" + ip);
        // The post goes to this fixed endpoint whatever url was loaded, and url is kept as the
        // Referer.
        createData.put("createEndpoint", "http://goodssh.com/servers");
        createData.put("serverUrl", url);
        createData.put("token", token);
        createData.put("batas", batas);
        createData.put("ip", ip);

        // first() needs a panel heading inside div.col-md-5; if there is none, this throws
        // NullPointerException.
        String serverName = rawDoc.select("div.col-md-5").select("div.panel-heading").first().text();

        return new PageData(serverName);
    }
}
