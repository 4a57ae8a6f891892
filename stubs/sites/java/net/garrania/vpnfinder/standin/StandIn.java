/*
 * Stand-in for the real sites, for runs that cannot reach them: a small HTTP proxy on 127.0.0.1
 * (a free port) that answers every request itself. The app's code and URLs stay unchanged; a run
 * reaches it only through the JVM's proxy settings and trusts it through javax.net.ssl.trustStore.
 *   https://app-info.example/p/info.html        API base URL and message (InfoScraper)
 *   http://api.app-info.example/vpn/all?pro=..  servers of stubs/sites/servers.json as JSON
 *   https://www.fastssh.com, http://goodssh.com, http://www.jetssh.com, http://www.mytunneling.com,
 *   http://servervpn.net, http://sshudp.com, http://www.vpnjantit.com, https://vpnudp.com
 *       (also with/without "www."): create pages, captchas, create endpoints, config lists, .ovpn
 *   the About dialog's logos (1.bp.blogspot.com and the sites' own paths): placeholder PNGs
 * Anything else: 404. http comes as absolute-form requests; https as CONNECT host:443, then HTTP/1.1
 * inside TLS with a self-signed certificate (SAN: all hosts above) that keytool makes at start into
 * a temp dir, next to a PKCS12 trust store holding just that certificate. State lives in memory.
 * Start (from the project root): java -cp <classes>:<gson.jar> net.garrania.vpnfinder.standin.StandIn
 *   [path/to/servers.json]; it prints the proxy port, trust store, password and a PEM for curl.
 *   -Dstandin.debug=1 prints connection errors.
 * In a test: StandIn s = StandIn.start(); StandIn.useFromThisJvm(s); then build clients; s.stop().
 */

