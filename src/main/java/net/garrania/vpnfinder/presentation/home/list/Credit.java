package net.garrania.vpnfinder.presentation.home.list;

/**
 * A provider named in the about dialog: its title, its site and an optional logo URL.
 */
public class Credit {

    private String title;
    private String link;
    private String iconUrl;

    public Credit(String title, String link, String iconUrl) {
        this.title = title;
        this.link = link;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
