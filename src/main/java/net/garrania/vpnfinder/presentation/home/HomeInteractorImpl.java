/*
 * Runs the three home-screen operations off the main thread with RxJava 1 and reports back through
 * callbacks on the main thread. Each method wraps a ServerService call in an Observable that emits
 * one list and completes. It subscribes on the io scheduler, observes on the Android main thread,
 * and records the subscription in the shared set so that unsubscribe can cancel it. Filtering
 * works on a list passed in, loading reads the stored server list file, and saving gets all
 * servers from the service and writes them to the given file.
 */
package net.garrania.vpnfinder.presentation.home;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.domain.server.Server;
import net.garrania.vpnfinder.domain.server.ServerService;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeInteractorImpl implements HomeContract.HomeInteractor {

    /**
     * Every subscription started here is added to this set, until unsubscribe clears it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private ServerService serverService = new ServerService();

    /**
     * Called when the screen is destroyed, so no running work calls back into it.
     */
    public void unsubscribe() {
        // clear unsubscribes and drops every held subscription but, unlike unsubscribe on the set,
        // leaves the set open, so later calls can still add new work.
        subscriptions.clear();
    }

    @Override
    public void filterServers(final List<Server> allServer, final String providerFilter,
                              final String countryFilter, final String activeDayFilter, final String typeFilter,
                              final FilterCallback callback) {
        // Runs the filter on the io thread; the callback then gets the filtered list on the main
        // thread.
        Observable.OnSubscribe<List<Server>> onSubscribe = new Observable.OnSubscribe<List<Server>>() {
            @Override
            public void call(Subscriber<? super List<Server>> subscriber) {
                // All four filter strings are handed to ServerService unchanged; their meaning is
                // decided there.
                List<Server> servers = serverService.filterServer(allServer,
                        providerFilter, countryFilter, activeDayFilter, typeFilter);
                subscriber.onNext(servers);
                subscriber.onCompleted();
            }
        };
        Subscription sub = Observable.create(onSubscribe)
                .observeOn(AndroidSchedulers.mainThread()) // Show on main thread
                .subscribeOn(Schedulers.io()) // Do on background
                .subscribe(new Action1<List<Server>>() {
                    @Override
                    public void call(List<Server> servers) {
                        callback.onFilterSuccess(servers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The throwable is only printed; the callback gets a fixed message.
                        throwable.printStackTrace();
                        callback.onFilterError("Filter server error");
                    }
                });
        // Added to the shared set so the work is cancelled together with the screen.
        subscriptions.add(sub);
    }

    @Override
    public void loadServers(final LoadCallback callback) {
        Observable.OnSubscribe<List<Server>> onSubscribe = new Observable.OnSubscribe<List<Server>>() {
            @Override
            public void call(Subscriber<? super List<Server>> innerSubscriber) {
                try {
                    // Reads the same file that saveServers writes when the list is refreshed.
                    List<Server> servers = serverService.loadFromStorage(
                            AppStorage.getServerListFile()
                    );
                    innerSubscriber.onNext(servers);
                    innerSubscriber.onCompleted();
                } catch (IOException e) {
                    innerSubscriber.onError(e);
                } catch (ClassNotFoundException e) {
                    innerSubscriber.onError(e);
                }
            }
        };
        Subscription sub = Observable.create(onSubscribe)
                .observeOn(AndroidSchedulers.mainThread()) // Show on main thread
                .subscribeOn(Schedulers.io()) // Do on background
                .subscribe(new Action1<List<Server>>() {
                    @Override
                    public void call(List<Server> servers) {
                        callback.onLoadSuccess(servers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onLoadError("Load storage server error");
                    }
                });
        subscriptions.add(sub);
    }

    @Override
    public void saveServers(final File file, final SaveCallback callback) {
        Observable.OnSubscribe<List<Server>> onSubscribe = new Observable.OnSubscribe<List<Server>>() {
            @Override
            public void call(Subscriber<? super List<Server>> innerSubscriber) {
                try {
                    List<Server> temp = serverService.getAllServer();
                    // A null list becomes an IOException, so nothing is written and the caller
                    // gets the message "Get server failed".
                    if (temp == null) {
                        throw new IOException("Get server failed");
                    } else {
                        // Writes only after a non-null result; the same list is then emitted to
                        // the success callback.
                        serverService.saveToStorage(file, temp);
                    }
                    innerSubscriber.onNext(temp);
                    innerSubscriber.onCompleted();
                } catch (IOException e) {
                    innerSubscriber.onError(e);
                }
            }
        };
        Subscription sub = Observable.create(onSubscribe)
                .observeOn(AndroidSchedulers.mainThread()) // Show on main thread
                .subscribeOn(Schedulers.io()) // Do on background
                .subscribe(new Action1<List<Server>>() {
                    @Override
                    public void call(List<Server> servers) {
                        callback.onSaveSuccess(servers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Unlike load and filter, the error callback receives the exception's own
                        // message.
                        callback.onSaveError(throwable.getMessage());
                    }
                });
        subscriptions.add(sub);
    }
}
