/*
 * Links the created-account view and model: a load shows the loading dialog and passes this object
 * as the model's callback, and either outcome hides the dialog before showing the accounts or an
 * error.
 */
package net.garrania.vpnfinder.presentation.account;

import java.util.List;

import net.garrania.vpnfinder.domain.account.CreatedAccount;

public class CreatedAccountPresenterImpl implements
        CreatedAccountContract.CreatedAccountModel.LoadCallback,
        CreatedAccountContract.CreatedAccountPresenter {

    private CreatedAccountContract.CreatedAccountView view;
    private CreatedAccountContract.CreatedAccountModel model;

    public CreatedAccountPresenterImpl(CreatedAccountContract.CreatedAccountView view, CreatedAccountContract.CreatedAccountModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void loadAccounts() {
        view.showLoading();

        model.loadCreatedAccounts(this);
    }

    @Override
    public void onError(String message) {
        view.hideLoading();

        // The model's message is dropped, so the user always sees this fixed text.
        view.showError("Error", "Get created account error");
    }

    @Override
    public void onSuccess(List<CreatedAccount> accounts) {
        view.hideLoading();

        view.showAccounts(accounts);
    }
}
