/*
 * Lets the user create a VPN account through a native form. On the first inflation it builds an
 * interactor and a presenter, then asks the presenter for page data. The presenter answers through
 * the CreateView methods: showPageData sets up the title and captcha, showAccount shows the result
 * and runs an ad countdown, and the progress and error methods update the UI. The username and
 * password can be locked into CreateSettings, and a config dialog lazily loads downloadable
 * configs. The single progressDialog field is shared by every progress method, so each new dialog
 * replaces the reference that the hide methods dismiss.
 */
package net.garrania.vpnfinder.presentation.create;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.data.prefs.CreateSettings;
import net.garrania.vpnfinder.domain.account.Config;
import net.garrania.vpnfinder.domain.account.CreateAccountDto;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.PageData;
import net.garrania.vpnfinder.presentation.create.list.ConfigAdapter;

public class CreateNativeFragment extends Fragment implements CreateContract.CreateView {

	private CreateContract.CreatePresenter presenter;
	/**
	 * Kept so onDestroy can unsubscribe it; it stays null if no view was ever created.
	 */
	private CreateInteractorImpl interactor;

	/**
	 * Cached so that later onCreateView calls, such as returning from the back stack, reuse the
	 * same view. Bindings, the presenter and the listeners are then set up only once per fragment
	 * instance.
	 */
	private View rootView;
	private String serverUrl;
	private String serverType;
    private RecyclerView configRecycler;
	private RelativeLayout configTitleWrapper;
	private TextView configTitleTxt;
	private ProgressBar configProgressBar;

	@BindView(R.id.usernameField) EditText usernameField;
	@BindView(R.id.passwordField) EditText passwordField;
	@BindView(R.id.lockUserPassBtn) ImageButton lockUserPassBtn;
	@BindView(R.id.createTitleTxt) TextView createTitleTxt;
	@BindView(R.id.createRespTxt) TextView createRespTxt;
	@BindView(R.id.captchaField) EditText captchaField;
	@BindView(R.id.captchaFrontImg) ImageView captchaFrontImg;
	@BindView(R.id.captchaBackImg) ImageView captchaBackImg;
	@BindView(R.id.captchaOperatorTxt) TextView captchaOperatorTxt;
	@BindView(R.id.createWebErrorView) LinearLayout createWebErrorView;
	@BindView(R.id.createWebErrorTitleTxt) TextView createWebErrorTitleTxt;
	@BindView(R.id.createWebErrorBtn) Button createWebErrorBtn;
	@BindView(R.id.createProgressBar) ProgressBar createProgressBar;
	@BindView(R.id.createBtn) ImageButton createBtn;
	@BindView(R.id.createMoreBtn) ImageButton createMoreBtn;

	private AlertDialog configDialog;
	/**
	 * Holds whichever dialog was shown last by showProgress, showServerProgress or showAccount.
	 * The refresh menu item checks isShowing on it before reloading.
	 */
	ProgressDialog progressDialog;

