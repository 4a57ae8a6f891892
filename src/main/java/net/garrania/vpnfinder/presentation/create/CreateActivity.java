/*
 * Runs the account-creation screen for one server. It reads the server object and URL from the
 * launching intent, saves the URL in CreateSettings, and shows either the web fragment or the
 * native fragment depending on server.isWebOnly(). Both fragments are created up front so that
 * either can be swapped in later through showFragment; the native fragment also calls
 * showWebFragment itself. Separately, a banner ad is requested and attached to its container only
 * once it has loaded.
 */
package net.garrania.vpnfinder.presentation.create;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.data.prefs.CreateSettings;
import net.garrania.vpnfinder.domain.server.Server;

public class CreateActivity extends AppCompatActivity {

	private Server server;
	private String serverUrl;

	private CreateNativeFragment nativeFragment;
	private CreateWebFragment webFragment;

	/**
	 * Filled in by ButterKnife.bind in onCreate through CreateActivity_ViewBinding; it must be
	 * bound before setupBannerAd, whose load callback adds the ad to it.
	 */
	@BindView(R.id.createBannerAdContainer) RelativeLayout createBannerAdContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create);
		ButterKnife.bind(this);

		setupBannerAd();

		// The keys "server_object" and "serverUrl" must match the extras set by whatever starts
		// this activity.
		server = (Server) getIntent().getSerializableExtra("server_object");
		serverUrl = getIntent().getStringExtra("serverUrl");

		// With a null or empty URL only a toast appears, no fragment is added, and createContainer
		// stays empty.
		if (serverUrl != null && !serverUrl.isEmpty()) {

			webFragment = new CreateWebFragment();
			nativeFragment = new CreateNativeFragment();
			// The URL is written to CreateSettings before either fragment is shown.
			CreateSettings.setServerUrl(serverUrl);

			if (server.isWebOnly()) {
				showWebFragment();
			} else {
				showNativeFragment();
			}
		} else {
			Toast.makeText(this, "Cannot detect the server url", Toast.LENGTH_SHORT).show();
		}
	}

	private void setupBannerAd() {
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		final AdView adView = new AdView(this);

		adView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				System.out.println("Create Banner ad failed to load: " + i);
			}

			@Override
			public void onAdLoaded() {
				// Clearing the listener first means a later load event on the same AdView cannot
				// call addView again, which would fail because the view already has a parent.
				adView.setAdListener(null);
				createBannerAdContainer.addView(adView);
			}
		});

		adView.loadAd(new AdRequest.Builder().build());
	}

	public void showNativeFragment() {
		// The native fragment gets only the URL and the server type string, which it uses to
		// decide whether configs exist; the web fragment gets the whole Server.
		Bundle args = new Bundle();
		args.putString("serverUrl", serverUrl);
		args.putString("serverType", server.getType());
		nativeFragment.setArguments(args);

		showFragment("CREATE_NATIVE", nativeFragment);
	}

	public void showWebFragment() {
		Bundle args = new Bundle();
		args.putString("serverUrl", serverUrl);
		args.putSerializable("server_object", server);
		webFragment.setArguments(args);

		showFragment("CREATE_WEB", webFragment);
	}

	public void showFragment(String tag, Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();
		// Only stack the fragment when others are already shown and this tag isn't among them
		if (fragments != null && !fragments.isEmpty() && fm.findFragmentByTag(tag) == null)
			transaction.addToBackStack(tag);
		// If an entry with this tag is on the back stack, popping returns to that state and the
		// replace is skipped. Otherwise the fragment replaces whatever is in createContainer. For
		// example, on the first call nothing is stacked and nothing is found, so it is a plain
		// replace.
		if (!fm.popBackStackImmediate(tag, 0)) {
			transaction.replace(R.id.createContainer, fragment, tag);
		}
		transaction.commit();
	}

}
