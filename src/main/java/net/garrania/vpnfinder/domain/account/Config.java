package net.garrania.vpnfinder.domain.account;

/**
 * A config file a provider offers: its name and the link it is downloaded from.
 */
public class Config {

    private String name;
    private String link;

    public Config(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
