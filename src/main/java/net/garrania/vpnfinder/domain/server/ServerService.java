/*
 * Fetches the VPN server list over HTTP, filters a list by provider, country, type and active
 * days, and saves or loads a list as a serialized object file. getAllServer calls
 * InfoScraper.fetchInfo before reading InfoScraper.getEndpoint as the Retrofit base URL, so that
 * order must be kept. The filter builds a new list and leaves its input untouched; a null or "All"
 * criterion matches every server.
 */
package net.garrania.vpnfinder.domain.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.garrania.vpnfinder.data.network.NetworkClient;
import net.garrania.vpnfinder.data.scrape.InfoScraper;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ServerService {

    public List<Server> getAllServer() throws IOException, NullPointerException {
        InfoScraper.fetchInfo();
        Retrofit retrofit = NetworkClient.createRetrofit(InfoScraper.getEndpoint());
        ServerRepository repo = retrofit.create(ServerRepository.class);
        Call<List<Server>> call = repo.getAllServer();
        // execute blocks the calling thread until the response arrives; body() is null when the
        // response is not successful, so callers can receive null.
        return call.execute().body();
    }

    /**
     * Example: provider "All", country "DE" and type null keep only servers whose getCountry is
     * DE. Provider is compared against getHostName, not a separate provider field.
     */
    public List<Server> filterServer(List<Server> servers, String provider, String country, String activeDay, String type) {
        List<Server> newServers = new ArrayList<>();

        for (Server server : servers) {
            // A server failing any one of these three criteria is skipped before its links are
            // read.
            if ((provider != null && !provider.equals("All") && !server.getHostName().equals(provider)) ||
                    (country != null && !country.equals("All") && !server.getCountry().equals(country)) ||
                    (type != null && !type.equals("All") && !type.equals(server.getType()))) {
                continue;
            }

            // The active days are matched on the part of each link value before the first '-', so
            // "30-SSH" gives "30".
            if (activeDay != null && !activeDay.equals("All")) {
                // Collect the active days of each link value
                String[] activeDays = new String[server.getLinks().size()];
                int i = 0;
                Set<String> keys = server.getLinks().keySet();
                for (String key : keys) {
                    // A link value of one character or less sets activeDays to null, which keeps
                    // the server whatever activeDay is.
                    if (server.getLinks().get(key).length() > 1) {
                        try {
                            activeDays[i] = server.getLinks().get(key).split("-")[0];
                            i++;
                        } catch (NumberFormatException e) {
                            activeDays = null;
                            System.out.println("NumberFormatException --> " + key);
                            e.printStackTrace();
                            break;
                        }
                    } else {
                        activeDays = null;
                        break;
                    }
                }

                // A server is dropped only when it has one or two links and no prefix equals the
                // active days. Any other link count keeps the server.
                if ((activeDays != null && activeDays.length == 1 && !activeDays[0].equals(activeDay)) ||
                        (activeDays != null && activeDays.length == 2 && !activeDays[0].equals(activeDay) && !activeDays[1].equals(activeDay))) {
                    // Example: links "30-SSH" and "7-SSH" give activeDays [30, 7]; activeDay "7"
                    // keeps the server, activeDay "3" drops it.
                    continue;
                }
            }

            newServers.add(server);
        }

        return newServers;
    }

    /**
     * Overwrites dest; writeObject throws NotSerializableException if the list or any element
     * cannot be serialized.
     */
    public void saveToStorage(File dest, List<Server> servers) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(dest);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(servers);
        }
    }

    public List<Server> loadFromStorage(File file) throws IOException, ClassNotFoundException {
        // A missing file gives null rather than an exception, so callers must check for null.
        if (!file.exists()) return null;

        FileInputStream fis = new FileInputStream(file);
        return loadFromStorage(fis);
    }

    private List<Server> loadFromStorage(InputStream src) throws IOException, ClassNotFoundException {
        // Declaring in as a resource closes the file stream opened by the public overload, even if
        // the ObjectInputStream constructor throws.
        try (InputStream in = src; ObjectInputStream ois = new ObjectInputStream(in)) {
            // The cast succeeds only if the file holds an ArrayList; any other stored type throws
            // ClassCastException.
            return (ArrayList<Server>) ois.readObject();
        }
    }
}
