/*
 * Automates account creation on a VPN provider's web form by scraping HTML with jsoup and sending
 * requests through an HttpFetcher. getCreatePageData must run first: it loads the server page,
 * stores the hidden form values in createData and returns the server name. create then posts those
 * values with the caller's username and password, finds the success text in the response and
 * splits it into a CreatedAccount. getVPNConfig works on its own and lists the config files shown
 * on the provider's config page.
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
import okhttp3.RequestBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ServerVpnAccountCreator extends AccountCreator {

    /**
     * Values scraped by getCreatePageData for the next create call: the form endpoint, the page
     * URL used as Referer, and the hidden _token, ip and batas inputs. It stays null until the
     * first scrape, and each scrape replaces it.
     */
    private HashMap<String,Object> createData;
    private HttpFetcher fetcher;

    public ServerVpnAccountCreator(){
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String link) throws IOException {
        List<Config> result = new ArrayList<>();
        Request request = new Request.Builder()
                .url("http://servervpn.net/download/config")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Language", "en-US")
                .addHeader("Host", "servervpn.net")
                .addHeader("Referer", "http://www.google.com/")
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        // Each div.col-md-4 block becomes one Config, named by its panel heading text and linked
        // to the href of its first anchor.
        Elements children = doc.select("div.col-md-4");
        for (Element child : children){
            Config config = new Config(child.select("div.panel-heading").text().trim(),child.select("a").first().attr("href"));
            result.add(config);
            System.out.println("ServerVPN Config " + config.getName() + ", " + config.getLink());
        }
        return result;
    }

    @Override
    public CreatedAccount create(CreateAccountDto accountDto) throws IOException {
        if (createData == null)
            throw new IllegalStateException("You must get the create data first by calling method getCreatePageData");
        String result = null;
        RequestBody requestBody = new FormBody.Builder()
                .add("_token",(String) createData.get("token"))
                .add("ip",(String) createData.get("ip"))
                .add("username",accountDto.getUsername())
                .add("batas",(String) createData.get("batas"))
                .add("password",accountDto.getPassword())
                .build();
        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .addHeader("Accept-Language","en-US,en;q=0.8")
                .addHeader("Connection", "keep-alive")
                .addHeader("Host","servervpn.net")
                .addHeader("Referer",(String) createData.get("serverUrl"))
                .addHeader("Origin","http://servervpn.net")
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .addHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; Win64; x64)")
                .post(requestBody)
                .build();
        DocumentResponse dr = fetcher.fetchDocument(request);
        Document doc = dr.getDocument();
        result = doc.text();
        // Only a 200 response that holds a success panel is read for account details. Any other
        // response keeps the whole page text, which is thrown below as a CreateAccountException
        // unless it contains the expiry label.
        if (dr.getResponse().code() == 200 && doc.select("div.panel-success").first() != null){
            // The success message may be embedded as HTML inside the last script block
            Element script = doc.select("script").last();
            if (script != null && !script.data().trim().isEmpty() && script.data().contains("successfully created")){
                String hidden = script.data();
                // The message sits inside a JavaScript string. It is cut from just after the
                // 7-character text: " opener to just past the 9-character </center> tag, then
                // parsed again as HTML to drop the markup.
                result = Jsoup.parse(hidden.substring(hidden.indexOf("text: \"") + 7, hidden.indexOf("</center>\",") + 9)).text();
            }else {
                result = doc.select("div.panel-success > div.panel-body > p").text();
            }
        }
        // An empty page gives null rather than an exception, so callers must handle a null
        // account.
        if (result == null || result.isEmpty())
            return null;
        // The expiry label is the only success marker checked. Any text without it reaches the
        // caller as the error message.
        if (!result.contains("Expire Date : "))
            throw new CreateAccountException(result);
        CreatedAccount account = new CreatedAccount(result);
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String created = dateFormatter.format(new Date());
            // Each field is the text between its label and the next label. The offsets skip the
            // label itself: 11 for "Username : ", 5 for "IP : " and 14 for "Expire Date : ". The
            // expiry runs to the end of the text. The creation date is today's local date, not a
            // value from the response.
            String username = result.substring(result.indexOf("Username : ") + 11, result.indexOf("Password"));
            String password = result.substring(result.indexOf("Password : ") + 11, result.indexOf("Expire Date"));
            String host = result.substring(result.indexOf("IP : ") + 5, result.indexOf("Username :"));
            String expired = result.substring(result.indexOf("Expire Date : ") + 14, result.length());
            account.setUsername(username);
            account.setPassword(password);
            account.setHost(host);
            account.setCreated(created);
            account.setExpired(expired);
            account.setProvider("ServerVPN");
        }catch (StringIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return account;
    }

    @Override
    public PageData getCreatePageData(String link) throws IOException {
        createData = new HashMap<>();
        Request request = new Request.Builder()
                .url(link)
                .addHeader("Connection","keep-alive")
                .addHeader("Accept-Language","en-US")
                .addHeader("Host","servervpn.net")
                .addHeader("User-Agent","Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        String createEndpoint = "http://servervpn.net/servers";
        // These hidden inputs are posted back unchanged by create. If a selector matches nothing,
        // attr yields an empty string and that empty value is sent.
        String token = doc.select("input[name='_token']").attr("value");
        String batas = doc.select("input#batas").attr("value");
        String ip = doc.select("input#ip").attr("value");
        System.out.println("ServerVPN Info " + createEndpoint + "|" + token + "|" + batas + "|" + ip);
        createData.put("createEndpoint",createEndpoint);
        createData.put("serverUrl",link);
        createData.put("token",token);
        createData.put("batas",batas);
        createData.put("ip",ip);
        String serverName = doc.select("div.panel-heading > h2").text();
        return new PageData(serverName);
    }

}
