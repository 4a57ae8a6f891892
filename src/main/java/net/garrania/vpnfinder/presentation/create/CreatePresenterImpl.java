/*
 * Sits between the create view and the interactor. View actions start interactor requests, and the
 * presenter itself receives the account and page-data callbacks and turns them into view updates.
 * Each tracked request shows its progress indicator before it starts and hides it in both result
 * callbacks, before the result or error is shown.
 */
package net.garrania.vpnfinder.presentation.create;

import net.garrania.vpnfinder.domain.account.CreateAccountDto;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.PageData;
import net.garrania.vpnfinder.presentation.create.CreateContract.CreateInteractor;
import net.garrania.vpnfinder.presentation.create.CreateContract.CreatePresenter;
import net.garrania.vpnfinder.presentation.create.CreateContract.CreateView;

public class CreatePresenterImpl implements CreateInteractor.AccountCallback, CreateInteractor.PageDataCallback, CreatePresenter {
    private CreateView view;
    private CreateInteractor interactor;

    public CreatePresenterImpl(CreateInteractor interactor, CreateView view) {
        this.interactor = interactor;
        this.view = view;
    }

    @Override
    public void loadConfigs(String link, CreateInteractor.ConfigsCallback callback) {
        // Passed straight through with the caller's callback; no progress or error goes to the
        // view here.
        interactor.loadConfigs(link, callback);
    }

    @Override
    public void createAccount(CreateAccountDto dto) {
        view.showProgress();
        interactor.createAccount(dto, this);
    }

    @Override
    public void onCreateError(String message) {
        view.hideProgress();
        view.showError(message);
    }

    @Override
    public void onAccountCreated(CreatedAccount response) {
        view.hideProgress();
        view.showAccount(response);
    }

    @Override
    public void loadPageData(String serverUrl) {
        // Uses the server progress pair, separate from the account-creation spinner, so each
        // request's state shows independently.
        view.showServerProgress();
        interactor.loadPageData(serverUrl, this);
    }

    @Override
    public void onError(String message) {
        view.hideServerProgress();
        view.showLinkError("Error loading link try web version ?");
    }

    @Override
    public void onPageDataLoaded(PageData pageData) {
        view.hideServerProgress();
        view.showPageData(pageData);
    }
}
