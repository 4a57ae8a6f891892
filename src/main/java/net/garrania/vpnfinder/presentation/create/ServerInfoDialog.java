/*
 * An alert dialog listing a server's name, country, host name and page link, built entirely in the
 * constructor so it is ready to show right away.
 */
package net.garrania.vpnfinder.presentation.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.domain.server.Server;

public class ServerInfoDialog extends android.support.v7.app.AlertDialog {

    private Server server;
    private String url;

    public ServerInfoDialog(Context context, Server server, String url) {
        super(context);

        this.server = server;
        this.url = url;

        fillContent();
    }

    private void fillContent() {
        View view;
        LayoutInflater inflater = getLayoutInflater();

        // The throwaway FrameLayout parent lets the layout's root parameters resolve without
        // attaching the view, which setView then hands to the dialog.
        view = inflater.inflate(R.layout.dialog_server_info,
                new FrameLayout(getContext()), false);

        TextView title = view.findViewById(R.id.titleTxt);
        TextView country = view.findViewById(R.id.countryTxt);
        TextView provider = view.findViewById(R.id.providerTxt);
        TextView link = view.findViewById(R.id.linkTxt);

        // server must be non-null here; the provider line shows the server's host name.
        title.setText(server.getName());
        country.setText(server.getCountry());
        provider.setText(server.getHostName());
        link.setText(url);

        setView(view);
    }
}
