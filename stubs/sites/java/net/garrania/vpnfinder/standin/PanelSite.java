/*
 * Stand-in for the real GoodSSH (http://goodssh.com) and ServerVPN (http://servervpn.net) sites,
 * which work alike. A create page carries a form token (_token, by which the site knows the page),
 * the server's ip and its active days (batas); GoodSSH names the server in the panel of
 * div.col-md-5, ServerVPN in the panel heading's h2. The form posts to /servers, which answers a
 * result panel (panel-primary / panel-success) plus a script showing the same result in a popup.
 * /download/config lists the site's OpenVPN profiles, one div.col-md-4 each.
 */

package net.garrania.vpnfinder.standin;

import java.util.Map;

import net.garrania.vpnfinder.standin.Catalogue.Page;
import net.garrania.vpnfinder.standin.Catalogue.Server;

final class PanelSite extends Site {
    private final Map<String, Page> tokens = lru(2000);
    private final boolean goodSsh;

    private PanelSite(Catalogue cat, String key, boolean goodSsh) {
        super(cat, key);
        this.goodSsh = goodSsh;
    }

    static PanelSite goodSsh(Catalogue cat) {
        return new PanelSite(cat, "goodssh.com", true);
    }

    static PanelSite serverVpn(Catalogue cat) {
        return new PanelSite(cat, "servervpn.net", false);
    }

    @Override
    Resp route(Req r) {
        if (r.is("POST", "/servers")) return create(r);
        if (r.is("GET", "/download/config")) return configs(r);
        Page p = getPage(r);
        if (p == null) return null;
        String token = token(), name = esc(p.server.name);
        tokens.put(token, p);
        String form = "<ul>" + items(p, null) + "</ul><form method=\"post\" action=\"/servers\">"
                + "<input type=\"hidden\" name=\"_token\" value=\"" + token + "\">"
                + "<input type=\"hidden\" id=\"ip\" name=\"ip\" value=\"" + esc(p.server.host) + "\">"
                + "<input type=\"hidden\" id=\"batas\" name=\"batas\" value=\"" + p.days + "\">" + USER_FIELDS + SUBMIT;
        String body = goodSsh
                ? "<div class=\"row\"><div class=\"col-md-5\"><div class=\"panel panel-default\"><div class=\"panel-heading\">"
                        + name + "</div></div></div><div class=\"col-md-7\">" + form + "</div></div>"
                : "<div class=\"panel panel-default\"><div class=\"panel-heading\"><h2>" + name + "</h2></div>"
                        + "<div class=\"panel-body\">" + form + "</div></div>";
        return Resp.html(doc(p.server.name, body));
    }

    private Resp create(Req r) {
        Page p = tokens.get(String.valueOf(r.param("_token")));
        if (p == null) return fail("Page expired. Please reload the page and try again.");
        if (missing(r, "username", "password")) return fail("The username and password fields are required.");
        if (!p.server.host.equals(String.valueOf(r.param("ip")).trim())) return fail("Server not found.");
        String user = r.param("username").trim();
        if (!claim(user)) return fail("The username " + user + " has already been taken.");
        String lines = (goodSsh ? "" : "Account successfully created<br>") + "IP : " + esc(p.server.host)
                + "<br>Username : " + esc(user) + "<br>Password : " + esc(r.param("password"))
                + "<br>Expire Date : " + date(p.days, "yyyy-MM-dd");
        return Resp.html("<div class=\"panel " + (goodSsh ? "panel-primary" : "panel-success") + "\">"
                + "<div class=\"panel-heading\">Account created</div><div class=\"panel-body\"><p>" + lines + "</p></div></div>"
                + "<script>swal({title: \"Account created\", text: \"<center>" + lines + "</center>\", html: true});</script>");
    }

    private Resp configs(Req r) {
        StringBuilder b = new StringBuilder("<div class=\"row\">");
        for (Server s : cat.on(key))
            for (String proto : protos(s))
                b.append("<div class=\"col-md-4\"><div class=\"panel panel-default\"><div class=\"panel-heading\">")
                        .append(esc(configName(s, proto))).append("</div><div class=\"panel-body\"><a href=\"")
                        .append(configUrl(r, s, proto)).append("\">Download</a></div></div></div>");
        return Resp.html(doc("Download Config", b + "</div>"));
    }
}
