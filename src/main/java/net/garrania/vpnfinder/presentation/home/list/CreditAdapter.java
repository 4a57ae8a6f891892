/*
 * Lists credits in a RecyclerView. Each row shows a title and an optional remote icon, and tapping
 * the title opens the credit's link. Rows are inflated from list_credit, each holder gets its
 * views through ButterKnife, and bind() fills them with the credit at the row's position.
 */
package net.garrania.vpnfinder.presentation.home.list;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.garrania.vpnfinder.R;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.CreditViewHolder>{

    /**
     * The caller's list is held as is, without a copy; when it changes, the adapter must be
     * notified before the RecyclerView shows the change.
     */
    private List<Credit> credits;

    public CreditAdapter(List<Credit> credits) {
        this.credits = credits;
    }

    @Override
    public int getItemCount() {
        return credits.size();
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_credit, parent, false);
        return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        holder.bind(credits.get(position));
    }

    static class CreditViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.creditTitleTxt) TextView creditTitleTxt;
        @BindView(R.id.creditIconImg) ImageView creditIconImg;

        /**
         * Remembered so the title click opens the link of the credit this recycled holder
         * currently shows.
         */
        private Credit credit;

        public CreditViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Credit credit) {

            this.credit = credit;

            creditTitleTxt.setText(credit.getTitle());

            // Without an icon URL the image is cleared, so a recycled row never shows the previous
            // credit's icon.
            if (credit.getIconUrl() != null && !credit.getIconUrl().isEmpty()) {

                // Try the cached logo first, fall back to the network on failure
                Picasso.with(itemView.getContext())
                        .load(Uri.parse(credit.getIconUrl()))
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(creditIconImg, new Callback() {
                            @Override
                            public void onSuccess() {
                                System.out.println("Success load logo from cache: " + credit.getIconUrl());
                            }

                            @Override
                            public void onError() {
                                Picasso.with(itemView.getContext())
                                        .load(Uri.parse(credit.getIconUrl()))
                                        .into(creditIconImg);
                            }
                        });

            } else {
                creditIconImg.setImageDrawable(null);
            }
        }

        @OnClick(R.id.creditTitleTxt) public void creditTitleTxt() {
            // Opens the link with ACTION_VIEW, so the system picks an app, such as a browser, to
            // show it.
            itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(credit.getLink())));
        }
    }
}
