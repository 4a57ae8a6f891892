/*
 * Home screen that shows the server list, four filter spinners (provider, country, active days,
 * type) and a toolbar with a refresh button and a popup menu. The presenter is created over a
 * HomeInteractorImpl once, and the fragment then serves as its HomeView: the presenter calls the
 * show methods to fill the spinners and the list and to show progress or errors. Each spinner
 * restores its saved choice from FilterSettings, and each new choice is written back there before
 * presenter.applyFilters runs. The popup menu opens an email chooser, the created-account screen
 * or an about dialog. On destroy, the interactor's pending work is cancelled.
 */
package net.garrania.vpnfinder.presentation.home;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.data.prefs.FilterSettings;
import net.garrania.vpnfinder.data.spinner.SpinnerHelper;
import net.garrania.vpnfinder.domain.server.Server;
import net.garrania.vpnfinder.presentation.account.CreatedAccountFragment;
import net.garrania.vpnfinder.presentation.home.list.Credit;
import net.garrania.vpnfinder.presentation.home.list.CreditAdapter;
import net.garrania.vpnfinder.presentation.home.list.ServerAdapter;

public class HomeFragment extends Fragment implements HomeContract.HomeView {
    @BindView(R.id.homeToolbar)
    Toolbar homeToolbar;
    @BindView(R.id.toolbarTitleTxt)
    TextView toolbarTitleTxt;
    @BindView(R.id.homeRefreshNav)
    ImageButton homeRefreshNav;
    @BindView(R.id.homeMoreNav)
    ImageButton homeMoreNav;
    @BindView(R.id.serverRecycler)
    RecyclerView serverRecycler;
    @BindView(R.id.providerSpinner)
    Spinner providerSpinner;
    @BindView(R.id.countrySpinner)
    Spinner countrySpinner;
    @BindView(R.id.actDaySpinner)
    Spinner actDaySpinner;
    @BindView(R.id.vpnTypeSpinner)
    Spinner vpnTypeSpinner;
    @BindView(R.id.homeMessageTxt)
    TextView homeMessageTxt;

    /**
     * Cached root view; once it is non-null, the views are bound and the presenter already exists.
     */
    private View rootView;
    private HomeContract.HomePresenter presenter;
    /**
     * Typed as the concrete class because unsubscribe is not part of HomeContract.HomeInteractor.
     */
    private HomeInteractorImpl interactor;
    private AlertDialog dialog;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls. Views are bound and the presenter is
        // created and initialized only on first creation, so returning to this fragment reuses them
        // without starting over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            ButterKnife.bind(this, rootView);

