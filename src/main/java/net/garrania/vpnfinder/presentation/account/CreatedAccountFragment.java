/*
 * Shows the stored created accounts in a list, with their count in the toolbar title. onCreateView
 * builds the tree once and caches it in rootView, so later calls return the same views without
 * rebinding, rebuilding the presenter or reloading. The presenter drives the loading dialog, the
 * error dialog and the list through the view methods below, while the adapter's count stream keeps
 * the title right after deletions.
 */
package net.garrania.vpnfinder.presentation.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.presentation.account.list.CreatedAccountAdapter;

import rx.functions.Action1;

public class CreatedAccountFragment extends Fragment implements CreatedAccountContract.CreatedAccountView {

    @BindView(R.id.createdAccountRecycler)
    RecyclerView createdAccountRecycler;

    @BindView(R.id.toolbarTitleTxt)
    TextView toolbarTitleTxt;

    private View rootView;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    private CreatedAccountAdapter adapter;

    private CreatedAccountContract.CreatedAccountPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_created_account, container, false);
            setHasOptionsMenu(true);
            ButterKnife.bind(this, rootView);

            presenter = new CreatedAccountPresenterImpl(this, new CreatedAccountModelImpl(getContext()));

            adapter = new CreatedAccountAdapter();
            // This observer only sees counts emitted after a row is deleted; a full load sets the
            // title in showAccounts instead.
            adapter.observeCount(new Action1<Integer>() {
                @Override
                public void call(Integer count) {
                    toolbarTitleTxt.setText(getString(R.string.created_account) + " (" + count + ")");
                }
            });

            createdAccountRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            createdAccountRecycler.setAdapter(adapter);

            // Called last, once the adapter is attached, because a successful result goes straight
            // to adapter.setAccounts.
            presenter.loadAccounts();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.created_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item to other handlers.
        return false;
    }

    @Override
    public void showAccounts(List<CreatedAccount> accounts) {
        // Example: with three accounts the title is the created_account string followed by " (3)".
        String title = getString(R.string.created_account) + " (" + accounts.size() + ")";

        toolbarTitleTxt.setText(title);

        adapter.setAccounts(accounts);
    }

    @Override
    public void hideLoading() {
        // The guard makes a hide with no prior show, or after a dismissal, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void showError(String title, String message) {
        alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .show();
    }

    @Override
    public void showLoading() {
        // Each call makes a new dialog and replaces the reference, so hideLoading dismisses only
        // the latest one.
        progressDialog = ProgressDialog.show(getContext(), "Loading", "Please wait..");
    }
}
