/*
 * Shows a list of Config items in a RecyclerView, with one inflated row per item and the item's
 * name as its title. The adapter only reads the list it was given. Its holder binds the title view
 * through ButterKnife and, on each bind, attaches a click listener that opens the item's link with
 * an ACTION_VIEW intent.
 */
package net.garrania.vpnfinder.presentation.create.list;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.domain.account.Config;

public class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.ConfigViewHolder> {

    /**
     * Held by reference, not copied; the item count and each position come straight from this
     * list.
     */
    private List<Config> configs;

    public ConfigAdapter(List<Config> configs) {
        this.configs = configs;
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout attributes are read against it, but
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_config, parent, false);
        return new ConfigViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConfigViewHolder holder, int position) {
        holder.bindConfig(configs.get(position));
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    static class ConfigViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.configTitleTxt)
        TextView configTitleTxt;

        public ConfigViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindConfig(final Config config) {
            configTitleTxt.setText(config.getName());
            // The listener is set again on every bind because holders are recycled; it captures
            // this config, so a reused row opens the link of the item it now shows, not an earlier
            // one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(config.getLink()));
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