            interactor = new HomeInteractorImpl();
            // The presenter gets this fragment as its view and the interactor for background work.
            presenter = new ServerListPresenter(this, interactor);
            // Set before initialize, so the recycler can lay out rows as soon as the presenter
            // shows servers.
            serverRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            presenter.initialize();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreateView never ran.
        if (interactor != null) interactor.unsubscribe();
    }

    /**
     * Shows CreatedAccountFragment in mainContainer. Example: with only the home fragment shown
     * and no back stack entry named HOME, the transaction goes on the back stack as
     * CREATED_ACCOUNT and replaces the container, so Back returns to home.
     */
    public void showCreatedAccount() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The transaction is added to the back stack only when some fragment is already shown and
        // no CREATED_ACCOUNT fragment exists yet, so opening the screen a second time does not
        // stack another entry.
        if (fragmentManager.getFragments() != null && !(fragmentManager.getFragments().isEmpty())) {
            if (fragmentManager.findFragmentByTag("CREATED_ACCOUNT") == null) {
                transaction.addToBackStack("CREATED_ACCOUNT");
            }
        }

        // With flags 0, popping to HOME removes the entries above it but keeps HOME itself; when
        // that entry exists, the replace is skipped and the commit changes no fragment.
        if (!fragmentManager.popBackStackImmediate("HOME", 0)) {
            transaction.replace(R.id.mainContainer, new CreatedAccountFragment(), "CREATED_ACCOUNT");
        }

        transaction.commit();
    }

    /**
     * Builds the about dialog from a layout with a version label, a logo that opens the app page
     * in a browser, and a list of credits.
     */
    public void showAbout() {
        // The new LinearLayout only gives the inflater a parent to read layout attributes against;
        // attachToRoot false leaves the view unattached until the dialog takes it.
        View dialogView = getLayoutInflater(null).inflate(R.layout.dialog_about, new LinearLayout(getContext()),
                false);
        FrameLayout logoWrapper = dialogView.findViewById(R.id.aboutAppLogoWrapper);
        TextView versionTxt = dialogView.findViewById(R.id.aboutVersionTxt);
        RecyclerView creditRecycler = dialogView.findViewById(R.id.creditRecycle);

        versionTxt.setText("Version 1.1.0");
        logoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://social.example/app-page/"));
                startActivity(intent);
            }
        });

        creditRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Each Credit takes a name, a site link and an image URL; one entry passes null for the
        // image.
        List<Credit> creditList = new ArrayList<>();

        creditList.add(new Credit("FastSSH", "http://www.fastssh.com", "http://1.bp.blogspot.com/" +
                "-5_qzoEa8Gj0/VTReoqtUJ9I/AAAAAAAADXA/GZ6qOwto1vk/s1600/fast%2Bssh.png"));
        creditList.add(new Credit("MyTunneling", "http://www.mytunneling.com", null));
        creditList.add(new Credit("SSHUDP", "http://www.sshudp.com", "http://sshudp.com/assets" +
                "/sshudp.png"));
        creditList.add(new Credit("ServerVPN", "http://www.servervpn.net", "http://servervpn.net/" +
                "assets/img/logo/Logo4.png"));
        creditList.add(new Credit("GoodSSH", "http://www.goodssh.com", "http://goodssh.com/assets" +
                "/img/logo/Logossh_ba12.png"));
        creditList.add(new Credit("JetSSH", "http://www.jetssh.com", "http://www.jetssh.com/img" +
                "/header/jetssh1.png"));
        creditList.add(new Credit("VPNJantit", "http://www.vpnjantit.com", "http://www" +
                ".vpnjantit.com/images" + "/vpnjantit2.png"));
        creditList.add(new Credit("VPNUDP", "http://vpnudp.com/", "https://vpnudp.com/assets/img" +
                "/vpnudp.jpg"));

        CreditAdapter adapter = new CreditAdapter(creditList);
        creditRecycler.setAdapter(adapter);

        // No buttons are set, so the dialog closes only when it is cancelled, for example with
        // Back.
        new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .show();
    }

    /**
     * Opens a chooser for a mailto intent; the recipient appears both in the URI and in
     * EXTRA_EMAIL.
     */
    public void sendFeedback() {
        String recipient = "developer@mail.example";
        String subject = "VPNFinder Feedback";
        Uri uri = Uri.fromParts("mailto", recipient, null);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "Cannot open email app try again later", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Fills the type spinner. A saved type selects its index in the given list; with nothing
     * saved, the first entry is selected.
     */
    @Override
    public void showVpnTypes(final List<String> types) {
        vpnTypeSpinner.setAdapter(
                new ArrayAdapter<>(getContext(), R.layout.list_spinner_home, types)
        );

        String typeSaved = FilterSettings.getTypeFilter();
        if (typeSaved != null) {
            int pos = types.indexOf(typeSaved);
            SpinnerHelper.setSpinnerSelection(false, vpnTypeSpinner, pos);
        } else {
            SpinnerHelper.setSpinnerSelection(false, vpnTypeSpinner, 0);
        }

        // Each selection is stored as the type filter and the presenter filters the list again
        // with the new value.
        vpnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FilterSettings.setTypeFilter((String) parent.getSelectedItem());
                presenter.applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same pattern as showVpnTypes, for the active-days filter: restore the saved value or select
     * the first entry, then store each new choice and reapply the filters.
     */
    @Override
    public void showActDays(final List<String> actDays) {
        actDaySpinner.setAdapter(
                new ArrayAdapter<>(getContext(), R.layout.list_spinner_home, actDays)
        );

        String actDaySaved = FilterSettings.getActiveDayFilter();
        if (actDaySaved != null) {
            int pos = actDays.indexOf(actDaySaved);
            SpinnerHelper.setSpinnerSelection(false, actDaySpinner, pos);
        } else {
            SpinnerHelper.setSpinnerSelection(false, actDaySpinner, 0);
        }

        actDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before applyFilters, since that call carries no value of its own.
                FilterSettings.setActiveDayFilter((String) parent.getSelectedItem());
                presenter.applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same pattern for the provider spinner.
     */
    @Override
    public void showProviders(final List<String> providers) {
        providerSpinner.setAdapter(
                new ArrayAdapter<>(getContext(), R.layout.list_spinner_home, providers)
        );

        String providerSaved = FilterSettings.getProviderFilter();
        if (providerSaved != null) {
            int pos = providers.indexOf(providerSaved);
            SpinnerHelper.setSpinnerSelection(false, providerSpinner, pos);
        } else {
            SpinnerHelper.setSpinnerSelection(false, providerSpinner, 0);
        }

        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with the other spinners, the choice is saved before the filters are
                // reapplied.
                FilterSettings.setProviderFilter((String) parent.getSelectedItem());
                presenter.applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same pattern for the country spinner.
     */
    @Override
    public void showCountries(final List<String> countries) {
        countrySpinner.setAdapter(
                new ArrayAdapter<>(getContext(), R.layout.list_spinner_home, countries)
        );

        String countrySaved = FilterSettings.getCountryFilter();
        if (countrySaved != null) {
            int pos = countries.indexOf(countrySaved);
            SpinnerHelper.setSpinnerSelection(false, countrySpinner, pos);
        } else {
            SpinnerHelper.setSpinnerSelection(false, countrySpinner, 0);
        }

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with the other spinners, the choice is saved before the filters are
                // reapplied.
                FilterSettings.setCountryFilter((String) parent.getSelectedItem());
                presenter.applyFilters();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each error builds a new dialog; the Ok button only dismisses it.
     */
    @Override
    public void showError(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showServers(List<Server> servers) {
        // Null and empty both count as no result: the adapter is removed, the list is hidden and
        // the message is shown.
        if (servers == null || servers.isEmpty()) {
            serverRecycler.setAdapter(null);
            serverRecycler.setVisibility(View.GONE);
            homeMessageTxt.setText("No server found based on the filter");
            homeMessageTxt.setVisibility(View.VISIBLE);
        } else {
            // A new ServerAdapter replaces the old one on every non-empty result.
            RecyclerView.Adapter adapter = new ServerAdapter(servers);
            serverRecycler.setAdapter(adapter);
            // Swapping back is needed only after an empty result has hidden the list. For example,
            // 0 servers followed by 5 shows the list again and toasts "Total: 5".
            if (homeMessageTxt.getVisibility() == View.VISIBLE) {
                homeMessageTxt.setVisibility(View.GONE);
                serverRecycler.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), "Total: " + servers.size(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void hideProgress() {
        // Covers the cases where no progress dialog was ever shown or it has already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showDialog(String title, String message) {
        // A plain dialog without buttons; its reference is kept in the dialog field.
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .show();
    }

    @Override
    public void showProgress(String message) {
        // ProgressDialog.show creates and shows the dialog at once; hideProgress later dismisses
        // the dialog held in this reference.
        progressDialog = ProgressDialog.show(getContext(), "Loading", message);
    }

    @OnClick(R.id.homeRefreshNav)
    public void homeRefreshNav() {
        // Refresh overwrites the stored server list file, the same file loadServers reads.
        presenter.refreshServers(AppStorage.getServerListFile());
    }

    @OnClick(R.id.homeMoreNav)
    public void homeMoreNav(ImageButton v) {
        // The popup is anchored to the tapped button.
        PopupMenu popup = new PopupMenu(v.getContext(), v);

        popup.inflate(R.menu.home_expanded);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true only for the three known items, so any other item is reported as
                // not handled.
                boolean success = true;
                switch (item.getItemId()) {
                    case R.id.homeFeedbackMenu:
                        sendFeedback();
                        break;
                    case R.id.homeCreatedAccountMenu:
                        showCreatedAccount();
                        break;
                    case R.id.homeAboutMenu:
                        showAbout();
                        break;
                    default:
                        success = false;
                        break;
                }
                return success;
            }
        });
        popup.show();
    }
}
