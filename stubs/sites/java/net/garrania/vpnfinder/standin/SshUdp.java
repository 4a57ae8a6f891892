/*
 * Stand-in for the real SSHUDP site (http://sshudp.com). A create page is titled with the server,
 * shows its OpenVPN profiles as buttons in the first div.panel-primary, its "Hostname:" in an
 * li.list-group-item, and has form#makeaccount posting to /create.php?server=<page id>.
 */

package net.garrania.vpnfinder.standin;

import net.garrania.vpnfinder.standin.Catalogue.Page;

final class SshUdp extends Site {
    SshUdp(Catalogue cat) {
        super(cat, "sshudp.com");
    }

    @Override
    Resp route(Req r) {
        if (r.is("POST", "/create.php")) return create(r);
        Page p = getPage(r);
        if (p == null) return null;
        StringBuilder b = new StringBuilder("<div class=\"panel panel-primary\"><div class=\"panel-heading\">Config</div>");
        for (String proto : protos(p.server))
            b.append("<a href=\"").append(configUrl(r, p.server, proto)).append("\"><button type=\"button\">")
                    .append(esc(configName(p.server, proto))).append("</button></a> ");
        b.append("</div><div class=\"panel panel-default\"><ul class=\"list-group\"><li class=\"list-group-item\">Hostname: ")
                .append(esc(p.server.host)).append("</li>").append(items(p, "list-group-item")).append("</ul>")
                .append("<form id=\"makeaccount\" method=\"post\" action=\"").append(r.origin())
                .append("/create.php?server=").append(p.id).append("\">").append(USER_FIELDS + SUBMIT).append("</div>");
        return Resp.html(doc(p.server.name, b.toString()));
    }

    private Resp create(Req r) {
        Page p = page(r.param("server"));
        if (p == null) return fail("Server not found.");
        if (missing(r, "username", "password")) return fail("Username and password cannot be empty.");
        String user = r.param("username").trim();
        if (!claim(user)) return fail("Username " + user + " already exists.");
        return ok("<strong>Success!</strong> Your account has been created.<br>Username : " + esc(user)
                + "<br>Password : " + esc(r.param("password")) + "<br>Expired Account : " + date(p.days, "yyyy-MM-dd"));
    }
}
