/*
 * Reads every created account from AccountCreatorService on an io thread and hands the list, or
 * the failure message, to the callback on the Android main thread. Each load adds its subscription
 * to subscriptions.
 */
package net.garrania.vpnfinder.presentation.account;

import android.content.Context;

import java.util.List;

import net.garrania.vpnfinder.domain.account.AccountCreatorService;
import net.garrania.vpnfinder.domain.account.CreatedAccount;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CreatedAccountModelImpl implements CreatedAccountContract.CreatedAccountModel {

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private AccountCreatorService accountCreatorService;

    public CreatedAccountModelImpl(Context context) {
        accountCreatorService = new AccountCreatorService(context);
    }

    @Override
    public void loadCreatedAccounts(final LoadCallback callback) {
        subscriptions.add(Single.create(new Single.OnSubscribe<List<CreatedAccount>>() {
            @Override
            public void call(SingleSubscriber<? super List<CreatedAccount>> subscriber) {
                subscriber.onSuccess(accountCreatorService.findAllCreatedAccount());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<CreatedAccount>>() {
            @Override
            public void call(List<CreatedAccount> accounts) {
                callback.onSuccess(accounts);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();

                // Only the message is passed on, and it may be null; the presenter ignores it and
                // shows fixed text.
                callback.onError(throwable.getMessage());
            }
        }));
    }
}
