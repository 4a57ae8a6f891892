/*
 * Declares the three roles of the account-creation screen. A view only displays state. An
 * interactor runs the account, config and page-data requests and reports back through one callback
 * interface per request. A presenter is what the view calls, and it drives the interactor.
 */
package net.garrania.vpnfinder.presentation.create;

import java.util.List;

import net.garrania.vpnfinder.domain.account.Config;
import net.garrania.vpnfinder.domain.account.CreateAccountDto;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.PageData;

public interface CreateContract {
    /**
     * Two separate progress pairs exist: showProgress/hideProgress frame account creation, and
     * showServerProgress/hideServerProgress frame page-data loading.
     */
    interface CreateView {
        void showError(String message);

        void hideProgress();

        void showAccount(CreatedAccount response);

        void showProgress();

        void showPageData(PageData pageData);

        void showLinkError(String message);

        void showServerProgress();

        void hideServerProgress();
    }

    interface CreateInteractor {

        interface AccountCallback {
            void onCreateError(String message);

            void onAccountCreated(CreatedAccount response);
        }

        interface PageDataCallback {
            void onPageDataLoaded(PageData pageData);

            void onError(String message);
        }

        interface ConfigsCallback {
            void onError(String message);

            void onConfigsLoaded(List<Config> configs);
        }

        void loadConfigs(String link, CreateInteractor.ConfigsCallback callback);

        void createAccount(CreateAccountDto dto, CreateInteractor.AccountCallback callback);

        void loadPageData(String link, CreateInteractor.PageDataCallback callback);
    }

    /**
     * Unlike the other two calls, loadConfigs takes the caller's own callback, so its results do
     * not pass through the view.
     */
    interface CreatePresenter {
        void loadConfigs(String link, CreateInteractor.ConfigsCallback callback);

        void createAccount(CreateAccountDto dto);

        void loadPageData(String serverUrl);
    }

}
