/*
 * Creates accounts on a VPN provider's captcha form and finds its config download, scraping HTML
 * with jsoup through an HttpFetcher. getCreatePageData must run first: it stores the form action
 * and the hidden server value, then downloads the captcha image and returns it with the server
 * name. create posts the credentials with the captcha value from CreateAccountDto and parses every
 * account field, including both dates, from the reply text.
 */
package net.garrania.vpnfinder.domain.account.providers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.garrania.vpnfinder.data.http.BytesResponse;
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
import org.jsoup.select.Elements;

public class VpnUdpAccountCreator extends AccountCreator {

    /**
     * Holds the form action, the Referer URL and the hidden server value from the last
     * getCreatePageData call. It is null before that call.
     */
    private HashMap<String,Object> createData;
    private HttpFetcher fetcher;

    public VpnUdpAccountCreator(){
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String link) throws IOException {
        List<Config> result = new ArrayList<>();
        Request request = new Request.Builder()
                .url(link)
                .addHeader(":authority", "vpnudp.com")
                .addHeader(":method", "GET")
                .addHeader("Connection","keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        Elements inputEles = doc.select("form#myForm").first().getElementsByTag("input");
        // The download button is taken by position, as the second-to-last input of the form. The
        // form must therefore hold at least two inputs, or get throws.
        Element downloadConfigBtn = inputEles.get(inputEles.size() - 2);
        if (downloadConfigBtn != null){
            // The config URL is embedded in the button's onClick handler
            String onClickStr = downloadConfigBtn.attr("onClick");
            // The URL runs from the first "http" to the last single quote, so a handler of the
            // form location='<url>' yields <url> without its quotes.
            String url = onClickStr.substring(onClickStr.indexOf("http"),onClickStr.lastIndexOf("'"));
            Config config = new Config("Download Config File", url);
            result.add(config);
            System.out.println("VPNUDP Config " + config.getName() + ", " + config.getLink());
        }
        return result;
    }

    @Override
    public CreatedAccount create(CreateAccountDto accountDto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");
        CreatedAccount account = null;
        RequestBody requestBody = new FormBody.Builder()
                .add("username", accountDto.getUsername())
                .add("password", accountDto.getPassword())
                .add("captcha", accountDto.getCaptcha())
                .add("server", (String) createData.get("server"))
                .build();
        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader(":authority", "vpnudp.com")
                .addHeader(":method", "POST")
                .addHeader("Referer",(String) createData.get("serverUrl"))
                .addHeader("Origin","https://vpnudp.com")
                .addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With","XMLHttpRequest")
                .addHeader("User-Agent","Chrome")
                .post(requestBody)
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        String result = doc.text();
        if (result == null || result.isEmpty())
            return null;
        // Success is recognised only by "successfully created" in the reply. Any other text
        // becomes the exception message.
        if (!result.contains("successfully created"))
            throw new CreateAccountException(result);
        account = new CreatedAccount(result);
        try {
            // Labels appear in the order Server, Username, Password, Created date, Expired date,
            // Protocol. Each field is the text between one label and the next. The offsets skip
            // the labels: 8 for "Server: ", 10 for "Username: " and "Password: ", and 14 for both
            // date labels.
            String username = result.substring(result.indexOf("Username: ") + 10, result.indexOf("Password:"));
            String password = result.substring(result.indexOf("Password: ") + 10, result.indexOf("Created date:"));
            String host = result.substring(result.indexOf("Server: ") + 8, result.indexOf("Username:"));
            // Unlike the other providers, the creation date is the one the reply reports, not the
            // local date.
            String created = result.substring(result.indexOf("Created date: ") + 14, result.indexOf("Expired date:"));
            String expired = result.substring(result.indexOf("Expired date: ") + 14, result.indexOf("Protocol:"));
            account.setUsername(username);
            account.setPassword(password);
            account.setHost(host);
            account.setCreated(created);
            account.setExpired(expired);
            account.setProvider("VPNUDP");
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
                .addHeader(":authority", "vpnudp.com")
                .addHeader(":method", "GET")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        String createEndpoint = doc.select("form#myForm").attr("action");
        // The hidden server input is posted back by create as the server field.
        String server = doc.select("input[name='server']").attr("value");
        String captchaImage = doc.select("img#captcha_img").attr("src");
        System.out.println("VPNUDP Info " + createEndpoint + "|" + server);
        createData.put("createEndpoint", createEndpoint);
        createData.put("serverUrl", link);
        createData.put("server", server);
        // The headline, with its fixed prefix removed, becomes the server name.
        String serverName = doc.select("div.headline > h2").text().replace("Create Premium VPN : VPN Server ", "");
        // The captcha is fetched from the image's src exactly as written on the page. Its bytes go
        // back in PageData alongside the server name.
        BytesResponse captchaResp = fetcher.fetchBytes(captchaImage);
        return new PageData(serverName, captchaResp.getBytes());
    }

}
