/*
 * Creates an account on an SSH provider's web form and lists its config downloads, scraping HTML
 * with jsoup through an HttpFetcher. getCreatePageData must run first: it reads the form's action
 * URL and the server hostname from the server page into createData. create posts only the username
 * and password to that action, checks the reply for "Success" and parses the account fields from
 * its text. The host comes from the stored hostname rather than from the reply.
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
import org.jsoup.select.Elements;

public class SshUdpAccountCreator extends AccountCreator {

    /**
     * Holds the form action, the page URL used as Referer and the scraped hostname. It is null
     * until getCreatePageData runs, and each run replaces it.
     */
    private HashMap<String,Object> createData;
    private HttpFetcher fetcher;

    public SshUdpAccountCreator(){
        fetcher = new HttpFetcher(NetworkClient.getClient());
    }

    @Override
    public List<Config> getVPNConfig(String link) throws IOException {
        List<Config> result = new ArrayList<>();
        Request request = new Request.Builder()
                .url(link)
                .addHeader("Connection","keep-alive")
                .addHeader("Accept-Language","en-US")
                .addHeader("Host","sshudp.com")
                .addHeader("User-Agent","Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        // Only buttons inside the first primary panel are listed. Each becomes one Config named by
        // the button's trimmed text.
        Elements children = doc.select("div.panel-primary").first().getElementsByTag("button");
        for (Element child : children){
            // The download link sits on the button's parent element
            Config config = new Config(child.text().trim(),child.parent().attr("href"));
            result.add(config);
            System.out.println("SSHUDP Config " + config.getName() + ", " + config.getLink());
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
                .build();
        Request request = new Request.Builder()
                .url((String) createData.get("createEndpoint"))
                .addHeader("Host","sshudp.com")
                .addHeader("Referer",  (String) createData.get("serverUrl"))
                .addHeader("Origin","http://sshudp.com")
                .addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("User-Agent","Chrome")
                .post(requestBody)
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        String result = doc.text();
        // Empty reply text gives null instead of an exception.
        if (result == null || result.isEmpty())
            return null;
        // Any reply without "Success" is passed to the caller as the error message.
        if (!result.contains("Success"))
            throw new CreateAccountException(result);
        account = new CreatedAccount(result);
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Fields are cut between consecutive labels, and the offsets skip the labels: 11 for
            // "Username : " and 18 for "Expired Account : ". The expiry runs to the end of the
            // text. If a label is missing, substring throws, the trace is printed and the account
            // is returned with only its raw text.
            String username = result.substring(result.indexOf("Username : ") + 11, result.indexOf("Password"));
            String password = result.substring(result.indexOf("Password : ") + 11, result.indexOf("Expired Account"));
            // The reply carries no host, so the hostname scraped from the server page is used.
            String host = (String) createData.get("sshUdpServerHostname");
            // The creation date comes from the local clock in yyyy-MM-dd form.
            String created = dateFormatter.format(new Date());
            String expired = result.substring(result.indexOf("Expired Account : ") + 18, result.length());
            account.setUsername(username);
            account.setPassword(password);
            account.setHost(host);
            account.setCreated(created);
            account.setExpired(expired);
            account.setProvider("SSHUDP");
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
                .addHeader("Host","sshudp.com")
                .addHeader("User-Agent","Mozilla/5.0")
                .build();
        Document doc = fetcher.fetchDocument(request).getDocument();
        String createEndpoint = doc.select("form#makeaccount").attr("action");
        // The list item reads "Hostname: " followed by the name, so removing that label leaves
        // just the name. With no matching item the value is an empty string.
        String sshUdpHostname = doc.select("li.list-group-item:contains(Hostname)").text().replace("Hostname: ", "");
        System.out.println("SSHUDP Info " + createEndpoint);
        createData.put("createEndpoint",createEndpoint);
        createData.put("serverUrl",link);
        createData.put("sshUdpServerHostname",sshUdpHostname);
        // The page title serves as the server name.
        String serverName = doc.title();
        return new PageData(serverName);
    }

}
