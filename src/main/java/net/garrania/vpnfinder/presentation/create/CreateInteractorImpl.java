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

import rx.h;
import rx.i;
import rx.schedulers.Schedulers;

public class CreateInteractorImpl implements CreateContract.CreateInteractor {
    private AccountCreatorService accountCreator;
    private rx.g.b subscriptions;

    public CreateInteractorImpl(Context context) {
        this.accountCreator = new AccountCreatorService(context);
        this.subscriptions = new rx.g.b();
    }

    @Override
    public void loadConfigs(final String serverUrl, final ConfigsCallback callback) {
        subscriptions.a(h.a(new h.a<List<Config>>() {
            @Override
            public void a(i<? super List<Config>> subscriber) {
                try {
                    List<Config> result = accountCreator.getConfigs(serverUrl);

                    if(result == null)
                        throw new NullPointerException();

                    subscriber.a(result);
                } catch (IOException e) {
                    subscriber.a(e);
                } catch(NullPointerException error) {
                    subscriber.a(error);
                }
            }
        }).a(rx.a.b.a.a())
                .b(Schedulers.io())
                .a(new rx.b.b<List<Config>>() {
                    @Override
                    public void a(List<Config> configs) {
                        callback.onConfigsLoaded(configs);
                    }
                }, new rx.b.b<Throwable>() {
                    @Override
                    public void a(Throwable error) {
                        error.printStackTrace();
                        callback.onError("Error while getting server config");
                    }
                }));
    }

    @Override
    public void createAccount(final CreateAccountDto dto, final AccountCallback callback) {
        subscriptions.a(h.a(new h.a<CreatedAccount>() {
            @Override
            public void a(i<? super CreatedAccount> subscriber) {
                try {
                    CreatedAccount result = accountCreator.create(dto);

                    if(result == null)
                        throw new NullPointerException();

                    subscriber.a(result);
                } catch (IOException e) {
                    subscriber.a(e);
                } catch(NullPointerException error) {
                    subscriber.a(error);
                }

            }
        }).a(rx.a.b.a.a())
                .b(Schedulers.io())
                .a(new rx.b.b<CreatedAccount>() {
                    @Override
                    public void a(CreatedAccount response) {
                        callback.onAccountCreated(response);
                    }
                }, new rx.b.b<Throwable>() {
                    @Override
                    public void a(Throwable error) {
                        error.printStackTrace();

                        if(error instanceof CreateAccountException)
                            callback.onError2(error.getMessage());
                        else
                            callback.onError2("Error while creating account");

                    }
                }));
    }

    @Override
    public void loadPageData(final String serverUrl, final PageDataCallback callback) {
        subscriptions.a(h.a(new h.a<PageData>() {
            @Override
            public void a(i<? super PageData> subscriber) {
                try {
                    PageData response = accountCreator.getPageData(serverUrl);

                    if(response == null)
                        throw new NullPointerException();

                    subscriber.a(response);
                } catch (IOException e) {
                    subscriber.a(e);
                } catch(NullPointerException error) {
                    subscriber.a(error);
                }

            }
        }).a(rx.a.b.a.a())
                .b(Schedulers.io())
                .a(new rx.b.b<PageData>() {
                    @Override
                    public void a(PageData response) {
                        callback.onPageDataLoaded(response);
                    }
                }, new rx.b.b<Throwable>() {
                    @Override
                    public void a(Throwable error) {
                        error.printStackTrace();
                        if(error instanceof CreatorNotSupportedException)
                            callback.onError("Provider not yet supported try the web version");
                        else
                            callback.onError("Failed loading server data");
                    }
                }));
    }

}
