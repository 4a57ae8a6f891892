/*
 * Stand-in for the real VPNJantit site (http://www.vpnjantit.com). A create page is also its own
 * create endpoint: its form (user, pass, ping) posts back to the page's URL, and the answer is the
 * page again with the result in div#u17409 > center > font: a p for a created account (with port
 * and hub for a Softether server), plain text after the form for an error. div#u17420 names the
 * server and div#u17627 links its OpenVPN profile.
 */

package net.garrania.vpnfinder.standin;

import net.garrania.vpnfinder.standin.Catalogue.Page;

final class VpnJantit extends Site {
    VpnJantit(Catalogue cat) {
        super(cat, "vpnjantit.com");
    }

    @Override
    Resp route(Req r) {
        Page p = cat.page(r);
        if (p == null || !p.site.equals(key)) return null;
        if (r.method.equals("GET")) return render(r, p, "");
        if (!r.method.equals("POST")) return null;
        if (missing(r, "user", "pass")) return render(r, p, "Please fill in username and password.");
        String user = r.param("user").trim(), host = esc(p.server.host);
        if (!claim(user))
            return render(r, p, esc("Username " + user + " is already used, please use another username."));
        String softether = !p.server.type.equals("Softether") ? ""
                : "<br>Port: " + esc(p.server.get("port")) + "<br>Hub: " + esc(p.server.get("hub"));
        return render(r, p, "<p>Congratulation! Your account has been created.<br>Server Host: " + host
                + " <a href=\"#\" title=\"" + host + "\">Show IP</a>" + softether + "<br>Username: " + esc(user)
                + "<br>Password: " + esc(r.param("pass")) + "<br>Expiration Date: " + date(p.days, "yyyy/MM/dd") + "</p>");
    }

    private Resp render(Req r, Page p, String result) {
        StringBuilder config = new StringBuilder();
        for (String proto : protos(p.server))
            config.append("<a href=\"").append(configUrl(r, p.server, proto)).append("\"><input type=\"button\" value=\"")
                    .append(esc(configName(p.server, proto))).append("\"></a>");
        return Resp.html(doc(p.server.name + " - VPNJantit", "<div id=\"u17420\">Create Account " + esc(p.server.name)
                + "</div><ul>" + items(p, null) + "</ul><div id=\"u17409\"><center><font face=\"Arial\"><form method=\"post\">"
                + "Username <input type=\"text\" name=\"user\"><br>Password <input type=\"password\" name=\"pass\"><br>"
                + "<input type=\"submit\" name=\"ping\" value=\"Create Account\"></form>" + result + "</font></center></div>"
                + "<div id=\"u17627\">" + config + "</div>"));
    }
}
