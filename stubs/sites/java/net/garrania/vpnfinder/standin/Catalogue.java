/*
 * Stand-in for the real sites: the servers of servers.json, shared by the stand-in API (which
 * lists them) and the provider sites (which serve one create page per link of each server). A page
 * has a numeric id that the sites put in their forms, so a post says which page it came from; the
 * page knows its server and its days (a link value "7-SSH" gives 7).
 */

package net.garrania.vpnfinder.standin;

import com.google.gson.*;

import java.io.*;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

final class Catalogue {
    static final class Server {
        final JsonObject json;
        final String name, host, type;  // host: the address the provider reports for an account
        final List<Page> pages = new ArrayList<>();

        Server(JsonObject json) {
            this.json = json;
            name = get("name");
            host = get("host");
            type = get("type");
        }

        String get(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        List<String> details() {
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("detail").entrySet())
                lines.add(e.getValue().getAsString());
            return lines;
        }
    }

    static final class Page {
        final String id, url, site;
        final Server server;
        final int days;

        Page(String id, Server server, String url, String site, int days) {
            this.id = id;
            this.server = server;
            this.url = url;
            this.site = site;
            this.days = days;
        }
    }

    private final JsonArray raw;
    private final List<Server> servers = new ArrayList<>();
    private final Map<String, Page> byUrl = new HashMap<>(), byId = new HashMap<>();

    Catalogue(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            raw = new Gson().fromJson(in, JsonObject.class).getAsJsonArray("servers");
        }
        for (JsonElement e : raw) {
            Server s = new Server(e.getAsJsonObject());
            for (Map.Entry<String, JsonElement> link : s.json.getAsJsonObject("links").entrySet()) {
                // The app's web form drops this suffix before it loads a link.
                String url = link.getKey().replace(" itspremium", "");
                URI u = URI.create(url);
                int days = Integer.parseInt(link.getValue().getAsString().split("-")[0].trim());
                Page p = new Page(String.valueOf(byId.size() + 1), s, url, site(u.getHost()), days);
                s.pages.add(p);
                byId.put(p.id, p);
                byUrl.put(p.site + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()), p);
            }
            servers.add(s);
        }
    }

    /** A host without its "www." prefix: both names reach the same site. */
    static String site(String host) {
        host = host.toLowerCase(Locale.ROOT);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** The create page a request asks for, or null. */
    Page page(Req r) {
        return byUrl.get(r.site() + r.path + (r.query == null ? "" : "?" + r.query));
    }

    Page page(String id) {
        return id == null ? null : byId.get(id.trim());
    }

    List<Server> on(String site) {
        List<Server> list = new ArrayList<>();
        for (Server s : servers) if (s.pages.get(0).site.equals(site)) list.add(s);
        return list;
    }

    /** The servers whose "pro" flag is as asked, as the API lists them. */
    JsonArray listed(boolean pro) {
        JsonArray out = new JsonArray();
        for (JsonElement e : raw) {
            JsonElement flag = e.getAsJsonObject().get("pro");
            if ((flag != null && flag.getAsBoolean()) == pro) out.add(e);
        }
        return out;
    }
}
