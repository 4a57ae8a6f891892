/*
 * Runs three account-service requests off the main thread with RxJava Singles and reports each
 * outcome on the main thread through the matching callback. Each method wraps one blocking
 * AccountCreatorService call, turns a null result into an error, and turns any failure into a
 * user-facing message. Every running request is held in one CompositeSubscription, so unsubscribe
 * cancels all pending callbacks at once.
 */
package net.garrania.vpnfinder.presentation.create;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import net.garrania.vpnfinder.domain.account.AccountCreatorService;
import net.garrania.vpnfinder.domain.account.Config;
import net.garrania.vpnfinder.domain.account.CreateAccountDto;
import net.garrania.vpnfinder.domain.account.CreateAccountException;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.CreatorNotSupportedException;
import net.garrania.vpnfinder.domain.account.PageData;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CreateInteractorImpl implements CreateContract.CreateInteractor {
    /**
     * Built from the Context passed to the constructor and shared by all three requests.
     */
    private AccountCreatorService accountCreatorService;
    /**
     * Collects the subscription of each request started here so unsubscribe can cancel them
     * together.
     */
    private CompositeSubscription subscriptions;

    public CreateInteractorImpl(Context context) {
        this.accountCreatorService = new AccountCreatorService(context);
        this.subscriptions = new CompositeSubscription();
    }

    // Called when the screen is destroyed, so no running request calls back into it.
    public void unsubscribe() {
        // clear() unsubscribes everything but leaves the composite usable, so requests started
        // afterwards are still tracked.
        subscriptions.clear();
    }

    @Override
    public void loadConfigs(final String serverUrl, final ConfigsCallback callback) {
        // subscribeOn(io) makes the blocking service call run on an IO thread wherever it sits in
        // the chain, while observeOn(mainThread) delivers success and error to the callback on the
        // UI thread.
        subscriptions.add(Single.create(new Single.OnSubscribe<List<Config>>() {
            @Override
            public void call(SingleSubscriber<? super List<Config>> subscriber) {
                try {
                    List<Config> result = accountCreatorService.getConfigs(serverUrl);

                    // A null result is reported as a failure, so onConfigsLoaded never receives
                    // null.
                    if(result == null)
                        throw new NullPointerException();

                    subscriber.onSuccess(result);
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch(NullPointerException error) {
                    subscriber.onError(error);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Config>>() {
                    @Override
                    public void call(List<Config> configs) {
                        callback.onConfigsLoaded(configs);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        // Every failure, whether an IOException or a null result, gets the same
                        // fixed message; the throwable is only printed.
                        callback.onError("Error while getting server config");
                    }
                }));
    }

    @Override
    public void createAccount(final CreateAccountDto dto, final AccountCallback callback) {
        subscriptions.add(Single.create(new Single.OnSubscribe<CreatedAccount>() {
            @Override
            public void call(SingleSubscriber<? super CreatedAccount> subscriber) {
                try {
                    CreatedAccount result = accountCreatorService.create(dto);

                    // Same rule as in loadConfigs: null counts as failure, so onAccountCreated
                    // only receives a non-null account.
                    if(result == null)
                        throw new NullPointerException();

                    subscriber.onSuccess(result);
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch(NullPointerException error) {
                    subscriber.onError(error);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<CreatedAccount>() {
                    @Override
                    public void call(CreatedAccount response) {
                        callback.onAccountCreated(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();

                        // A CreateAccountException's own message is passed through to the user;
                        // any other failure, such as a null account or an IOException, becomes the
                        // fixed text.
                        if(error instanceof CreateAccountException)
                            callback.onCreateError(error.getMessage());
                        else
                            callback.onCreateError("Error while creating account");

                    }
                }));
    }

    @Override
    public void loadPageData(final String serverUrl, final PageDataCallback callback) {
        subscriptions.add(Single.create(new Single.OnSubscribe<PageData>() {
            @Override
            public void call(SingleSubscriber<? super PageData> subscriber) {
                try {
                    // Blocking call; it runs on the IO thread chosen by subscribeOn below.
                    PageData response = accountCreatorService.getPageData(serverUrl);

                    if(response == null)
                        throw new NullPointerException();

                    subscriber.onSuccess(response);
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch(NullPointerException error) {
                    subscriber.onError(error);
                }

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<PageData>() {
                    @Override
                    public void call(PageData response) {
                        callback.onPageDataLoaded(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        error.printStackTrace();
                        // CreatorNotSupportedException is singled out so the user is pointed to
                        // the web version; every other error gives the generic server-data text.
                        if(error instanceof CreatorNotSupportedException)
                            callback.onError("Provider not yet supported try the web version");
                        else
                            callback.onError("Failed loading server data");
                    }
                }));
    }

}
