/*
 * Holds one account as strings. The one-argument constructor keeps only the raw answer and leaves
 * the rest to the setters, while the longer one also takes the id. toString turns the fields into
 * labelled lines.
 */
package net.garrania.vpnfinder.domain.account;

/**
 * An account made on a provider's site, parsed from its answer; raw keeps the answer as it came.
 * Stored in the MINE database by CreatedAccountRepository.
 */
public class CreatedAccount {

    /**
     * No setter exists, so this stays 0 unless the longer constructor sets it.
     */
    private long id;
    private String username;
    private String password;
    private String host;
    private String created;
    private String expired;
    /**
     * Filled only through setPort; nothing in the class parses raw.
     */
    private String port;
    private String hub;
    private String provider;
    private String raw;

    public CreatedAccount(String raw) {
        this.raw = raw;
    }

    /**
     * Port and hub are not parameters, so they stay null until their setters run.
     */
    public CreatedAccount(long id, String username, String password, String host, String created,
                          String expired, String provider, String raw) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.host = host;
        this.created = created;
        this.expired = expired;
        this.provider = provider;
        this.raw = raw;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getHub() {
        return hub;
    }

    public void setHub(String hub) {
        this.hub = hub;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * raw has no setter and keeps what either constructor received.
     */
    public String getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        // Trims every value, so username, password, host, created and expired must be set; a null
        // port or hub only drops its line. Example: port "443 " adds the line Port: 443.
        return "Username: " + username.trim()
                + "\nPassword: " + password.trim()
                + "\nHost: " + host.trim()
                + (port != null ? "\nPort: " + port.trim() : "")
                + (hub != null ? "\nHub: " + hub.trim() : "")
                + "\nCreated: " + created.trim()
                + "\nExpired: " + expired.trim();
    }
}
