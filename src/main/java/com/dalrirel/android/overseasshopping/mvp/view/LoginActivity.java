/*
 * Signs a user in with email and password, then opens the main screen. initWidget binds the views
 * and prefills the email with the saved user name. A login tap runs isAllEditFormatRight on the
 * trimmed input before LoginModel.login is called. A successful login stores the token, user name,
 * user id and store id, then starts the chat client through BaseApplication.initLeanCloud.
 * MainActivity opens and this screen finishes only once that client reports it is open.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.avoscloud.leanchatconversation.util.CloudInit;
import com.extra.customviews.DEditText;
import com.extra.customviews.DalrirelButton;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.LoginModel;
import com.dalrirel.android.overseasshopping.mvp.model.UserAndClaims;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Util;

import java.util.ArrayList;

public class LoginActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "LoginActivity";
	public static final String KEY_USER_COMPLETE = "keyusercomplete";
	
	private DEditText mEditEmail;
	
	private DEditText mEditPwd;
	
	private DalrirelButton mButtonLogin;
	
	private DalrirelTextView mTextForgetPwd;

	private Context mContext;

	private String mStringEmail;
	
	private String mStringPwd;
	
	/**
	 * One instance is kept for the activity's lifetime and reused for every login attempt.
	 */
	private LoginModel mLoginRequest=new LoginModel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = LoginActivity.this;
		initWidget();
	}
	
	private void initWidget() {
		mEditEmail = (DEditText) findViewById(R.id.name);
		mEditEmail.setOnClickListener(this);
		
		mEditPwd = (DEditText) findViewById(R.id.password);
		mEditPwd.setOnClickListener(this);
		
		mButtonLogin = (DalrirelButton) findViewById(R.id.buttonLogin);
		mButtonLogin.setOnClickListener(this);
		
		mTextForgetPwd = (DalrirelTextView) findViewById(R.id.forgetPwd);
		mTextForgetPwd.setOnClickListener(this);
		// The field is prefilled only when the stored name passes isValidText; otherwise it keeps
		// its layout content.
		String name = BaseApplication.getmUserManager().getUserName();
		if(MeasureTextUtil.isValidText(name)) {
			mEditEmail.setText(name);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonLogin: {
			// Rapid repeat taps are dropped, so a second login request is not started by a double
			// tap.
			if(Util.isFastDoubleClick()){
				break;
			}
			// Trimmed values are kept in fields because validation reads them and the success
			// callback saves mStringEmail as the user name.
			mStringEmail = mEditEmail.getText().trim();
			mStringPwd = mEditPwd.getText().trim();
			
			if(isAllEditFormatRight()) {
				// Both login callbacks hide the progress bar; when validation fails it is never
				// shown.
				mButtonLogin.showProgrssBar(mContext);
				mLoginRequest.login(mStringEmail, mStringPwd, new IModelResponse<UserAndClaims>() {
					@Override
					public void onSuccess(UserAndClaims model,ArrayList<UserAndClaims> list) {
						
						mButtonLogin.hideProgressBar();
						// The session token is stored before the chat client starts, followed by
						// the user name and id.
						BaseApplication.getmUserManager().saveCookie(model.getJwt_claims().getToken());

                        BaseApplication.getmUserManager().saveUserName(mStringEmail);

                        BaseApplication.getmUserManager().saveUserId(model.getUser().getId());
						// If reading the user's store throws, VALUE_WRONG_TAG is saved as the store id
						// instead.
						try {
							BaseApplication.getmUserManager().saveStoreId(model.getUser().getStore().getId());
						} catch (Exception e) {
							BaseApplication.getmUserManager().saveStoreId(AppConfig.VALUE_WRONG_TAG);
						}
						BaseApplication.initLeanCloud(new CloudInit.OnClientOpen() {
							@Override
							public void onClientOpened() {

								PageChange.changeActivity(mContext,null, MainActivity.class);
								finish();
							}

							@Override
							public void onFailed(String error) {
								// On chat failure the user stays on this screen with a toast, and
								// the login data already saved is kept.
								Util.toast(LoginActivity.this,"聊天服务启动失败，请重新启动");
							}
						});
					}

					@Override
					public void onError(String msg) {
						mButtonLogin.hideProgressBar();
						MeasureToast.showToast("邮箱或密码不正确");
					}
				});
			}
			break;
		}
		case R.id.forgetPwd: {
			PageChange.changeActivity(mContext, null, ResetPwdActivity.class);
			break;
		}
		}
	}
	
	/**
	 * 所有邮箱密码格式是否都正确
	 */
	private boolean isAllEditFormatRight() {
		// The checks run in order, and only the first failing one shows a toast: empty email,
		// empty password, email format, then password length.
		boolean result = false;
		if (!MeasureTextUtil.isValidText(mStringEmail)) {
			MeasureToast.showToast("邮箱不能为空");
		} else if (!MeasureTextUtil.isValidText(mStringPwd)) {
			MeasureToast.showToast("密码不能为空");
		} else if (!MeasureTextUtil.isEmail(mStringEmail)) {
			MeasureToast.showToast("您的邮箱格式不正确");
		} else if (mStringPwd.length() > 20 || mStringPwd.length() < 8) {
			MeasureToast.showToast("密码不正确");
		} else {
			result = true;
		}
		return result;
	}
}
