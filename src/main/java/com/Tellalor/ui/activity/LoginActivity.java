/*
 * Runs the sign-in screen, where one action button serves three modes: login, registration and
 * password recovery. Its label picks the mode, and the register and forgot-password buttons switch
 * it by showing or hiding the email and confirm-password fields. Pressing the action button shows
 * a progress dialog and connects on a background thread through the application object. If the
 * connection succeeds, a request method chosen by the label checks the input and sends through the
 * client handler. Server replies arrive in the ack callbacks, which post their UI work to the main
 * thread and show result dialogs. Saved credentials are read from and written to a private
 * preferences file.
 */
package com.Tellalor.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Tellalor.BaseActivity;
import com.Tellalor.ClientEvent;
import com.Tellalor.DialogFactory;
import com.Tellalor.MyApplication;
import com.Tellalor.Protocol;
import com.Tellalor.R;
import com.Tellalor.util.Analytics;

import java.util.Calendar;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLogin;
	private EditText txtLogin;
	private EditText txtPassword;
	private EditText txtEmail;
	private EditText txtConfirmPassword;
	private int times;

	public MyApplication application;

	/**
	 * Created anew on each action-button press. Validation failures, connect failures and the ack
	 * handlers dismiss it, so it is shared between the connect callback and the reply callbacks.
	 */
	public ProgressDialog progressDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplicationContext();
		application.getCurrentTheme();
		setContentView(R.layout.login);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.btnForgotPassword).setOnClickListener(this);
		txtLogin = (EditText) findViewById(R.id.txtLogin);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		txtPassword.setTransformationMethod(new PasswordTransformationMethod());
		txtConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		// Settings are loaded first so the check below sees any saved login and password. The
		// first-time dialog appears only when both fields are still empty after loading.
		loadSetttings();
		if (txtLogin.getText().toString().length() == 0 && txtPassword.getText().toString().length() == 0) {
			DialogFactory.makeFirstTimeDialog(this);
		}
	}

	/**
	 * Calls application.connectServer on a new thread so the call stays off the UI thread, then
	 * returns to the UI thread to act on its integer result. The listener is called on the UI
	 * thread in every branch.
	 */
	public void connectServer(final LoginConnectListener listener) {
		new Thread() {
			@Override
			public void run() {
				final int res = application.connectServer();

				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						Log.d("BLOCKHEAD", "connect result: " + res);

						switch (res) {
						// Only result 1 adds this activity as a client listener before reporting
						// success. That registration is what routes the ack callbacks below here.
						// Result 2 reports success without registering.
						case 1:
							application.clientHandler.addClientListener(LoginActivity.this);
							listener.onConnectResult(true);
							break;
						case 2:
							listener.onConnectResult(true);
							break;
						// Results 0 and -1 close the progress dialog and show different one-button
						// messages before reporting failure. Any other value only reports failure.
						case 0:
							progressDlg.dismiss();
							DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.severReboot), new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							listener.onConnectResult(false);
							break;
						case -1:
							progressDlg.dismiss();
							DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.checkInternet),
									new OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							listener.onConnectResult(false);
							break;

						default:
							listener.onConnectResult(false);
							break;
						}
					}
				});
			}

		}.start();
	}

	/**
	 * A missing save_password key counts as true, so the stored password is restored unless the
	 * flag was explicitly saved as false.
	 */
	public void loadSetttings() {
		SharedPreferences settings = getSharedPreferences("QUIZ_PREFS", MODE_PRIVATE);
		txtLogin.setText(settings.getString("login", ""));
		if (settings.getBoolean("save_password", true))
			txtPassword.setText(settings.getString("password", ""));

		// The contains check stamps FIRST_TIME only once, with the current time in milliseconds.
		// Later launches keep the original value.
		if (!settings.contains("FIRST_TIME")) {
			SharedPreferences.Editor e = settings.edit();
			e.putLong("FIRST_TIME", System.currentTimeMillis());
			e.commit();
		}
	}

	/**
	 * Called only after a successful login. The date key holds only the day of the month, so a
	 * login on the 5th of any month stores 5. commit writes synchronously before returning.
	 */
	public void saveSettings() {
		SharedPreferences settings = getSharedPreferences("QUIZ_PREFS", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("login", txtLogin.getText().toString());
		editor.putString("password", txtPassword.getText().toString());
		editor.putInt("date", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		editor.putInt("times", times);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both toggle buttons test the email field's visibility. If email is showing, pressing
		// either one returns to login mode. So pressing register while in recovery mode goes back
		// to login rather than switching to registration.
		case R.id.btnForgotPassword:
			if (txtEmail.getVisibility() == View.VISIBLE) {
				txtConfirmPassword.setVisibility(View.GONE);
				txtEmail.setVisibility(View.GONE);
				btnLogin.setText(getString(R.string.btnLogin));
			} else {
				txtConfirmPassword.setVisibility(View.GONE);
				txtEmail.setVisibility(View.VISIBLE);
				btnLogin.setText(getString(R.string.requestPassword));
			}
			break;
		case R.id.btnLogin:
			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(getString(R.string.waitPlease));
			progressDlg.show();

			// The request is chosen by comparing the button's current text with the localized
			// label strings. The three labels must therefore stay distinct, and at most one of the
			// three checks can match.
			connectServer(new LoginConnectListener() {

				@Override
				public void onConnectResult(boolean success) {
					if (success) {
						if (btnLogin.getText().equals(getString(R.string.btnLogin)))
							login();
						if (btnLogin.getText().equals(getString(R.string.register)))
							register();
						if (btnLogin.getText().equals(getString(R.string.requestPassword)))
							requestPassword();
					}
				}
			});
			break;
		case R.id.btnRegister:
			if (txtEmail.getVisibility() == View.VISIBLE) {
				txtConfirmPassword.setVisibility(View.GONE);
				txtEmail.setVisibility(View.GONE);
				btnLogin.setText(getString(R.string.btnLogin));
			} else {
				txtConfirmPassword.setVisibility(View.VISIBLE);
				txtEmail.setVisibility(View.VISIBLE);
				btnLogin.setText(getString(R.string.register));
			}
			break;
		}
	}

	/**
	 * clientVersion falls back to 1 when the package lookup throws, and that value is sent with
	 * the LOGIN request.
	 */
	public void login() {
		application.clientVersion = 1;
		try {
			application.clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			application.clientVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// An empty login or password sends nothing. Instead it closes the progress dialog and
		// shows the cantBeEmpty message.
		if (txtLogin.getText().length() > 0 && txtPassword.getText().length() > 0)
			application.clientHandler.sendLOGIN(txtLogin.getText().toString(), txtPassword.getText().toString(),
					application.clientVersion);
		else {
			progressDlg.dismiss();
			DialogFactory.makeOneButtonDialog(this, getString(R.string.cantBeEmpty), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Checks run in this order: password length 6 to 20 inclusive, password matches confirmation,
	 * email not empty, login length 3 to 12. For example, a 5-character password stops at the
	 * first check with passAtLeast, before the other fields are looked at. Only when every check
	 * passes is the request sent, and the progress dialog stays up until onRegisterAck.
	 */
	public void register() {
		if (txtPassword.getText().length() >= 6 && txtPassword.getText().length() <= 20) {
			if (!txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
				Toast.makeText(this, getString(R.string.passNotSame), Toast.LENGTH_LONG).show();
				progressDlg.dismiss();
			} else if (txtEmail.getText().toString().length() <= 0) {
				Toast.makeText(this, getString(R.string.invalidEmail), Toast.LENGTH_LONG).show();
				progressDlg.dismiss();
			} else if (txtLogin.getText().length() >= 3 && txtLogin.getText().length() <= 12)
				application.clientHandler.sendREGISTER(txtLogin.getText().toString(), txtPassword.getText().toString(), txtEmail.getText()
						.toString());
			else {
				Toast.makeText(this, getString(R.string.loginAtLeast), Toast.LENGTH_LONG).show();
				progressDlg.dismiss();
			}
		} else {
			Toast.makeText(this, getString(R.string.passAtLeast), Toast.LENGTH_LONG).show();
			progressDlg.dismiss();
		}
	}

	/**
	 * The email is only checked for being non-empty before the recovery request is sent.
	 */
	public void requestPassword() {
		if (txtEmail.getText().toString().length() <= 0) {
			Toast.makeText(this, getString(R.string.invalidEmail), Toast.LENGTH_LONG).show();
			progressDlg.dismiss();
		} else
			application.clientHandler.sendREQUEST_PASSWORD(txtEmail.getText().toString());
	}

	/**
	 * Branches on event.intparam1, and a code not listed here does nothing. Each branch posts its
	 * work with runOnUiThread, because dialogs and views must be touched on the UI thread.
	 */
	@Override
	public void onLoginAck(final ClientEvent event) {
		switch (event.intparam1) {
		case Protocol.LOGIN_INVALID:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDlg.dismiss();
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.loginFailed), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			break;
		case Protocol.LOGIN_OK:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Analytics.sendEvent(Analytics.LOGGED_IN);
					application.login = txtLogin.getText().toString();
					// application.login ends up holding the server's stringparam1, not the typed
					// text.
					application.login = event.stringparam1;
					application.password = txtPassword.getText().toString();
					// The typed fields are saved before OnlineActivity is started.
					saveSettings();
					OnlineActivity.start(LoginActivity.this);
					progressDlg.dismiss();
				}
			});
			break;
		case Protocol.LOGIN_OLD_VERSION:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDlg.dismiss();
					// The dialog cannot be cancelled, so the user must choose. The positive button
					// opens the app's store page; the negative button finishes this activity.
					new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.oldClient).setCancelable(false)
							.setPositiveButton(R.string.open_market, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.Tellalor"));
									startActivity(intent);
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									finish();
								}
							}).show();
				}
			});
			break;
		case Protocol.LOGIN_DEMO_CONSTRAINT:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDlg.dismiss();
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.demoConstraint), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			break;
		}
	}

	@Override
	public void onRegisterAck(ClientEvent event) {
		// The progress dialog is dismissed on the calling thread before the result is posted to
		// the UI thread.
		progressDlg.dismiss();
		switch (event.intparam1) {
		case Protocol.REGISTER_OK:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.registrationOk),
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});
					// A successful registration puts the form back into login mode, hiding both
					// extra fields and restoring the login label.
					txtConfirmPassword.setVisibility(View.GONE);
					txtEmail.setVisibility(View.GONE);
					btnLogin.setText(getString(R.string.btnLogin));
				}
			});
			break;
		case Protocol.REGISTER_EMAIL_EXISTS:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDlg.dismiss();
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.emailExists), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			break;
		case Protocol.REGISTER_LOGIN_EXISTS:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.loginExists), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			break;
		}
	}

	@Override
	public void onRequestAck(ClientEvent event) {
		progressDlg.dismiss();
		switch (event.intparam1) {
		case Protocol.REQEST_PASSWORD_WRONG_EMAIL:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.requestBadEmail), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			});
			break;
		// A successful request hides the email field and restores the login label. The confirm
		// field was already hidden in recovery mode.
		case Protocol.REQEST_PASSWORD_OK:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogFactory.makeOneButtonDialog(LoginActivity.this, getString(R.string.requestOK), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					txtEmail.setVisibility(View.GONE);
					btnLogin.setText(getString(R.string.btnLogin));
				}
			});
			break;
		}
	}

	/**
	 * Shows the server-assigned login from stringparam1 together with the fixed password guest.
	 * Pressing the button stores both in the application and in the fields, then calls login().
	 * login() reads the fields, so they must be filled first.
	 */
	@Override
	public void onRegisterFastAck(final ClientEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				DialogFactory.makeOneButtonDialog(
						LoginActivity.this,
						getString(R.string.login) + " " + event.stringparam1 + "\n" + getString(R.string.password) + " guest\n"
								+ getString(R.string.reg_fast_result), new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								application.login = event.stringparam1;
								application.password = "guest";
								txtLogin.setText(application.login);
								txtPassword.setText(application.password);
								login();
								dialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * Receives connectServer's outcome on the UI thread. True means the connection is ready for a
	 * request to be sent.
	 */
	public interface LoginConnectListener {
		public void onConnectResult(boolean success);
	}

}
