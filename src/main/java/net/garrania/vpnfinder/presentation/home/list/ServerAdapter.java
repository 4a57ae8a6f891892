/*
 * Shows server rows in a RecyclerView. Each row shows a server's name, its detail values, up to
 * two buttons labelled with a link's day count, and a web-only label. Tapping a button opens
 * CreateActivity with the server and that button's link URL. bind() splits each link's value into
 * a day part and a type part and stores them in per-holder arrays that the click handlers read by
 * index.
 */
package net.garrania.vpnfinder.presentation.home.list;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.domain.server.Server;
import net.garrania.vpnfinder.presentation.create.CreateActivity;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder>{

    private static ArrayList<Server> servers;

    public ServerAdapter(List<Server> servers) {
        // Copies the argument, so later changes to the caller's list do not reach the rows.
        ServerAdapter.servers = new ArrayList<>(servers);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_server, parent, false);
        return new ServerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        holder.bind(servers.get(position));
    }

    /**
     * An inner class rather than a static one, so each holder can reach the adapter's members.
     */
    class ServerViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.serverTitle) TextView serverTitle;
        @BindView(R.id.serverDescription) TextView serverDescription;
        @BindView(R.id.serverBtn1) Button serverBtn1;
        @BindView(R.id.serverBtn2) Button serverBtn2;
        @BindView(R.id.webOnlySign) TextView webOnlySign;

        private Server server;

        /**
         * Filled in on every bind(); the click handlers read index 0 for the first button and
         * index 1 for the second.
         */
        private String[] urls;
        private String[] days;
        private String[] types;

        public ServerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Server server) {
            this.server = server;

            serverTitle.setText(server.getName());

            String detail = "";
            // Each detail value is preceded by a newline, in the map's iteration order; for
            // example, values "x" and "y" give "\nx\ny".
            for (String d : server.getDetail().values()) detail += "\n" + d;
            serverDescription.setText(detail);

            // Sized for every link, and at least two so the second button can be checked. Only
            // the first two links get a button.
            int size = Math.max(2, server.getLinks().size());
            urls = new String[size];
            days = new String[size];
            types = new String[size];

            // Each link value has the form "<days>-<type>"
            int count = 0;
            // The map's key order decides which link gets the first button and which gets the
            // second.
            for (String url : server.getLinks().keySet()) {
                String[] parts = server.getLinks().get(url).split("-");
                days[count] = parts[0];
                // The type is set only when a "-" is present, so "30-UDP" gives day "30" and type
                // "UDP", while "30" leaves the type null.
                if (parts.length > 1) types[count] = parts[1];
                urls[count] = url;
                count++;
            }

            // For example, a day part of "30" gives the label "30 Days".
            serverBtn1.setText(days[0] + " Days");

            // The second button appears only when a second URL was stored; GONE also removes its
            // space from the layout.
            if (urls[1] != null && ! urls[1].isEmpty()) {
                serverBtn2.setText(days[1] + " Days");
                serverBtn2.setVisibility(View.VISIBLE);
            } else {
                serverBtn2.setVisibility(View.GONE);
            }

            // Both branches set visibility, because a recycled holder would otherwise keep the
            // last row's state.
            if (server.isWebOnly()){
                webOnlySign.setVisibility(View.VISIBLE);
            } else {
                webOnlySign.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.serverBtn1) void serverBtn1() {
            Intent serverIntent = new Intent(itemView.getContext(), CreateActivity.class);
            // The whole Server is sent as an extra, which the Intent API allows only for
            // Serializable or Parcelable types.
            serverIntent.putExtra("server_object", server);
            serverIntent.putExtra("serverUrl", urls[0]);
            itemView.getContext().startActivity(serverIntent);
        }

        @OnClick(R.id.serverBtn2) void serverBtn2() {
            Intent serverIntent = new Intent(itemView.getContext(), CreateActivity.class);
            serverIntent.putExtra("server_object", server);
            // Same as serverBtn1() but with the second link's URL.
            serverIntent.putExtra("serverUrl", urls[1]);
            itemView.getContext().startActivity(serverIntent);
        }
    }
}
