package com.dralatix.conference.start;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Login screen (detail type LoginDetails). The server checks username and password; on success
 * the user is logged in and the screen finishes with RESULT_OK, Cancel finishes with
 * RESULT_CANCELED.
 */
public class LoginActivity extends QMActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;
	private Button mCancelButton;
	private Button mForgetPasswordButton;
	private View mLoginProgress;
	private View mLoginLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mUsernameEditText = (EditText) findViewById(R.id.loginUsername);
		mPasswordEditText = (EditText) findViewById(R.id.loginPassword);
		mLoginButton = (Button) findViewById(R.id.loginLoginButton);
		mCancelButton = (Button) findViewById(R.id.loginCancelButton);
		mForgetPasswordButton = (Button) findViewById(R.id.loginForgetPasswordButton);
		mLoginProgress = findViewById(R.id.login_progress);
		mLoginLayout = findViewById(R.id.loginLayout);
	}

	@Override
	protected void styleViews() {
		mLoginButton.setTextColor(QMDefaultStyleSheet.getButtonTextColor());
		mCancelButton.setTextColor(QMDefaultStyleSheet.getButtonTextColor());
		mForgetPasswordButton.setTextColor(QMDefaultStyleSheet.getButtonTextColor());
	}

	@Override
	protected void bindContents() {
		showProgress(false);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// the button is offered only when a forget password screen is configured
		if (hasDetailsComponent(QMDetailComponent.FORGET_PASSWORD_TYPE)) {
			mForgetPasswordButton.setVisibility(View.VISIBLE);
			mForgetPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchDetailsActivity(new Bundle(), QMDetailComponent.FORGET_PASSWORD_TYPE);
				}
			});
		} else {
			mForgetPasswordButton.setVisibility(View.GONE);
		}
	}

	private void login() {
		String username = mUsernameEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ActivityUtility.showShortToastMessage(this, "Please enter your username and password.");
			return;
		}
		if (!ActivityUtility.isOnlineForAction(this)) {
			return;
		}
		showProgress(true);
		WebService ws = new JSONRPCWebService(mLoginCallback);
		LoginModule.login(ws, username, password);
	}

	/**
	 * While the request runs the form is disabled and the progress indicator shown.
	 */
	private void showProgress(boolean inProgress) {
		mLoginProgress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
		mLoginButton.setEnabled(!inProgress);
		mUsernameEditText.setEnabled(!inProgress);
		mPasswordEditText.setEnabled(!inProgress);
		mLoginLayout.setAlpha(inProgress ? 0.5f : 1f);
	}

	private WebServiceCallback mLoginCallback = new WebServiceCallback() {
		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle extras) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			});
		}

		@Override
		public void webServiceFail(final String errorMessage, Bundle extras) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(false);
					ActivityUtility.showShortToastMessage(LoginActivity.this,
							TextUtils.isEmpty(errorMessage) ? "Login failed." : errorMessage);
				}
			});
		}
	};

	/**
	 * JSON-RPC "login" [username, password]; the result {attendeeId, firstName, lastName,
	 * authToken} logs the user in, {isError} is a refusal.
	 */
	static class LoginModule extends WebServiceModule {

		private static final int LOGIN = 264;

		private String mUsername;
		private String mPassword;

		static void login(WebService ws, String username, String password) {
			ws.requestAsynchronously(LOGIN, new LoginModule(username, password), false);
		}

		private LoginModule(String username, String password) {
			mUsername = username;
			mPassword = password;
		}

		@Override
		public RequestBundle getRequestParams(int type) {
			return new RequestBundle("login", type, "", new Object[] {
					mUsername, mPassword
			});
		}

		@Override
		public void handleResponse(int type, JSONObject json, WebServiceCallback callback, Bundle bundle) throws JSONException {
			if (json.has("isError")) {
				callback.webServiceFail(json.get("isError").toString(), null);
			} else {
				User.login(json.getString("attendeeId"), json.getString("firstName") + " " + json.getString("lastName"),
						json.getString("authToken"));
				callback.webServiceCallback(null, bundle);
			}
		}
	}
}
