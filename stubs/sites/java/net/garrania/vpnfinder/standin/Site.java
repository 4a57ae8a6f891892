/*
 * Stand-in for the real sites: what the eight provider sites share. Each keeps the usernames it
 * has created (in memory), serves its create pages from the catalogue, and serves a generated
 * OpenVPN profile per server at /config/<page id>-tcp.ovpn and -udp.ovpn.
 */

package net.garrania.vpnfinder.standin;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

import net.garrania.vpnfinder.standin.Catalogue.Page;
import net.garrania.vpnfinder.standin.Catalogue.Server;

abstract class Site implements Handler {
    private static final Pattern CONFIG = Pattern.compile("/config/(\\d+)-(tcp|udp)\\.ovpn");
    private static final SecureRandom RANDOM = new SecureRandom();
    static final String USER_FIELDS = "<input type=\"text\" name=\"username\" placeholder=\"Username\">"
            + "<input type=\"password\" name=\"password\" placeholder=\"Password\">";
    static final String SUBMIT = "<input type=\"submit\" value=\"Create Account\"></form>";

    final Catalogue cat;
    final String key;
    private final Set<String> users = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    Site(Catalogue cat, String key) {
        this.cat = cat;
        this.key = key;
    }

    @Override
    public final Resp handle(Req r) throws Exception {
        Matcher m = CONFIG.matcher(r.path);
        if (!m.matches()) return route(r);
        Page p = page(m.group(1));
        return p == null ? null : Resp.of("text/plain", "# OpenVPN profile for " + p.server.name
                + "\nclient\ndev tun\nproto " + m.group(2) + "\nremote " + p.server.host + " 1194"
                + "\nnobind\npersist-key\npersist-tun\nauth-user-pass\n");
    }

    /** The site's own pages; null for an unknown one. */
    abstract Resp route(Req r) throws Exception;

    /** The create page a GET asks for, when it is one of this site's. */
    Page getPage(Req r) {
        Page p = cat.page(r);
        return p != null && p.site.equals(key) && r.method.equals("GET") ? p : null;
    }

    /** A page of this site by the id its form posted. */
    Page page(String id) {
        Page p = cat.page(id);
        return p != null && p.site.equals(key) ? p : null;
    }

    /** Records a new username; false when the site already has it. */
    boolean claim(String user) {
        return users.add(user.toLowerCase(Locale.ROOT));
    }

    /** The OpenVPN profiles a server offers; Softether and PPTP servers have none. */
    static String[] protos(Server s) {
        return s.type.equals("Softether") || s.type.equals("PPTP") ? new String[0] : new String[] {"tcp", "udp"};
    }

    static String configUrl(Req r, Server s, String proto) {
        return r.origin() + "/config/" + s.pages.get(0).id + "-" + proto + ".ovpn";
    }

    static String configName(Server s, String proto) {
        return s.name + " " + proto.toUpperCase(Locale.ROOT);
    }

    /** True when one of the named parameters is missing or blank. */
    static boolean missing(Req r, String... names) {
        for (String n : names) if (r.param(n) == null || r.param(n).trim().isEmpty()) return true;
        return false;
    }

    /** The page's detail lines and active period as list items. */
    static String items(Page p, String liClass) {
        String li = liClass == null ? "<li>" : "<li class=\"" + liClass + "\">";
        StringBuilder b = new StringBuilder();
        for (String d : p.server.details()) b.append(li).append(esc(d)).append("</li>");
        return b.append(li).append("Active: ").append(p.days).append(" days</li>").toString();
    }

    static String date(int plusDays, String pattern) {
        return LocalDate.now().plusDays(plusDays).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    static String token() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 16; i++) s.append(String.format("%02x", RANDOM.nextInt(256)));
        return s.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;").replace("\\", "&#92;");
    }

    static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    static Resp ok(String html) {
        return Resp.html("<div class=\"alert alert-success\">" + html + "</div>");
    }

    /** An error as the site shows it: the text alone, which the app passes on. */
    static Resp fail(String message) {
        return Resp.html("<div class=\"alert alert-danger\">" + esc(message) + "</div>");
    }

    /** A map that forgets its oldest entries, for tokens and sessions. */
    static <K, V> Map<K, V> lru(final int max) {
        return Collections.synchronizedMap(new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > max;
            }
        });
    }
}
