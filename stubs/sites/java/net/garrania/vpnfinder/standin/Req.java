/*
 * Stand-in for the real sites: one HTTP request as the stand-in read it off a connection, with
 * its host from the absolute URL, the CONNECT target or the tunnel it came through, and its query
 * and form parameters decoded (UTF-8).
 */

package net.garrania.vpnfinder.standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Req {
    private static final int MAX_LINE = 16384;

    final String method, scheme, host, path, query;
    final boolean close;  // the client asked to close the connection after this request
    private final Map<String, String> headers;
    private final byte[] body;
    private Map<String, String> params;

    private Req(String[] line, String scheme, String host, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        this.method = line[0];
        this.scheme = scheme;
        this.host = host.toLowerCase(Locale.ROOT);
        this.path = q == 0 || target.isEmpty() ? "/" : q < 0 ? target : target.substring(0, q);
        this.query = q < 0 ? null : target.substring(q + 1);
        this.headers = headers;
        this.body = body;
        this.close = line[2].equals("HTTP/1.0") || "close".equalsIgnoreCase(headers.get("connection"));
    }

    /**
     * The next request on a connection, or null at its end. One that cannot be served throws
     * IllegalArgumentException with the status to answer, e.g. "400 Bad Request".
     */
    static Req read(InputStream in, String scheme, String tunnelHost) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':', 1);  // names such as ":authority" start with a colon
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if (headers.containsKey("transfer-encoding")) throw new IllegalArgumentException("411 Length Required");
        String length = headers.containsKey("content-length") ? headers.get("content-length") : "0";
        if (parts.length != 3 || !length.matches("\\d{1,9}")) throw new IllegalArgumentException("400 Bad Request");
        byte[] body = new byte[Integer.parseInt(length)];
        for (int off = 0, k; off < body.length; off += k)
            if ((k = in.read(body, off, body.length - off)) < 0) throw new EOFException("body ended early");

        String target = parts[1], host = tunnelHost;
        if (parts[0].equals("CONNECT")) {
            host = target.replaceFirst(":\\d+$", "");
            target = "/";
        } else if (target.startsWith("http://") || target.startsWith("https://")) {  // the URL names the host
            try {
                URI u = new URI(target);
                host = u.getHost();
                target = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
            } catch (URISyntaxException e) {
                host = null;
            }
        } else if (host == null && headers.containsKey("host")) {
            host = headers.get("host").replaceFirst(":\\d+$", "");
        }
        if (host == null) throw new IllegalArgumentException("400 Bad Request");
        return new Req(parts, scheme, host, target, headers, body);
    }

    /** One line without its CR LF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() >= MAX_LINE) throw new IOException("line too long");
            b.write(c);
        }
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return c == -1 && s.isEmpty() ? null : s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** The host without a leading "www.", which is how the stand-in names a site. */
    String site() {
        return Catalogue.site(host);
    }

    String origin() {
        return scheme + "://" + host;
    }

    boolean is(String method, String path) {
        return this.method.equals(method) && this.path.equals(path);
    }

    /** A query or form parameter, or null when absent. The form body wins over the query. */
    synchronized String param(String name) {
        if (params == null) {
            params = new HashMap<>();
            decode(query, params);
            String type = headers.get("content-type");
            if (type != null && type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))
                decode(new String(body, StandardCharsets.UTF_8), params);
        }
        return params.get(name);
    }

    String cookie(String name) {
        String all = headers.get("cookie");
        for (String part : all == null ? new String[0] : all.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
        }
        return null;
    }

    private static void decode(String s, Map<String, String> into) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }
}
