/*
 * Registers a new account by phone number: the user first asks for an SMS verification code, then
 * submits phone, password and code. onClick validates the fields and starts numbered requests,
 * parseResponse builds the HTTP call for each id (1 sends the code, 2 registers), and onSuccess
 * handles the result under the same id. The codeSent flag links the two steps, so registering is
 * refused until a code request has been started. Text watchers clear error markers as the user
 * edits and recolour the register button once all three fields are filled.
 */
package com.albetec.travel.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.CountDownButton;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;

/**
 * 类说明：注册页面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText etUsername;
	private EditText etPassword;
	private EditText etCode;
	private Button btnCode;
	private Button btnRegister;
	private ImageView btnReturn;
	/**
	 * Set once a code request has been started and never cleared, so one send allows any number of
	 * later register attempts while this activity lives.
	 */
	private boolean codeSent;
	private TextView tvErrorPhone;
	private TextView tvErrorCode;
	/**
	 * Text colour for an invalid field; the watchers restore white when the user edits that field
	 * again.
	 */
	private int errorColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setLeftTextVisibility(View.GONE);
		setToolbarVisibility(View.GONE);
		etUsername = (EditText) findViewById(R.id.edit_username);
		etPassword = (EditText) findViewById(R.id.edit_password);
		etCode = (EditText) findViewById(R.id.edit_code);
		btnCode = (Button) findViewById(R.id.btn_code);
		btnReturn = (ImageView) findViewById(R.id.btn_return);
		btnRegister = (Button) findViewById(R.id.btn_register);
		tvErrorPhone = (TextView) findViewById(R.id.tv_error_phone);
		tvErrorCode = (TextView) findViewById(R.id.tv_error_code);
		errorColor = Color.parseColor("#FE8F8F");

		btnCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnReturn.setOnClickListener(this);

		// Watchers are attached last, after every view field is assigned, because each watcher
		// reads several of them.
		addTextWatchers();
	}

	@Override
	protected boolean isToolbarVisible() {
		return false;
	}

	@Override
	public Object parseResponse(int id, String key) throws Exception {
		Object result = null;
		if (id == 1) {
			// Request 1 takes the phone number as the key, URL-encodes it into the query string
			// and always sends type=1 with it.
			result = apiService.request("api/VerificationCode/sentValicode?mobile=" + URLEncoder.encode(key, "UTF-8") + "&type=1", "", Object.class);
		} else if (id == 2) {
			// Reads the form fields at request time rather than taking them from the key, so the
			// values sent are whatever the fields hold when request 2 runs. Each value is
			// URL-encoded into the form body, not the URL; cityName is always sent empty.
			String form = "mobile=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8")
					+ "&password=" + URLEncoder.encode(etPassword.getText().toString(), "UTF-8")
					+ "&code=" + URLEncoder.encode(etCode.getText().toString(), "UTF-8") + "&cityName=";
			// The response is parsed as a User, which onSuccess later reads back through
			// ResultJson.getData.
			result = apiService.requestObjectWithForm("api/user/userRegist", form, User.class);
		} else {
			// Ids this activity does not build fall through to the base class.
			result = super.parseResponse(id, key);
		}
		return result;
	}

	@Override
	public void onSuccess(int id, Object data) {
		try {
			if (id == 1) {
				ResultJson resultJson = (ResultJson) data;
				// Only code 200 counts as success; any other code shows the server's message, and
				// the loading dialog is dismissed on both paths.
				if (resultJson.getCode() == 200) {
					LoadingDialog.dismissLoading(context);
					ToastUtils.showMessage(context, "验证码已发送");
				} else {
					LoadingDialog.dismissLoading(context);
					ToastUtils.showMessage(context, resultJson.getMessage());
				}
			} else if (id == 2) {
				ResultJson resultJson = (ResultJson) data;
				if (resultJson.getCode() == 200) {
					LoadingDialog.dismissLoading(context);
					// On success the new User is handed to ZHYApplication together with
					// EditPersonInfoActivity as the screen to open next.
					ZHYApplication.connectRongIM(this, (User) resultJson.getData(), EditPersonInfoActivity.class);
				} else {
					LoadingDialog.dismissLoading(context);
					ToastUtils.showMessage(context, resultJson.getMessage());
				}
			}
		} catch (Exception e) {
			// Exceptions here are only logged; no message is shown to the user.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == btnCode.getId()) {
			String phone = etUsername.getText().toString();
			// An empty or badly formed number marks the phone field red and stops here, so neither
			// the countdown nor the request starts.
			if (TextUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone)) {
				tvErrorPhone.setVisibility(View.VISIBLE);
				etUsername.setTextColor(errorColor);
			} else {
				LoadingDialog.showLoading(context);
				// Starts the resend countdown on the code button: 60 * 1000 = 60000 ms in total
				// with a 1000 ms step.
				new CountDownButton(this, btnCode, 60 * 1000L, 1000L).start();
				// Set before the request runs, so codeSent is already true whatever the server
				// later answers.
				codeSent = true;
				startRequestByKey(phone, 1);
			}
		} else if (view.getId() == btnRegister.getId()) {
			// The button stays clickable whatever its background colour, so this validation is
			// what decides whether request 2 starts.
			if (onLoadEnd()) {
				LoadingDialog.showLoading(context);
				startRequestById(2);
			}
		} else if (view.getId() == btnReturn.getId()) {
			finish();
		}
	}

	/**
	 * Checks in a fixed order: code requested, then phone format, then code present. Only the
	 * first failure is marked on each tap.
	 */
	private boolean onLoadEnd() {
		boolean valid = false;
		if (!codeSent) {
			ToastUtils.showMessage(context, "请先发送验证码");
		} else {
			String phone = etUsername.getText().toString();
			etPassword.getText().toString();
			String code = etCode.getText().toString();
			if (TextUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone)) {
				tvErrorPhone.setVisibility(View.VISIBLE);
				etUsername.setTextColor(errorColor);
			} else if (TextUtils.isEmpty(code)) {
				tvErrorCode.setVisibility(View.VISIBLE);
				etCode.setTextColor(errorColor);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	private void addTextWatchers() {
		etUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Resets only while the error is showing, so ordinary typing leaves the text
				// colour alone.
				if (tvErrorPhone.getVisibility() == View.VISIBLE) {
					tvErrorPhone.setVisibility(View.GONE);
					etUsername.setTextColor(Color.WHITE);
				}
				updateRegisterButton();
			}
		});
		etCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (tvErrorCode.getVisibility() == View.VISIBLE) {
					tvErrorCode.setVisibility(View.GONE);
					etCode.setTextColor(Color.WHITE);
				}
				updateRegisterButton();
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The password field has no error marker to clear, so its watcher only refreshes
				// the button.
				updateRegisterButton();
			}
		});
	}

	/**
	 * Green only when all three fields are non-empty, gray otherwise; the phone format is not
	 * checked here, so "123" with any code and password still turns it green.
	 */
	private void updateRegisterButton() {
		if (!TextUtils.isEmpty(etUsername.getText().toString())
				&& !TextUtils.isEmpty(etCode.getText().toString())
				&& !TextUtils.isEmpty(etPassword.getText().toString())) {
			btnRegister.setBackgroundResource(R.drawable.bg_btn_green_eight);
		} else {
			btnRegister.setBackgroundResource(R.drawable.bg_btn_gray_eight);
		}
	}
}
