/*
 * Stand-in for the real JetSSH site (http://www.jetssh.com). A create page names its server in
 * h1.tt-title-label and carries input#serverid; its form posts to /create-account-vpn-30-days.php
 * for a "30-days" page, else to /create-account-vpn-3-days.php. /config-vpn lists the site's
 * OpenVPN profiles in div.tt-compare-2-top blocks.
 */

package net.garrania.vpnfinder.standin;

import net.garrania.vpnfinder.standin.Catalogue.Page;
import net.garrania.vpnfinder.standin.Catalogue.Server;

final class JetSsh extends Site {
    private static final String SHORT = "/create-account-vpn-3-days.php", LONG = "/create-account-vpn-30-days.php";

    JetSsh(Catalogue cat) {
        super(cat, "jetssh.com");
    }

    @Override
    Resp route(Req r) {
        if (r.is("POST", SHORT) || r.is("POST", LONG)) return create(r);
        if (r.is("GET", "/config-vpn")) return configs(r);
        Page p = getPage(r);
        if (p == null) return null;
        return Resp.html(doc(p.server.name + " - JetSSH", "<h1 class=\"tt-title-label\">Create Server "
                + esc(p.server.name) + "</h1><ul>" + items(p, null) + "</ul><form method=\"post\" action=\""
                + (p.url.contains("30-days") ? LONG : SHORT) + "\">"
                + "<input type=\"hidden\" id=\"serverid\" name=\"serverid\" value=\"" + p.id + "\">" + USER_FIELDS + SUBMIT));
    }

    private Resp create(Req r) {
        Page p = page(r.param("serverid"));
        if (p == null) return fail("Server not found.");
        if (missing(r, "username", "password")) return fail("Username and password are required.");
        String user = r.param("username").trim();
        if (!claim(user)) return fail("Username " + user + " already exists, please use another username.");
        return ok("Account successfully created.<br>Host IP : " + esc(p.server.host) + "<br>Username : " + esc(user)
                + "<br>Password : " + esc(r.param("password")) + "<br>Created on : " + date(0, "yyyy-MM-dd")
                + "<br>Expired on " + date(p.days, "yyyy-MM-dd") + ". Tolong gunakan akun ini dengan bijak.");
    }

    private Resp configs(Req r) {
        StringBuilder b = new StringBuilder();
        for (Server s : cat.on(key))
            for (String proto : protos(s))
                b.append("<div class=\"tt-compare-2-top\"><div class=\"tt-compare-2-title\">").append(esc(configName(s, proto)))
                        .append("</div><a href=\"").append(configUrl(r, s, proto)).append("\">Download</a></div>");
        return Resp.html(doc("Config VPN - JetSSH", b.toString()));
    }
}
