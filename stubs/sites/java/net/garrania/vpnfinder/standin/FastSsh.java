/*
 * Stand-in for the real FastSSH site (https://www.fastssh.com). A create page starts a session
 * (Set-Cookie fastssh_session) and an arithmetic captcha: two one-digit images with the operator
 * between them, whose answer the site keeps with the session under the page's "ssid". The create
 * endpoint /create-softether.php takes a post only with that session cookie and the right answer.
 */

package net.garrania.vpnfinder.standin;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.*;

import net.garrania.vpnfinder.standin.Catalogue.Page;

final class FastSsh extends Site {
    private static final String COOKIE = "fastssh_session";
    private static final int SESSION_SECONDS = 3600;
    private static final Pattern IMAGE = Pattern.compile("/captcha/([0-9a-f]+)-([12])\\.png");

    private static final class Captcha {
        final String session;
        final int a, b, answer;

        Captcha(String session, int a, int b, int answer) {
            this.session = session;
            this.a = a;
            this.b = b;
            this.answer = answer;
        }
    }

    private final Map<String, Long> sessions = lru(2000);  // session id -> expiry (ms)
    private final Map<String, Captcha> captchas = lru(2000);  // ssid -> captcha

    FastSsh(Catalogue cat) {
        super(cat, "fastssh.com");
    }

    @Override
    Resp route(Req r) throws Exception {
        if (r.is("POST", "/create-softether.php")) return create(r);
        Matcher m = IMAGE.matcher(r.path);
        Captcha c = m.matches() ? captchas.get(m.group(1)) : null;
        if (c != null) return Resp.png(Png.digits(String.valueOf(m.group(2).equals("1") ? c.a : c.b)));
        Page p = getPage(r);
        return p == null ? null : createPage(r, p);
    }

    private boolean live(String session) {
        Long until = session == null ? null : sessions.get(session);
        return until != null && until > System.currentTimeMillis();
    }

    private Resp createPage(Req r, Page p) {
        String session = r.cookie(COOKIE);
        if (!live(session)) session = token();
        sessions.put(session, System.currentTimeMillis() + SESSION_SECONDS * 1000L);

        Random rnd = ThreadLocalRandom.current();
        char op = "+-x".charAt(rnd.nextInt(3));
        int a = 1 + rnd.nextInt(9), b = 1 + rnd.nextInt(op == '-' ? a : 9);
        String ssid = token();
        captchas.put(ssid, new Captcha(session, a, b, op == '+' ? a + b : op == '-' ? a - b : a * b));

        String img = r.origin() + "/captcha/" + ssid + "-";
        String body = "<h2 class=\"title\">Create new account for " + esc(p.server.name) + "</h2><ul>" + items(p, null)
                + "</ul><form method=\"post\" action=\"/create-softether.php\">"
                + "<input type=\"hidden\" id=\"serverid\" name=\"serverid\" value=\"" + p.id + "\">"
                + "<div class=\"form-group\">" + USER_FIELDS + "</div>"
                + "<div class=\"form-group\"><input type=\"hidden\" id=\"ssid\" name=\"ssid\" value=\"" + ssid + "\">"
                + "<label><img src=\"" + img + "1.png\"> " + op + " <img src=\"" + img + "2.png\"> =</label>"
                + "<input type=\"text\" name=\"captcha\"></div>" + SUBMIT;
        String expires = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                .format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(SESSION_SECONDS));
        String cookie = COOKIE + "=" + session + "; Path=/; Max-Age=" + SESSION_SECONDS + "; Expires=" + expires;
        return Resp.html(doc("Create Softether Account - FastSSH", body)).header("Set-Cookie", cookie + "; HttpOnly");
    }

    private Resp create(Req r) {
        String session = r.cookie(COOKIE), ssid = String.valueOf(r.param("ssid"));
        if (!live(session)) return fail("Your session has expired. Please reload the page and try again.");
        if (missing(r, "username", "password", "captcha"))
            return fail("Please fill in username, password and captcha.");
        Captcha c = captchas.get(ssid);
        if (c == null || !c.session.equals(session)) return fail("The captcha has expired. Please reload the page.");
        if (!r.param("captcha").trim().equals(String.valueOf(c.answer)))
            return fail("Wrong captcha answer. Please try again.");
        Page p = page(r.param("serverid"));
        if (p == null) return fail("Server not found.");
        String user = r.param("username").trim(), expired = date(p.days, "yyyy-MM-dd");
        if (!claim(user)) return fail("Username " + user + " is already taken. Please choose another username.");
        captchas.remove(ssid);
        return ok("Your account has been successfully created.<br>Username SE : " + esc(user)
                + "<br>Password SE : " + esc(r.param("password")) + "<br>Host IP Addr : " + esc(p.server.host)
                + "<br>Date Created : " + date(0, "yyyy-MM-dd") + "<br>Date Expired : " + expired
                + "<br>Account will expire on " + expired + ".");
    }
}
