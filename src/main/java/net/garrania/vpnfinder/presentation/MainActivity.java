/*
 * Sets up the main screen: inflates the layout, binds the banner container with ButterKnife,
 * starts a smart-banner ad load and puts HomeFragment into mainContainer under the tag HOME.
 * ButterKnife.bind runs before setupBannerAd because the ad listener writes into
 * mainBannerAdContainer. The ad view joins its container only once an ad has loaded, so a failed
 * load leaves the container empty and just prints the error code.
 */
package net.garrania.vpnfinder.presentation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.presentation.home.HomeFragment;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.mainBannerAdContainer)
    RelativeLayout mainBannerAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setupBannerAd();
        setupFragments();
    }

    private void setupBannerAd() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        final AdView adView = new AdView(this);
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                System.out.println("Main Banner ad failed to load: " + error);
            }

            @Override
            public void onAdLoaded() {
                // Clearing the listener first means a later onAdLoaded on this view cannot call
                // addView again, which would throw because the view already has a parent.
                adView.setAdListener(null);
                mainBannerAdContainer.addView(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The transaction goes on the back stack under the name HOME only when fragments already
        // exist and none of them is tagged HOME.
        if (fm.getFragments() != null && !fm.getFragments().isEmpty() && fm.findFragmentByTag("HOME") == null) {
            ft.addToBackStack("HOME");
        }

        // With flags 0, popping stops at the HOME entry and leaves it in place. If nothing is
        // popped, a new HomeFragment replaces whatever mainContainer holds.
        if (!fm.popBackStackImmediate("HOME", 0)) {
            ft.replace(R.id.mainContainer, new HomeFragment(), "HOME");
        }

        ft.commit();
    }
}