package net.garrania.vpnfinder.standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public final class StandIn {
    private static final int IDLE_MILLIS = 60000;

    private final Map<String, Handler> sites = new HashMap<>();
    private final Map<String, Integer> logos = new HashMap<>();  // site + path -> colour
    private final Set<String> hosts = new LinkedHashSet<>();  // every name served, for SAN and CONNECT
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Path dir = Files.createTempDirectory("stand-in-tls");
    private final String password = Site.token();
    private final KeyManager[] keys;
    private SSLSocketFactory tls;
    private final ServerSocket listener;

    public static StandIn start() throws IOException {
        return start(Paths.get("stubs", "sites", "servers.json"));
    }

    public static StandIn start(Path servers) throws IOException {
        return new StandIn(new Catalogue(servers));
    }

    /** Sends this JVM's http and https traffic to the stand-in and trusts its certificate. */
    public static void useFromThisJvm(StandIn s) {
        String port = String.valueOf(s.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", s.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", s.trustStorePassword());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void main(String[] args) throws Exception {
        StandIn s = args.length > 0 ? start(Paths.get(args[0])) : start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in proxy: 127.0.0.1:" + s.port());
        System.out.println("Trust store (PKCS12): " + s.trustStorePath() + " password " + s.trustStorePassword());
        System.out.println("Certificate (PEM): " + s.certificatePath());
        new CountDownLatch(1).await();
    }

    private StandIn(Catalogue cat) throws IOException {
        AppInfo app = new AppInfo(cat);
        sites.put(AppInfo.INFO_HOST, app);
        sites.put(AppInfo.API_HOST, app);
        for (Site s : Arrays.asList(new FastSsh(cat), PanelSite.goodSsh(cat), new JetSsh(cat), new MyTunneling(cat),
                PanelSite.serverVpn(cat), new SshUdp(cat), new VpnJantit(cat), new VpnUdp(cat)))
            sites.put(s.key, s);
        // The logos of the app's About dialog.
        logos.put("1.bp.blogspot.com/-5_qzoEa8Gj0/VTReoqtUJ9I/AAAAAAAADXA/GZ6qOwto1vk/s1600/fast%2Bssh.png", 0x2E7D32);
        logos.put("sshudp.com/assets/sshudp.png", 0x1565C0);
        logos.put("servervpn.net/assets/img/logo/Logo4.png", 0x6A1B9A);
        logos.put("goodssh.com/assets/img/logo/Logossh_ba12.png", 0xEF6C00);
        logos.put("jetssh.com/img/header/jetssh1.png", 0x00838F);
        logos.put("vpnjantit.com/images/vpnjantit2.png", 0xC62828);
        logos.put("vpnudp.com/assets/img/vpnudp.jpg", 0x37474F);
        Set<String> names = new LinkedHashSet<>(sites.keySet());
        for (String logo : logos.keySet()) names.add(logo.substring(0, logo.indexOf('/')));
        for (String n : names) Collections.addAll(hosts, n, "www." + n);
        keys = makeCertificate();
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "stand-in-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    public String trustStorePath() {
        return dir.resolve("trust.p12").toString();
    }

    public String trustStorePassword() {
        return password;
    }

    /** The certificate in PEM, e.g. for curl --cacert. */
    public String certificatePath() {
        return dir.resolve("standin.pem").toString();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) close(s);
        pool.shutdownNow();
        File[] files = dir.toFile().listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        dir.toFile().delete();
    }

    private KeyManager[] makeCertificate() throws IOException {
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : hosts) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        String server = dir.resolve("server.p12").toString();
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=VPN Finder stand-in", "-ext", san.toString(), "-keystore", server, "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password);
        keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", server, "-storetype", "PKCS12",
                "-storepass", password, "-file", certificatePath());
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", certificatePath(),
                "-keystore", trustStorePath(), "-storetype", "PKCS12", "-storepass", password);
        dir.toFile().deleteOnExit();  // for a JVM that never calls stop(); files go first, in reverse order
        for (File f : dir.toFile().listFiles()) f.deleteOnExit();
        try (InputStream in = new FileInputStream(server)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            return kmf.getKeyManagers();
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the stand-in key", e);
        }
    }

    /**
     * Made at the first CONNECT, with the TLS provider the JVM has first by then (under
     * Robolectric that is Conscrypt, which the JDK's own TLS classes can't run beside).
     */
    private synchronized SSLSocketFactory tls() throws IOException {
        if (tls == null) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(keys, null, null);
                tls = ctx.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IOException("cannot start TLS", e);
            }
        }
        return tls;
    }

    private void keytool(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList(args));
        cmd.add(0, Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        File log = dir.resolve("keytool.log").toFile();
        try {
            if (new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start().waitFor() != 0)
                throw new IOException("keytool " + args[0] + " failed: " + new String(Files.readAllBytes(log.toPath()),
                        StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(IDLE_MILLIS);
            InputStream in = s.getInputStream();  // unbuffered: after CONNECT the TLS layer reads it
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Req connect = exchange(in, out, "http", null);
            if (connect == null) return;
            if (!hosts.contains(connect.host)) {
                Resp.error("404 Not Found").write(out, true, false);
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            try (SSLSocket ssl = (SSLSocket) tls().createSocket(s, connect.host, s.getPort(), true)) {
                ssl.setUseClientMode(false);
                exchange(new BufferedInputStream(ssl.getInputStream()), new BufferedOutputStream(ssl.getOutputStream()),
                        "https", connect.host);
            }
        } catch (IOException e) {
            if (System.getProperty("standin.debug") != null) e.printStackTrace();
        } finally {
            close(s);
        }
    }

    /**
     * Serves the requests of one connection (or tunnel) until it ends or asks to close. A CONNECT on
     * a plain connection is returned for the caller to open the tunnel.
     */
    private Req exchange(InputStream in, OutputStream out, String scheme, String tunnelHost) throws IOException {
        while (true) {
            Req r;
            try {
                r = Req.read(in, scheme, tunnelHost);
            } catch (IllegalArgumentException e) {
                Resp.error(e.getMessage()).write(out, true, false);
                return null;
            }
            if (r == null || r.method.equals("CONNECT") && tunnelHost == null) return r;
            boolean connect = r.method.equals("CONNECT");  // inside a tunnel
            (connect ? Resp.error("400 Bad Request") : dispatch(r)).write(out, r.close || connect, r.method.equals("HEAD"));
            if (r.close || connect) return null;
        }
    }

    private Resp dispatch(Req r) {
        try {
            Integer logo = logos.get(r.site() + r.path);
            if (logo != null && r.method.equals("GET")) return Resp.png(Png.solid(logo));
            Handler h = sites.get(r.site());
            Resp resp = h == null ? null : h.handle(r);
            return resp == null ? Resp.error("404 Not Found") : resp;
        } catch (Exception e) {
            e.printStackTrace();
            return Resp.error("500 Internal Server Error");
        }
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
