/*
 * Keeps HTTP cookies in memory as sets under URI keys and writes each one to SharedPreferences,
 * and the constructor reloads them all so they survive restarts. add files a cookie under a URI
 * built from its own domain and path. get returns the cookies of every key whose host and path
 * match the request, and drops expired ones from memory and preferences as it finds them. The
 * public methods are synchronized, so map and preference updates happen under one lock.
 */
package net.garrania.vpnfinder.data.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistentCookieStore implements CookieStore {
    private static final String TAG = PersistentCookieStore.class.getSimpleName();

    private SharedPreferences prefs;
    /**
     * Maps each normalized URI to the cookies stored for it; the key's string form is also the
     * first half of every preference key.
     */
    private Map<URI, Set<HttpCookie>> cookies;

    public PersistentCookieStore(Context context){
        prefs = context.getSharedPreferences("cookieStore", 0);
        loadCookies();
    }

    // Preference keys have the form "<uri>|<cookie name>"
    private void loadCookies() {
        cookies = new HashMap<>();
        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] pair = entry.getKey().split("\\|", 2);
            try {
                URI uri = new URI(pair[0]);
                String encoded = (String) entry.getValue();
                HttpCookie cookie = new SerializableHttpCookie().decode(encoded);

                Set<HttpCookie> set = cookies.get(uri);
                if (set == null) {
                    set = new HashSet<>();
                    cookies.put(uri, set);
                }
                set.add(cookie);
            } catch (URISyntaxException e) {
                // An entry whose URI part cannot be parsed is logged and skipped, and the other
                // entries still load.
                Log.w(TAG, e);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        uri = normalizeUri(uri, cookie);

        Set<HttpCookie> set = cookies.get(uri);
        if (set == null) {
            set = new HashSet<>();
            cookies.put(uri, set);
        }

        // HttpCookie equality compares name, domain and path, so removing first lets the new value
        // replace an older cookie with the same identity.
        set.remove(cookie);
        set.add(cookie);

        saveCookie(uri, cookie);
    }

    private static URI normalizeUri(URI uri, HttpCookie cookie) {
        if(cookie.getDomain() != null) {
            String dom = cookie.getDomain();
            if (dom.charAt(0) == '.')
                dom = dom.substring(1);
            try {
                String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
                String path = cookie.getPath() == null ? "/" : cookie.getPath();
                uri = new URI(scheme, dom, path, null);
            } catch(URISyntaxException e){
                Log.w(TAG, e);
            }
        }
        return uri;
    }

    private void saveCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the URI string, a bar and the cookie name, so saving a cookie with the same
        // name under the same URI overwrites the earlier entry.
        editor.putString(uri.toString() + "|" + cookie.getName(), new SerializableHttpCookie().encode(cookie));
        editor.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getCookiesFor(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> ret = new ArrayList<>();
        for(URI key: cookies.keySet()) {
            ret.addAll(getCookiesFor(key));
        }
        return ret;
    }

    private List<HttpCookie> getCookiesFor(URI uri) {
        List<HttpCookie> ret = new ArrayList<>();

        for(URI key: cookies.keySet()){
            if(domainMatches(key.getHost(), uri.getHost()) && pathMatches(key.getPath(), uri.getPath())) {
                ret.addAll(cookies.get(key));
            }
        }

        if (!ret.isEmpty()) {
            List<HttpCookie> expired = new ArrayList<>();

            for (Iterator<HttpCookie> it = ret.iterator(); it.hasNext();) {
                HttpCookie cookie = it.next();
                if (cookie.hasExpired()) {
                    expired.add(cookie);
                    it.remove();
                }
            }
            if (!expired.isEmpty()) {
                removeExpiredFromPrefs(uri, expired);
            }
        }

        return ret;
    }

    private boolean domainMatches(String domain, String host) {
        // The host must equal the domain or end with a dot followed by it: for domain example.com,
        // api.example.com matches but badexample.com does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private boolean pathMatches(String cookiePath, String requestPath) {
        // Cookie path /app matches /app, and /app/x because the rest starts with a slash, but not
        // /apple. A cookie path ending in a slash, such as /, matches every request path that
        // starts with it.
        return (requestPath.equals(cookiePath)) ||
                (requestPath.startsWith(cookiePath) && cookiePath.charAt(cookiePath.length() - 1) == '/') ||
                (requestPath.startsWith(cookiePath) && requestPath.substring(cookiePath.length()).charAt(0) == '/');
    }

    private void removeExpiredFromPrefs(URI uri, List<HttpCookie> expired) {
        SharedPreferences.Editor editor = prefs.edit();
        // Each expired cookie is removed under the key it is stored with, in memory and in prefs.
        for(URI key: cookies.keySet()) {
            if(domainMatches(key.getHost(), uri.getHost()) && pathMatches(key.getPath(), uri.getPath())) {
                for(HttpCookie cookie: expired) {
                    if(cookies.get(key).remove(cookie)) editor.remove(key.toString() + "|" + cookie.getName());
                }
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return new ArrayList<>(cookies.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Set<HttpCookie> set = cookies.get(uri);
        boolean removed = set != null && set.remove(cookie);
        if (removed) {
            removeCookie(uri, cookie);
        }
        return removed;
    }

    private void removeCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(uri.toString() + "|" + cookie.getName());
        editor.apply();
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        clearPrefs();
        return true;
    }

    private void clearPrefs() {
        prefs.edit().clear().apply();
    }
}
