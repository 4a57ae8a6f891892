/*
 * Stand-in for the app's own backend: the info page https://app-info.example/p/info.html (the API
 * base URL in form#app_endpoint, a message in div#vpn_finder_message) and the API at that base,
 * GET vpn/all?pro=false|true, which lists the servers of servers.json with that "pro" flag.
 */

package net.garrania.vpnfinder.standin;

import com.google.gson.*;

import java.util.*;

final class AppInfo implements Handler {
    static final String INFO_HOST = "app-info.example", API_HOST = "api.app-info.example";
    private final Catalogue cat;

    AppInfo(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public Resp handle(Req r) {
        if (r.host.equals(API_HOST)) {
            boolean pro = "true".equals(r.param("pro"));
            return r.is("GET", "/vpn/all") ? Resp.of("application/json", cat.listed(pro).toString()) : null;
        }
        if (!r.is("GET", "/p/info.html")) return null;
        JsonArray free = cat.listed(false);
        Set<String> providers = new HashSet<>();
        for (JsonElement e : free) providers.add(e.getAsJsonObject().get("hostName").getAsString());
        return Resp.html(Site.doc("VPN Finder", "<form id=\"app_endpoint\" action=\"http://" + API_HOST + "/\"></form>"
                + "<div id=\"vpn_finder_message\">" + free.size() + " free servers from " + providers.size()
                + " providers are listed.</div>"));
    }
}
