/*
 * Drives the home screen's server list by asking the interactor for stored servers, building the
 * choices for each filter drop-down from them, and showing the servers that pass the filters saved
 * in FilterSettings. initialize() loads servers, scans them on an RxJava io thread into four
 * option lists (providers, countries, active days, VPN types), hands each list to the view on the
 * main thread, and then filters and shows the servers. refreshServers() saves a fresh list from a
 * file, and on success this presenter, registered as the save callback, reloads, rebuilds three
 * option lists and shows every server unfiltered. applyFilters() reloads and re-filters with the
 * current settings.
 */
package net.garrania.vpnfinder.presentation.home;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garrania.vpnfinder.data.prefs.FilterSettings;
import net.garrania.vpnfinder.data.scrape.InfoScraper;
import net.garrania.vpnfinder.domain.server.Server;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves both as the home presenter and as the interactor's save callback, so refreshServers can
 * pass itself to saveServers.
 */
public class ServerListPresenter implements HomeContract.HomeInteractor.SaveCallback, HomeContract.HomePresenter {

    /**
     * Set once in the constructor; every callback below reports to the screen through this view.
     */
    private HomeContract.HomeView view;
    private HomeContract.HomeInteractor interactor;

    public ServerListPresenter(HomeContract.HomeView view, HomeContract.HomeInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    @Override
    public void applyFilters() {
        // Reloads from the interactor on every call because the presenter keeps no server list of
        // its own, so filtering always runs on the latest stored servers.
        interactor.loadServers(new HomeContract.HomeInteractor.LoadCallback() {
            @Override
            public void onLoadError(String errorMsg) {
                // The interactor's errorMsg is not shown here; the dialog text is fixed.
                view.showDialog("Error", "Load server list failed");
            }

            @Override
            public void onLoadSuccess(final List<Server> servers) {
                // Settings are read only after the load succeeds, so filters changed while loading
                // still apply.
                final String providerFilter = FilterSettings.getProviderFilter();
                final String countryFilter = FilterSettings.getCountryFilter();
                final String activeDayFilter = FilterSettings.getActiveDayFilter();
                final String typeFilter = FilterSettings.getTypeFilter();

                interactor.filterServers(servers, providerFilter, countryFilter, activeDayFilter, typeFilter,
                        new HomeContract.HomeInteractor.FilterCallback() {
                    @Override
                    public void onFilterError(String errorMsg) {
                        view.showDialog("Error", "Error while filtering server list");
                    }

                    @Override
                    public void onFilterSuccess(List<Server> serverList) {
                        view.showServers(serverList);
                    }
                });
            }
        });
    }

    @Override
    public void initialize() {
        // Each exit path below hides this progress again: load error, filter error, filter success
        // and scan error.
        view.showProgress("Initializing UI");
        interactor.loadServers(new HomeContract.HomeInteractor.LoadCallback() {
            @Override
            public void onLoadError(String errorMsg) {
                view.hideProgress();
                view.showDialog("Load server list error", errorMsg);
            }

            @Override
            public void onLoadSuccess(final List<Server> servers) {

                // subscribeOn(io) runs this scan off the UI thread, while observeOn(mainThread)
                // delivers the lists to the observer on the main thread, where the view calls are
                // made.
                Observable.create(new Observable.OnSubscribe<List<String>>() {
                    @Override
                    public void call(Subscriber<? super List<String>> subscriber) {
                        List<String> providerList = new ArrayList<>();
                        List<String> countryList = new ArrayList<>();
                        List<String> activeDayList = new ArrayList<>();
                        List<String> typeList = new ArrayList<>();

                        // "All" goes first in every list so it is always the first option, and the
                        // contains checks below never add a second "All".
                        providerList.add("All");
                        countryList.add("All");
                        activeDayList.add("All");
                        typeList.add("All");

                        // Values keep the order in which they first appear, with duplicates
                        // dropped; for example, hosts A, B, A give [All, A, B].
                        for (Server s : servers) {

                            String host = s.getHostName();
                            String country = s.getCountry();
                            // Sized to the link count; counter advances only for kept values, so
                            // it stays within bounds.
                            String[] activeDays = new String[s.getLinks().size()];

                            if (!providerList.contains(host)) {
                                providerList.add(host);
                            }

                            if (!countryList.contains(country)) {
                                countryList.add(country);
                            }

                            int counter = 0;
                            for (String url : s.getLinks().keySet()){
                                // Values of zero or one character are skipped; otherwise the text
                                // before the first "-" is the day label, so "7-TCP" gives "7" and
                                // a value with no "-" is taken whole.
                                if (s.getLinks().get(url).length() > 1){
                                    activeDays[counter] = s.getLinks().get(url).split("-")[0];

                                    if (!activeDayList.contains(activeDays[counter])){
                                        activeDayList.add(activeDays[counter]);
                                    }

                                    counter++;
                                }
                            }

                            String vpnType = s.getType();
                            if (!typeList.contains(vpnType)) {
                                typeList.add(vpnType);
                            }
                        }

                        // The observer tells the lists apart only by arrival order, so this emit
                        // order must match dispatch().
                        subscriber.onNext(providerList);
                        subscriber.onNext(countryList);
                        subscriber.onNext(activeDayList);
                        subscriber.onNext(typeList);
                        subscriber.onCompleted();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<List<String>>() {
                            // Counts the lists received so far to pick the view setter for the
                            // next one; each subscription gets its own counter.
                            int step = 0;
                            @Override
                            public void onNext(List<String> lists) {
                                dispatch(lists);
                            }

                            @Override
                            public void onCompleted() {

                                // Filtering waits for onCompleted so every drop-down is filled
                                // before the servers appear.
                                String providerFilter = FilterSettings.getProviderFilter();
                                String countryFilter = FilterSettings.getCountryFilter();
                                String activeDayFilter = FilterSettings.getActiveDayFilter();
                                String typeFilter = FilterSettings.getTypeFilter();

                                interactor.filterServers(servers, providerFilter, countryFilter, activeDayFilter, typeFilter,
                                        new HomeContract.HomeInteractor.FilterCallback() {
                                            @Override
                                            public void onFilterError(String errorMsg) {
                                                view.hideProgress();
                                                view.showDialog("Error while filtering server list", errorMsg);
                                            }

                                            @Override
                                            public void onFilterSuccess(List<Server> serverList) {
                                                view.showServers(serverList);
                                                view.hideProgress();
                                            }
                                        });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A scan failure only hides progress; no dialog is shown and no
                                // servers are listed.
                                e.printStackTrace();
                                view.hideProgress();
                            }

                            // Lists arrive in order: providers, countries, active days, VPN types
                            void dispatch(List<String> lists) {
                                if (step == 0) {
                                    view.showProviders(lists);
                                    step++;
                                } else if (step == 1) {
                                    view.showCountries(lists);
                                    step++;
                                } else if (step == 2) {
                                    view.showActDays(lists);
                                    step++;
                                } else if (step == 3) {
                                    // step is not advanced here, so any extra list would also go
                                    // to showVpnTypes.
                                    view.showVpnTypes(lists);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void refreshServers(File file) {
        // Hidden again in onSaveError or in the reload started by onSaveSuccess.
        view.showProgress("Getting server list..");
        // Passing this routes the outcome to onSaveError or onSaveSuccess below.
        interactor.saveServers(file, this);
    }

    @Override
    public void onSaveError(String errorMsg) {
        view.hideProgress();
        view.showDialog("Error", errorMsg);
    }

    @Override
    public void onSaveSuccess(final List<Server> vpnServers) {
        // Reloads from storage and shows what the interactor returns.
        interactor.loadServers(new HomeContract.HomeInteractor.LoadCallback() {
            @Override
            public void onLoadError(String errorMsg) {
                view.hideProgress();
                view.showDialog("Error", "Get storage server error");
            }

            @Override
            public void onLoadSuccess(final List<Server> servers) {

                // Same scan as in initialize(), but without a VPN type list. dispatch() below therefore
                // expects exactly three lists.
                Observable.create(new Observable.OnSubscribe<List<String>>() {
                    @Override
                    public void call(Subscriber<? super List<String>> subscriber) {
                        List<String> providerList = new ArrayList<>();
                        List<String> countryList = new ArrayList<>();
                        List<String> activeDayList = new ArrayList<>();

                        providerList.add("All");
                        countryList.add("All");
                        activeDayList.add("All");

                        for (Server s : servers) {

                            String host = s.getHostName();
                            String country = s.getCountry();
                            String[] activeDays = new String[s.getLinks().size()];

                            if (!providerList.contains(host)) {
                                providerList.add(host);
                            }

                            if (!countryList.contains(country)) {
                                countryList.add(country);
                            }

                            int counter = 0;
                            for (String url : s.getLinks().keySet()){
                                if (s.getLinks().get(url).length() > 1){
                                    activeDays[counter] = s.getLinks().get(url).split("-")[0];

                                    if (!activeDayList.contains(activeDays[counter])){
                                        activeDayList.add(activeDays[counter]);
                                    }

                                    counter++;
                                }
                            }
                        }

                        // Only three lists are emitted; a fourth would be passed to showActDays.
                        subscriber.onNext(providerList);
                        subscriber.onNext(countryList);
                        subscriber.onNext(activeDayList);
                        subscriber.onCompleted();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<List<String>>() {
                            int step = 0;
                            @Override
                            public void onNext(List<String> lists) {
                                dispatch(lists);
                            }

                            @Override
                            public void onCompleted() {
                                view.hideProgress();
                                // Shows every reloaded server without applying the FilterSettings
                                // filters, unlike initialize().
                                view.showServers(servers);
                                // A null or empty scraper message means there is nothing to
                                // report.
                                if (InfoScraper.getMessage() != null && !InfoScraper.getMessage().isEmpty()){
                                    view.showError(InfoScraper.getMessage());
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                view.hideProgress();
                            }

                            // Lists arrive in order: providers, countries, active days
                            void dispatch(List<String> lists) {
                                if (step == 0) {
                                    view.showProviders(lists);
                                    step++;
                                } else if (step == 1) {
                                    view.showCountries(lists);
                                    step++;
                                } else if (step == 2) {
                                    view.showActDays(lists);
                                }
                            }
                        });
            }
        });
    }
}
