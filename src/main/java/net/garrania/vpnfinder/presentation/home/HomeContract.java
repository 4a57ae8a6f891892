/*
 * Declares the three roles of the home screen and how they talk. The view forwards user actions to
 * the presenter, the presenter asks the interactor for work, and the interactor answers through
 * one callback interface per operation. Each callback has a success method that takes the server
 * list and an error method that takes a message.
 */
package net.garrania.vpnfinder.presentation.home;

import java.io.File;
import java.util.List;

import net.garrania.vpnfinder.domain.server.Server;

/**
 * Contract between the home screen, its presenter and the background interactor.
 */
public interface HomeContract {
    /**
     * What HomeFragment calls; it is created as a ServerListPresenter wrapping a
     * HomeInteractorImpl.
     */
    interface HomePresenter {
        void initialize();
        void applyFilters();
        /**
         * Takes the file the refreshed list is written to; HomeFragment passes the stored server
         * list file.
         */
        void refreshServers(File file);
    }

    interface HomeView {
        void hideProgress();

        void showProgress(String message);

        void showDialog(String title, String message);

        void showServers(List<Server> servers);

        void showVpnTypes(List<String> vpnTypes);

        void showActDays(List<String> actDays);

        void showProviders(List<String> providersList);

        void showCountries(List<String> countries);

        void showError(String message);
    }

    interface HomeInteractor {
        void loadServers(LoadCallback callback);
        /**
         * Takes the full list and one string per filter, and reports the matching subset through
         * FilterCallback.
         */
        void filterServers(List<Server> allServer, String providerFilter,
                           String countryFilter, String activeDayFilter, String typeFilter, FilterCallback callback);
        void saveServers(File file,SaveCallback callback);

        interface SaveCallback {
            void onSaveSuccess(List<Server> servers);
            void onSaveError(String msg);
        }

        interface LoadCallback {
            void onLoadSuccess(List<Server> servers);
            void onLoadError(String msg);
        }

        interface FilterCallback {
            void onFilterSuccess(List<Server> servers);
            void onFilterError(String msg);
        }
    }
}