	private InputMethodManager inputMethodManager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_create_native, container, false);
			ButterKnife.bind(this, rootView);
			interactor = new CreateInteractorImpl(getContext());
			presenter = new CreatePresenterImpl(interactor, this);
			// Arguments must have been set before the view is created; CreateActivity puts
			// "serverUrl" and "serverType" there.
			serverUrl = getArguments().getString("serverUrl");
			serverType = getArguments().getString("serverType");

			// setupViews runs before the page-data request so that inputMethodManager, the field
			// listeners and configDialog exist before any callback or click uses them.
			setupViews();
			presenter.loadPageData(serverUrl);

		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (interactor != null) interactor.unsubscribe();
	}

	@OnClick(R.id.createBtn)
	public void createBtn(ImageButton createBtn) {
		// Hides the keyboard and takes focus off the fields before the form is validated.
		inputMethodManager.hideSoftInputFromWindow(createBtn.getWindowToken(), 0);
		createBtn.getRootView().requestFocus();

		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// Username and password must both be non-empty. A captcha is also required, but only while
		// captchaField is visible, which happens after showPageData received a captcha image. For
		// example, username "a" with an empty password only shows a toast and sends nothing.
		if (!username.isEmpty() && !password.isEmpty()) {

			CreateAccountDto createAccountDto = new CreateAccountDto(
					usernameField.getText().toString(),
					passwordField.getText().toString());

			if (captchaField.getVisibility() == View.VISIBLE) {
				String captcha = captchaField.getText().toString();
				if (!captcha.isEmpty()) {
					createAccountDto.setCaptcha(captcha);
				} else {
					Toast.makeText(getContext(), "Enter the captcha", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			presenter.createAccount(createAccountDto);

		} else {
			Toast.makeText(getContext(), "Enter username and password", Toast.LENGTH_SHORT).show();
		}

	}

	@OnClick(R.id.createMoreBtn)
	public void createMoreBtn(ImageButton createMoreBtn) {

		PopupMenu popup = new PopupMenu(getContext(), createMoreBtn);

		popup.inflate(R.menu.create_more_menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {

					case R.id.createConfigNav:
						// The dialog's OnShowListener, set in setupViews, decides what the dialog
						// contains and loads configs on demand.
						configDialog.show();
						break;

					case R.id.createInWebNav:
						((CreateActivity) getActivity()).showWebFragment();
						break;

					case R.id.createRefreshNav:
						// A reload is skipped while a progress dialog is up, so a refresh cannot
						// start during another request. The response text is reset to the default
						// prompt.
						if (!progressDialog.isShowing()) {
							presenter.loadPageData(serverUrl);
							createRespTxt.setText("Fill all fields");
						}
						break;

				}

				return true;

			}

		});
		popup.show();

	}

	@OnClick(R.id.lockUserPassBtn)
	public void lockUserPassBtn() {
		// Unlocking only clears the flag. The saved values stay in CreateSettings but are read
		// back only while locked, and locking overwrites them with the current field text.
		if (CreateSettings.isLockUserPass()) {
			CreateSettings.setLockUserPass(false);
			lockUserPassBtn.setImageResource(R.drawable.ic_lock_open_18dp);
		} else {
			CreateSettings.setUsername(usernameField.getText().toString());
			CreateSettings.setPassword(passwordField.getText().toString());
			CreateSettings.setLockUserPass(true);
			lockUserPassBtn.setImageResource(R.drawable.ic_lock_white_18dp);
			Snackbar.make(rootView, "Username and password locked", Snackbar.LENGTH_SHORT).show();
		}
	}

	public void setupViews() {
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// When locked, the saved credentials are restored into the fields, and only values that
		// are present and non-empty overwrite them.
		if (CreateSettings.isLockUserPass()) {
			lockUserPassBtn.setImageResource(R.drawable.ic_lock_white_18dp);
			String username = CreateSettings.getUsername();
			String password = CreateSettings.getPassword();
			if (username != null && !username.isEmpty()) usernameField.setText(username);
			if (password != null && !password.isEmpty()) passwordField.setText(password);
		} else {
			lockUserPassBtn.setImageResource(R.drawable.ic_lock_open_18dp);
		}

		// Editing a locked field releases the lock
		usernameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// These watchers are added after the restoring setText calls, so restoring does
				// not unlock. Text equal to the saved value keeps the lock; for a saved "bob",
				// typing "bobx" releases it.
				String lockedUsername = CreateSettings.getUsername();
				if (CreateSettings.isLockUserPass() && !charSequence.toString().equals(lockedUsername)) {
					CreateSettings.setLockUserPass(false);
					lockUserPassBtn.setImageResource(R.drawable.ic_lock_open_18dp);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				String lockedPassword = CreateSettings.getPassword();
				if (CreateSettings.isLockUserPass() && !charSequence.toString().equals(lockedPassword)) {
					CreateSettings.setLockUserPass(false);
					lockUserPassBtn.setImageResource(R.drawable.ic_lock_open_18dp);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});


        // The throwaway RelativeLayout parent only supplies layout params during inflation; with
        // attach set to false the view is not added to it.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_cfg, new RelativeLayout(getContext()), false);
        configRecycler = dialogView.findViewById(R.id.configRecycle);
		configProgressBar = dialogView.findViewById(R.id.configProgressBar);
		configTitleWrapper = dialogView.findViewById(R.id.configDlgTitleWrapper);
		configTitleTxt = dialogView.findViewById(R.id.configDlgTitleTxt);

        configRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

		configDialog = new AlertDialog.Builder(getContext()).setView(dialogView).setCancelable(true).create();

		configDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The type match is exact and case-sensitive. For "Softether" or "PPTP" the dialog
				// shows an explanation, hides the list and never requests configs.
				if (serverType.equals("Softether") || serverType.equals("PPTP")) {
					configTitleWrapper.setVisibility(View.VISIBLE);
					configTitleTxt.setText("There's no config available for softether/pptp account, you can use the account directly with softether/pptp vpn software");
					configRecycler.setVisibility(View.GONE);
					return;
				}
				// Configs are loaded only once, on the first time the dialog is shown
				if (configRecycler.getAdapter() == null) {
					configTitleWrapper.setVisibility(View.GONE);
                    showConfigProgress();
                    // On error the adapter stays null, so the next time the dialog is shown the
                    // load is tried again; on success the adapter blocks any further loads.
                    presenter.loadConfigs(serverUrl, new CreateContract.CreateInteractor.ConfigsCallback() {
                        @Override
                        public void onError(String reason) {
                            hideConfigProgress();
                            Toast.makeText(getContext(), "No config available, config list is either null/empty", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onConfigsLoaded(List<Config> configs) {
                            hideConfigProgress();
                            configRecycler.setAdapter(new ConfigAdapter(configs));
                        }
                    });
                }
			}
		});
	}

	@Override
	public void showError(String error) {
		// Errors reuse the same response text view that shows account results.
		createRespTxt.setText(error);
	}

	@Override
	public void showLinkError(final String message) {
		// Posted to the main looper so this can be called from a background thread. The error view
		// replaces the response text, and its button switches the activity to the web fragment.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				createWebErrorTitleTxt.setText(message);
				createWebErrorBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((CreateActivity) getActivity()).showWebFragment();
					}
				});
				createRespTxt.setVisibility(View.GONE);
				createWebErrorView.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void showPageData(PageData pageData) {
		// With a captcha, the form changes so that the password field's IME action moves to the
		// captcha field and the captcha field's Send submits. Without a captcha, the password
		// field's Send submits. The early return keeps the password Send handler from being
		// installed when a captcha exists.
		createTitleTxt.setText(pageData.getTitle());

		if (pageData.getMessage() != null && !pageData.getMessage().isEmpty())
			createRespTxt.setText(pageData.getMessage());

		if (pageData.getCaptcha() != null) {

			if (pageData.getSecondCaptcha() != null) {
				// With two captcha images, both get weight 1 so they split the row equally. The
				// operator text from the "operator" extra is shown between them.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				captchaFrontImg.setLayoutParams(layoutParams);
				captchaBackImg.setLayoutParams(layoutParams);

				captchaBackImg.setImageBitmap(
						BitmapFactory.decodeByteArray(pageData.getSecondCaptcha(), 0, pageData.getSecondCaptcha().length));

				captchaOperatorTxt.setText(pageData.getExtras().get("operator"));

				captchaBackImg.setVisibility(View.VISIBLE);
				captchaOperatorTxt.setVisibility(View.VISIBLE);

			}

			captchaFrontImg.setImageBitmap(
					BitmapFactory.decodeByteArray(pageData.getCaptcha(), 0, pageData.getCaptcha().length));

			captchaField.setVisibility(View.VISIBLE);
			captchaFrontImg.setVisibility(View.VISIBLE);
			passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			passwordField.setNextFocusDownId(R.id.captchaField);

			captchaField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					// This repeats createBtn's validation. It returns true only when a request was
					// actually sent, and returns false otherwise so the event is not consumed.
					if (i == EditorInfo.IME_ACTION_SEND) {
						inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
						textView.getRootView().requestFocus();

						String username = usernameField.getText().toString();
						String password = passwordField.getText().toString();

						if (!username.isEmpty() && !password.isEmpty()) {
							CreateAccountDto createAccountDto = new CreateAccountDto(
									usernameField.getText().toString(),
									passwordField.getText().toString());

							if (captchaField.getVisibility() == View.VISIBLE) {
								String captcha = captchaField.getText().toString();
								if (!captcha.isEmpty()) {
									createAccountDto.setCaptcha(captcha);
								} else {
									Toast.makeText(getContext(), "Enter the captcha", Toast.LENGTH_SHORT).show();
									return false;
								}
							}
							presenter.createAccount(createAccountDto);
							return true;
						} else {
							Toast.makeText(getContext(), "Enter username and password", Toast.LENGTH_SHORT).show();
						}
					}
					return false;
				}
			});

			return;
        }

		// Reached only when the page has no captcha, so the captcha check inside can only pass
		// through.
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    textView.getRootView().requestFocus();

                    String username = usernameField.getText().toString();
                    String password = passwordField.getText().toString();

                    if (!username.isEmpty() && !password.isEmpty()) {
                        CreateAccountDto createAccountDto = new CreateAccountDto(
                                usernameField.getText().toString(),
                                passwordField.getText().toString());

                        if (captchaField.getVisibility() == View.VISIBLE) {
                            String captcha = captchaField.getText().toString();
                            if (!captcha.isEmpty()) {
                                createAccountDto.setCaptcha(captcha);
                            } else {
                                Toast.makeText(getContext(), "Enter the captcha", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        presenter.createAccount(createAccountDto);
                        return true;
                    } else {
                        Toast.makeText(getContext(), "Enter username and password", Toast.LENGTH_SHORT).show();
                    }
                }

                return false;
            }
        });

	}

	@Override
	public void showAccount(final CreatedAccount acc) {
		// A parsed account is shown via toString; when no username was parsed, the raw server
		// response is shown instead.
		createRespTxt.setText(acc.getUsername() != null ? acc.toString() : acc.getRaw());

		// The dialog is indeterminate and not cancelable, so only the countdown or an ad load
		// failure dismisses it.
		progressDialog = ProgressDialog.show(getContext(), "Account created", "Loading ad: 10", true, false);

		// The Handler is bound to the calling thread's looper, so the timer thread posts each tick
		// there to update the dialog and show the ad.
		final Handler handler = new Handler();
		final Timer timer = new Timer("Load Intersetitial Timer");

		final InterstitialAd interstitialAd = new InterstitialAd(getContext());
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				// If the ad cannot load, the countdown stops at once instead of running out the
				// full 10 seconds.
				timer.cancel();
				progressDialog.dismiss();
			}
		});

		interstitialAd.loadAd(new AdRequest.Builder().build());

		// Counts down for up to 10 seconds, showing the ad as soon as it is ready
		timer.scheduleAtFixedRate(new TimerTask() {
			int durationMillis = 10 * 1000;
			int elapsedMillis = 0;

			@Override
			public void run() {
				elapsedMillis += 1000;
				handler.post(new Runnable() {
					@Override
					public void run() {

						progressDialog.setMessage("Loading ad: " + ((durationMillis - elapsedMillis) / 1000));

						// A tick posted late may already see elapsedMillis past 10000, so the
						// countdown ends at 10000 or more.
						if (elapsedMillis >= durationMillis || interstitialAd.isLoaded()) {

							if (interstitialAd.isLoaded()) {
								// Removing the listener before show keeps the failure handler from
								// cancelling the timer or dismissing the dialog afterwards.
								interstitialAd.setAdListener(null);
								interstitialAd.show();
							}

							progressDialog.dismiss();
							timer.cancel();
							System.out.println("Stop timer at " + (elapsedMillis / 1000));
						}
					}
				});
				System.out.println("Executing timer " + (elapsedMillis / 1000));
			}
		}, 0, 1000);

	}

	@Override
	public void hideServerProgress() {
		// This dismisses whatever progressDialog currently refers to; it does nothing if no dialog
		// was ever shown or the current one is already closed.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	@Override
	public void hideProgress() {
		// This is the same as hideServerProgress, since both progress kinds share the one
		// progressDialog field.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	@Override
	public void showProgress() {
		// This replaces the progressDialog reference, so a dialog still open from an earlier call
		// is no longer reachable through the field.
		progressDialog = ProgressDialog.show(getContext(), "Creating account", "Please wait..", true, false);
	}

	public void showConfigProgress() {
		// This progress bar lives inside the config dialog's view, not in the fragment layout.
		configProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideConfigProgress() {
		configProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void showServerProgress() {
		// This uses the shorter ProgressDialog.show overload, unlike showProgress, which passes
		// the indeterminate and cancelable flags explicitly.
		progressDialog = ProgressDialog.show(getContext(), "Loading", "Please wait..");
	}

}
