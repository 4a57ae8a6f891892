/*
 * Contract of the created-account screen: the presenter starts a load, the model answers through
 * LoadCallback with a list or an error message, and the view toggles loading and shows errors or
 * accounts.
 */
package net.garrania.vpnfinder.presentation.account;

import java.util.List;

import net.garrania.vpnfinder.domain.account.CreatedAccount;

public interface CreatedAccountContract {

    interface CreatedAccountPresenter {

        void loadAccounts();
    }

    interface CreatedAccountView {

        void showLoading();

        void showError(String title, String message);

        void hideLoading();

        void showAccounts(List<CreatedAccount> accounts);
    }

    interface CreatedAccountModel {

        void loadCreatedAccounts(LoadCallback callback);

        interface LoadCallback {

            void onSuccess(List<CreatedAccount> accounts);

            void onError(String message);
        }
    }
}
