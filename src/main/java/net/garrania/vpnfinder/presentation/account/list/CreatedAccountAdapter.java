/*
 * Backs the created-accounts list: each row shows one account and has a delete button. A tap asks
 * for confirmation, then the row's presenter has its model delete the account by id on an io
 * thread. On success the adapter removes the row and publishes the new count; on failure the row
 * shows an error dialog. Each view holder builds its own presenter, model and
 * AccountCreatorService, and counts leave through a PublishSubject that observeCount subscribes
 * to.
 */
package net.garrania.vpnfinder.presentation.account.list;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.domain.account.AccountCreatorService;
import net.garrania.vpnfinder.domain.account.CreatedAccount;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class CreatedAccountAdapter extends RecyclerView.Adapter<CreatedAccountAdapter.CreatedAccountViewHolder> {

    /**
     * Package-visible; replaced whole by setAccounts and shrunk by removeAccount.
     */
    List<CreatedAccount> accounts = new ArrayList<>();

    /**
     * A PublishSubject emits only to current subscribers, so a count reaches an observer only if
     * observeCount ran before the deletion; setAccounts emits nothing.
     */
    private PublishSubject<Integer> countSubject = PublishSubject.create();

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public CreatedAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_created_account, parent, false);

        return new CreatedAccountViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CreatedAccountViewHolder holder, int position) {
        // bind also records the account on the holder, and the delete button later acts on that
        // account.
        holder.bind(accounts.get(position));
    }

    public void setAccounts(List<CreatedAccount> list) {
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        accounts = new ArrayList<>(list);

        notifyDataSetChanged();
    }

    public void removeAccount(CreatedAccount account) {
        // The index is taken before removal because notifyItemRemoved needs the row's old
        // position. Example: [A, B, C] minus B gives index 1, leaves [A, C] and emits 2.
        int index = accounts.indexOf(account);
        accounts.remove(account);
        notifyItemRemoved(index);

        countSubject.onNext(accounts.size());
    }

    public void observeCount(Action1<Integer> observer) {
        // Each call adds one more subscriber; observeOn delivers counts on the main thread so the
        // observer can update views.
        countSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    class CreatedAccountViewHolder extends RecyclerView.ViewHolder implements DeleteAccountContract.DeleteAccountView {

        @BindView(R.id.accountMainTxt)
        TextView accountMainTxt;

        @BindView(R.id.accountDateCreatedTxt)
        TextView accountDateCreatedTxt;

        @BindView(R.id.accountProviderTxt)
        TextView accountProviderTxt;

        @BindView(R.id.accountDeleteBtn)
        ImageButton accountDeleteBtn;

        private AlertDialog dialog;

        private DeleteAccountContract.DeleteAccountPresenter presenter;

        private CreatedAccount account;

        public CreatedAccountViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The presenter and model belong to the holder, so after recycling they serve whatever
            // account bind set last.
            presenter = new DeleteAccountPresenterImpl(this, new DeleteAccountModelImpl(itemView.getContext()));
        }

        public void bind(CreatedAccount account) {
            this.account = account;

            // Accounts with a null username fall back to their raw text.
            accountMainTxt.setText(account.getUsername() != null ? account.toString() : account.getRaw());
            accountDateCreatedTxt.setText(account.getCreated());
            accountProviderTxt.setText(account.getProvider());
        }

        @Override
        public void showError(String title, String message) {
            dialog = new AlertDialog.Builder(itemView.getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .show();
        }

        @OnClick(R.id.accountDeleteBtn)
        void accountDeleteBtn() {
            // Only Yes starts a deletion; No just closes the dialog.
            new AlertDialog.Builder(itemView.getContext())
                    .setTitle("Delete")
                    .setMessage("You sure?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletion runs in the background. The row is removed and the toast
                            // shown only through removeItem after a successful delete.
                            presenter.requestDelete(account);
                        }
                    })
                    .show();
        }

        @Override
        public void removeItem(CreatedAccount account) {
            // Calls the enclosing adapter's removeAccount, which also pushes the new count to
            // observers.
            removeAccount(account);
            Toast.makeText(itemView.getContext(), "Account deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Presenter for deleting one account: forwards requests to the model and turns the outcome
     * into view calls.
     */
    class DeleteAccountPresenterImpl implements
            DeleteAccountContract.DeleteAccountModel.DeleteAccountCallback,
            DeleteAccountContract.DeleteAccountPresenter {

        DeleteAccountContract.DeleteAccountView view;
        DeleteAccountContract.DeleteAccountModel model;

        public DeleteAccountPresenterImpl(DeleteAccountContract.DeleteAccountView view, DeleteAccountContract.DeleteAccountModel model) {
            this.view = view;
            this.model = model;
        }

        @Override
        public void requestDelete(CreatedAccount account) {
            model.deleteAccount(account, this);
        }

        @Override
        public void onError(String message) {
            // The model's message, which names the account id, is dropped in favour of fixed text.
            view.showError("Error", "Delete error");
        }

        @Override
        public void onDeleted(CreatedAccount account) {
            view.removeItem(account);
        }
    }

    class DeleteAccountModelImpl implements DeleteAccountContract.DeleteAccountModel {

        private CompositeSubscription subscriptions = new CompositeSubscription();
        private AccountCreatorService accountCreatorService;

        public DeleteAccountModelImpl(Context context) {
            accountCreatorService = new AccountCreatorService(context);
        }

        @Override
        public void deleteAccount(final CreatedAccount account, final DeleteAccountCallback callback) {
            subscriptions.add(Single.create(new Single.OnSubscribe<Boolean>() {
                @Override
                public void call(SingleSubscriber<? super Boolean> subscriber) {
                    // A false result from deleteCreatedAccount becomes an error, so onError runs
                    // instead of onDeleted.
                    if (accountCreatorService.deleteCreatedAccount(account.getId())) {
                        subscriber.onSuccess(true);
                    } else {
                        subscriber.onError(new Throwable("Delete account with id \"" + account.getId() + "\" failed"));
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // Uses the account captured when the delete was requested, not the holder's
                    // current one, so a recycled row still removes the right entry.
                    callback.onDeleted(account);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    callback.onError(throwable.getMessage());
                }
            }));
        }
    }

    /**
     * Contract for deleting a single account: the presenter sends requests, the model reports
     * through DeleteAccountCallback, and the view removes the row or shows an error.
     */
    interface DeleteAccountContract {

        interface DeleteAccountModel {

            void deleteAccount(CreatedAccount account, DeleteAccountCallback callback);

            interface DeleteAccountCallback {

                void onError(String message);

                void onDeleted(CreatedAccount account);
            }

        }

        interface DeleteAccountPresenter {
            void requestDelete(CreatedAccount account);
        }

        interface DeleteAccountView {
            void showError(String title, String message);

            void removeItem(CreatedAccount account);
        }
    }

}
