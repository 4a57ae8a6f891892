/*
 * Stand-in for the real VPNUDP site (https://vpnudp.com, www.vpnudp.com). Each load of a create
 * page draws a five-digit captcha under a new key: img#captcha_img shows /captcha.php?key=<key>
 * and form#myForm (server, username, password, captcha) posts to /create.php?key=<key>, where the
 * answer is checked. The form's download button opens the server's OpenVPN profile.
 */

package net.garrania.vpnfinder.standin;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.garrania.vpnfinder.standin.Catalogue.Page;

final class VpnUdp extends Site {
    private final Map<String, String> codes = lru(2000);  // key -> captcha digits

    VpnUdp(Catalogue cat) {
        super(cat, "vpnudp.com");
    }

    @Override
    Resp route(Req r) throws Exception {
        if (r.is("POST", "/create.php")) return create(r);
        String code = r.is("GET", "/captcha.php") ? codes.get(String.valueOf(r.param("key"))) : null;
        if (code != null) return Resp.png(Png.digits(code));
        Page p = getPage(r);
        if (p == null) return null;
        String key = token(), base = r.origin();
        codes.put(key, String.valueOf(10000 + ThreadLocalRandom.current().nextInt(90000)));
        return Resp.html(doc(p.server.name + " - VPNUDP", "<div class=\"headline\"><h2>Create Premium VPN : VPN Server "
                + esc(p.server.name) + "</h2></div><ul>" + items(p, null) + "</ul><form id=\"myForm\" method=\"post\" action=\""
                + base + "/create.php?key=" + key + "\"><input type=\"hidden\" name=\"server\" value=\"" + p.id + "\">"
                + USER_FIELDS + "<img id=\"captcha_img\" src=\"" + base + "/captcha.php?key=" + key + "\">"
                + "<input type=\"text\" name=\"captcha\" placeholder=\"Captcha\"><input type=\"button\" value=\"Download Config\""
                + " onClick=\"window.open('" + configUrl(r, p.server, "udp") + "')\">" + SUBMIT));
    }

    private Resp create(Req r) {
        String key = String.valueOf(r.param("key")), code = codes.get(key);
        if (code == null) return fail("Captcha expired, please reload the page.");
        if (missing(r, "username", "password", "captcha")) return fail("Please fill in all fields.");
        if (!code.equals(r.param("captcha").trim())) return fail("Wrong captcha code.");
        Page p = page(r.param("server"));
        if (p == null) return fail("Server not found.");
        String user = r.param("username").trim();
        if (!claim(user)) return fail("Username " + user + " is already used, please try another one.");
        codes.remove(key);
        return ok("Your VPN account has been successfully created.<br>Server: " + esc(p.server.host) + "<br>Username: "
                + esc(user) + "<br>Password: " + esc(r.param("password")) + "<br>Created date: " + date(0, "yyyy-MM-dd")
                + "<br>Expired date: " + date(p.days, "yyyy-MM-dd") + "<br>Protocol: " + esc(p.server.type));
    }
}
