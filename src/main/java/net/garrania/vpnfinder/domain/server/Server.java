package net.garrania.vpnfinder.domain.server;

import java.io.Serializable;
import java.util.Map;

/**
 * One server of the list, read by Gson from the server API and kept in files/serverlist.serv by
 * Java serialization. Links map a create-page URL to "<days>-<type>".
 */
public class Server implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String hostName;
    private String country;
    private String type;
    private Map<String, String> links;
    private Map<String, String> detail;
    private boolean webOnly;

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public String getCountry() {
        return country;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getLinks() {
        return links;
    }

    public Map<String, String> getDetail() {
        return detail;
    }

    public boolean isWebOnly() {
        return webOnly;
    }
}
