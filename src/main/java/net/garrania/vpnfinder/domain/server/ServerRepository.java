/*
 * Retrofit declaration of one GET request returning the list of servers.
 */
package net.garrania.vpnfinder.domain.server;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ServerRepository {

    @GET("vpn/all?pro=false")
    public Call<List<Server>> getAllServer();

}
