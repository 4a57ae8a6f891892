/*
 * Scrapes a FastSSH server page for its hidden form values and two captcha images, then posts a
 * filled-in form to create an account and parses the plain-text reply into a CreatedAccount.
 * getCreatePageData must run before create: it fills createData with the endpoint, the page url,
 * serverid, ssid and the captcha operator, and create reads those back. If createData was never
 * set, create throws IllegalStateException. Each new getCreatePageData call replaces that state,
 * so create uses the most recently loaded page. Both methods send their requests through one
 * HttpFetcher built with longer timeouts.
 */
package net.garrania.vpnfinder.domain.account.providers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garrania.vpnfinder.data.http.BytesResponse;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FastSshAccountCreator extends AccountCreator {
    private HttpFetcher fetcher;
    /**
     * Values scraped by getCreatePageData and read back by create under the same string keys; null
     * until the first page load.
     */
    private HashMap<String, Object> createData;

    public FastSshAccountCreator() {
        // Derives a client from the shared one with 45-second connect and read timeouts, leaving
        // the shared client's own settings as they were.
        OkHttpClient client = NetworkClient.getClient().newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();

        fetcher = new HttpFetcher(client);
    }

    @Override
    public List<Config> getVPNConfig(String url) throws IOException {
        return null;
    }

    @Override
    public CreatedAccount create(CreateAccountDto dto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");

        FormBody body = new FormBody.Builder()
                .add("serverid", (String) createData.get("serverid"))
                .add("username", dto.getUsername())
                .add("password", dto.getPassword())
                .add("ssid", (String) createData.get("ssid"))
                .add("captcha", dto.getCaptcha())
                .build();

        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Host", "www.fastssh.com")
                .addHeader("Referer", (String) createData.get("serverUrl"))
                .addHeader("Origin", "https://www.fastssh.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("User-Agent", "Chrome")
                .post(body)
                .build();

        // Empty reply text makes create return null, while non-empty text without "successfully
        // created" is thrown as CreateAccountException.
        DocumentResponse docResponse = fetcher.fetchDocument(request);
        String responseText = docResponse.getDocument().text();
        CreatedAccount account = null;

        if (responseText != null && !responseText.isEmpty()) {
            if (responseText.contains("successfully created")) {
                account = new CreatedAccount(responseText);
                // If any label is missing, indexOf gives -1 and substring throws; the exception is
                // only printed. The account is then returned holding just the raw text, with none
                // of its fields set, because every setter runs after all the substrings.
                try {
                    // Each field is the text between its label and the next label; the added 14 or
                    // 15 is the label's own length. For example, "Username SE : " has 14
                    // characters, so "Username SE : abc Password SE" yields "abc " with its
                    // trailing space, since no value is trimmed.
                    String username = responseText
                            .substring(responseText.indexOf("Username SE : ") + 14, responseText.indexOf("Password SE"));
                    String password = responseText
                            .substring(responseText.indexOf("Password SE : ") + 14, responseText.indexOf("Host IP Addr"));
                    String host = responseText
                            .substring(responseText.indexOf("Host IP Addr : ") + 15, responseText.indexOf("Date Created"));
                    String created = responseText
                            .substring(responseText.indexOf("Date Created : ") + 15, responseText.indexOf("Date Expired"));
                    String expired = responseText
                            .substring(responseText.indexOf("Date Expired : ") + 15, responseText.indexOf("Account will"));

                    account.setUsername(username);
                    account.setPassword(password);
                    account.setHost(host);
                    account.setCreated(created);
                    account.setExpired(expired);
                    account.setProvider("FastSSH");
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
                .addHeader("Host", "www.fastssh.com")
                .addHeader("Referer", url)
                .addHeader("User-Agent", "Mozilla/5.0")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .build();

        DocumentResponse docResponse = fetcher.fetchDocument(request);
        Document rawDoc = docResponse.getDocument();
        // Set-Cookie is read only to log whether one arrived; the brackets are stripped, and the
        // value is neither stored nor sent.
        String cookies = (docResponse.getResponse().header("Set-Cookie") != null
                ? docResponse.getResponse().header("Set-Cookie").replace("[", "").replace("]", "")
                : "");

        String serverId = rawDoc.select("input#serverid").attr("value");
        String ssid = rawDoc.select("input#ssid").attr("value");

        // The captcha row is the first label containing "=" under the ssid input's parent. Without
        // an ssid input or such a label, first() returns null and this throws
        // NullPointerException.
        Element captchaRow = rawDoc.select("input#ssid").first().parent().select("label:contains(=)").first();
        // The row's first and last images are the two captcha pictures; if there is only one
        // image, both URLs are the same.
        String captchaUrl1 = captchaRow.select("img").first().attr("src");
        String captchaUrl2 = captchaRow.select("img").last().attr("src");
        // The label text with "=" removed is kept as the operator and handed to the caller in
        // extras.
        String operator = captchaRow.text().replace("=", "").trim();

        // The session cookie itself is not logged
        System.out.println("FastSSH Info https://www.fastssh.com/create-softether.php|"
                + serverId + "|" + ssid + "|" + operator
                + "\nCaptcha 1: " + captchaUrl1 + "\nCaptcha 2: " + captchaUrl2
                + "\nCookie: " + (cookies.isEmpty() ? "none" : "[redacted]"));

        // The post always goes to this fixed endpoint whatever url was loaded; url itself is kept
        // so create can send it as the Referer.
        createData.put("createEndpoint", "https://www.fastssh.com/create-softether.php");
        createData.put("serverUrl", url);
        createData.put("serverid", serverId);
        createData.put("ssid", ssid);
        createData.put("operator", operator);

        String serverName = rawDoc.select("h2.title").text().replace("Create new account for ", "");
        // Downloads both captcha images for the caller to show; the caller's answer comes back
        // later through the dto's captcha field.
        BytesResponse captcha1Response = fetcher.fetchBytes(captchaUrl1);
        BytesResponse captcha2Response = fetcher.fetchBytes(captchaUrl2);

        PageData pageData = new PageData(serverName);
        pageData.setCaptcha(captcha1Response.getBytes());
        pageData.setSecondCaptcha(captcha2Response.getBytes());

        HashMap<String, String> extras = new HashMap<>();
        extras.put("operator", operator);

        pageData.setExtras(extras);
        return pageData;
    }
}
