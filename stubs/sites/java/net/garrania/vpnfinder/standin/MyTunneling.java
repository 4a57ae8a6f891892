/*
 * Stand-in for the real MyTunneling site (http://www.mytunneling.com). A create page has the server
 * in its h1, detail lines as h4s in div.smallContainer, input#serverid, and the server's OpenVPN
 * profiles as a[role=button] links; its form posts to the endpoint its URL calls for ("nt-7",
 * "7days", "monthly" or none of them), and each endpoint creates the account for the posted page.
 */

package net.garrania.vpnfinder.standin;

import net.garrania.vpnfinder.standin.Catalogue.Page;

final class MyTunneling extends Site {
    MyTunneling(Catalogue cat) {
        super(cat, "mytunneling.com");
    }

    private static String endpoint(String url) {
        if (url.contains("nt-7")) return "/create-account-nt-7.php";
        if (url.contains("7days")) return "/create-account-vpn-7days.php";
        return url.contains("monthly") ? "/create-account-30.php" : "/create-account.php";
    }

    @Override
    Resp route(Req r) {
        if (r.method.equals("POST") && r.path.matches("/create-account(-nt-7|-vpn-7days|-30)?\\.php")) return create(r);
        Page p = getPage(r);
        if (p == null) return null;
        StringBuilder b = new StringBuilder("<h1>Create Account on Server " + esc(p.server.name) + "</h1>")
                .append("<div class=\"smallContainer\">");
        for (String d : p.server.details()) b.append("<h4>").append(esc(d)).append("</h4>");
        b.append("<h4>Active for ").append(p.days).append(" days</h4></div>");
        for (String proto : protos(p.server))
            b.append("<a role=\"button\" href=\"").append(configUrl(r, p.server, proto))
                    .append("\">Download OpenVPN Config for ").append(esc(configName(p.server, proto))).append("</a>");
        b.append("<form method=\"post\" action=\"").append(endpoint(p.url)).append("\">")
                .append("<input type=\"hidden\" id=\"serverid\" name=\"serverid\" value=\"").append(p.id).append("\">");
        return Resp.html(doc(p.server.name + " - MyTunneling", b + USER_FIELDS + SUBMIT));
    }

    private Resp create(Req r) {
        Page p = page(r.param("serverid"));
        if (p == null) return fail("Server not found.");
        if (missing(r, "username", "password")) return fail("Please enter a username and a password.");
        String user = r.param("username").trim(), expired = date(p.days, "yyyy-MM-dd");
        if (!claim(user)) return fail("Username " + user + " already exists. Please choose another username.");
        return ok("Account has been successfully created.<br>Username : " + esc(user) + "<br>Password : "
                + esc(r.param("password")) + "<br>Host IP Address : " + esc(p.server.host) + "<br>Date Created : "
                + date(0, "yyyy-MM-dd") + "<br>Date Expired : " + expired + "<br>Account will expire on " + expired + ".");
    }
}
