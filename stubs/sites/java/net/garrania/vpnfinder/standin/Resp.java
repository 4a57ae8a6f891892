/* Stand-in for the real sites: one HTTP/1.1 response, always sent with a Content-Length. */

package net.garrania.vpnfinder.standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Resp {
    private final String status, type;  // status: code and reason phrase
    private final byte[] body;
    private final List<String[]> headers = new ArrayList<>();

    private Resp(String status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** A 200 answer of the given text type (html, plain, json), in UTF-8. */
    static Resp of(String type, String content) {
        return new Resp("200 OK", type + "; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
    }

    static Resp html(String html) {
        return of("text/html", html);
    }

    static Resp png(byte[] png) {
        return new Resp("200 OK", "image/png", png).header("Cache-Control", "no-store");
    }

    /** An error page, e.g. error("404 Not Found"). */
    static Resp error(String status) {
        byte[] html = ("<h1>" + status + "</h1>").getBytes(StandardCharsets.UTF_8);
        return new Resp(status, "text/html; charset=utf-8", html);
    }

    Resp header(String name, String value) {
        headers.add(new String[] {name, value});
        return this;
    }

    void write(OutputStream out, boolean close, boolean head) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 " + status + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n");
        for (String[] kv : headers) h.append(kv[0]).append(": ").append(kv[1]).append("\r\n");
        h.append(close ? "Connection: close\r\n\r\n" : "\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(body);
        out.flush();
    }
}
