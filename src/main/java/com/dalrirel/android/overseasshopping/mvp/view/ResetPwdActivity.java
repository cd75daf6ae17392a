/*
 * Resets a forgotten password in two stages on one screen. The code button validates the email,
 * starts a countdown on that button and asks the server for a recovery code, keeping the token
 * from the response in mToken. The finish button validates all four fields and then chains two
 * requests. resetPassword exchanges that token and the typed code for a new token, and
 * changePassword uses the new token to set the password. Success saves the email as the user name
 * and returns to the login screen; each failure shows a toast and re-enables the finish button.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.extra.customviews.DEditText;
import com.extra.customviews.DalrirelButton;
import com.extra.utils.CountDownUtil;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.MeasureUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.CodeModel;
import com.dalrirel.android.overseasshopping.mvp.model.Code;
import com.dalrirel.android.overseasshopping.mvp.model.Token;
import com.dalrirel.android.overseasshopping.mvp.model.User;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Util;

import java.util.ArrayList;

public class ResetPwdActivity extends Activity implements View.OnClickListener {

    private ImageView mImageArrow;
    private RelativeLayout mBody;
    private DEditText mEditEmail, mEditEmailCode, mEditPwd, mEditRepeatPwd;
    private DalrirelButton mButtonFinish;
    private Button mBtnCode;
    private CountDownUtil mCountDownView;
    /**
     * mToken is shared across the chain. The recovery response sets it, and the reset response
     * overwrites it before changePassword reads it, so the code button has to succeed before
     * finishing can send a server token.
     */
    private String mStrEmail, mStrCode, mStrPwd, mStrRepeatPwd, mToken;
    /**
     * One CodeModel instance serves the recovery, reset and change requests.
     */
    private CodeModel mCodeRequest = new CodeModel();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        mContext = this;
        initWidget();
    }

    private void initWidget() {
        mImageArrow = (ImageView) findViewById(R.id.back);
        mImageArrow.setOnClickListener(this);
        mEditEmail = (DEditText) findViewById(R.id.email);
        mEditEmailCode = (DEditText) findViewById(R.id.emailCode);
        mEditPwd = (DEditText) findViewById(R.id.pwd);
        mEditRepeatPwd = (DEditText) findViewById(R.id.repeatPwd);
        mButtonFinish = (DalrirelButton) findViewById(R.id.buttonFinish);
        mButtonFinish.setOnClickListener(this);
        mBtnCode = (Button) findViewById(R.id.code);
        MeasureTextUtil.setFont(mBtnCode, MeasureTextUtil.TYPE_FONT_CHINESE);
        mBtnCode.setOnClickListener(this);
        mBody = (RelativeLayout) findViewById(R.id.main);
        // Left padding is 9dp and right padding 24dp, converted to pixels. Bottom padding is a
        // twenty-fifth of the screen height using integer division: a 1920-pixel screen gives 1920
        // / 25 = 76.
        mBody.setPadding(MeasureUtil.dip2px(this, 9f), 0, MeasureUtil.dip2px(this, 24f),
                MeasureUtil.getScreenHeight(this) / 25);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                PageChange.changeActivity(mContext, null, LoginActivity.class);
                break;
            case R.id.code:
                mStrEmail = mEditEmail.getText().trim();
                // A new countdown is built on every tap with 1000 * 60 = 60000 and a step of 1000,
                // bound to the code button, and it replaces the reference in mCountDownView. It
                // only starts if the email passes validation.
                mCountDownView = new CountDownUtil(mContext, 1000 * 60, 1000, mBtnCode);
                if (isRightFormatEmail(mStrEmail)) {
                    mCountDownView.start();
                    mCodeRequest.recoverPassword(mStrEmail, new IModelResponse<Code>() {
                        @Override
                        public void onSuccess(Code model, ArrayList<Code> list) {
                            // Stored for the finish step, which sends it together with the typed
                            // code.
                            mToken = model.getToken();
                        }

                        @Override
                        public void onError(String msg) {
                            MeasureToast.showToast("该邮箱尚未注册，请重新注册");
                            // cancel stops the countdown, and the explicit onFinish call runs its
                            // finishing behaviour at once instead of after the full interval. Any
                            // error here is reported to the user as an unregistered email.
                            mCountDownView.cancel();
                            mCountDownView.onFinish();
                        }
                    });
                }
                break;
            case R.id.buttonFinish:
                // Util.isFastDoubleClick filters rapid repeat taps. The button is also disabled
                // below until a callback re-enables it or the screen closes.
                if (!Util.isFastDoubleClick()) {
                    // All four values are read again from the fields here, so edits made after
                    // requesting the code are the ones validated and sent.
                    mStrEmail = mEditEmail.getText().trim();
                    mStrCode = mEditEmailCode.getText().trim();
                    mStrPwd = mEditPwd.getText().trim();
                    mStrRepeatPwd = mEditRepeatPwd.getText().trim();
                    if (isAllEditFormatRight()) {
                        mButtonFinish.setTitle("重置中...");
                        mButtonFinish.setEnabled(false);
                        mCodeRequest.resetPassword(mToken, mStrCode, new IModelResponse<Token>() {
                            @Override
                            public void onSuccess(Token model, ArrayList<Token> tokens) {
                                // The reset response's token replaces the recovery token, and
                                // changePassword is sent with this newer one.
                                mToken = model.getToken();
                                mCodeRequest.changePassword(mToken, mStrPwd, mStrRepeatPwd, new IModelResponse<User>() {
                                    @Override
                                    public void onSuccess(User model, ArrayList<User> list) {
                                        mButtonFinish.setTitle("重置成功");
                                        // The email is stored through the user manager only after
                                        // the password change succeeds.
                                        BaseApplication.getmUserManager().saveUserName(mStrEmail);
                                        // The login screen is opened first and then this activity
                                        // finishes, so it is not left behind it.
                                        PageChange.changeActivity(mContext, null, LoginActivity.class);
                                        finish();
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        // Any change failure restores the button title and enables
                                        // the button so the user can retry.
                                        MeasureToast.showToast("邮箱异常");
                                        mButtonFinish.setTitle("完成");
                                        mButtonFinish.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onError(String msg) {
                                // A reset failure is always reported as a wrong code, whatever msg
                                // says, and the button is made usable again.
                                MeasureToast.showToast("验证码不正确");
                                mButtonFinish.setTitle("完成");
                                mButtonFinish.setEnabled(true);
                            }
                        });

                    }
                }
                break;
        }
    }

    /**
     * Checks the fields in a fixed order: email present, email format, code present, password
     * present, password length, repeat present, repeat length, then equality. The first failure
     * shows its single toast and returns false; true needs every check to pass. Lengths of 8 to 20
     * inclusive pass, so a 7-character or 21-character password fails.
     */
    private boolean isAllEditFormatRight() {
        boolean result = false;
        if (!MeasureTextUtil.isValidText(mStrEmail)) {
            MeasureToast.showToast("邮箱不能为空");
        } else {
            if (!MeasureTextUtil.isEmail(mStrEmail)) {
                MeasureToast.showToast("邮箱格式不正确,请重新输入");
            } else {
                if (!MeasureTextUtil.isValidText(mStrCode)) {
                    MeasureToast.showToast("验证码不能为空");
                } else {
                    if (!MeasureTextUtil.isValidText(mStrPwd)) {
                        MeasureToast.showToast("新密码不能为空");
                    } else {
                        if (mStrPwd.length() > 20 || mStrPwd.length() < 8) {
                            MeasureToast.showToast("新密码长度为8-20个字符");
                        } else {
                            if (!MeasureTextUtil.isValidText(mStrRepeatPwd)) {
                                MeasureToast.showToast("重复新密码不能为空");
                            } else {
                                if (mStrRepeatPwd.length() > 20 || mStrRepeatPwd.length() < 8) {
                                    MeasureToast.showToast("重复新密码长度为8-20个字符");
                                } else {
                                    // Equality is tested last, so a short repeat reports its
                                    // length problem rather than a mismatch.
                                    if (!mStrRepeatPwd.equals(mStrPwd)) {
                                        MeasureToast.showToast("两次密码输入不一致");
                                    } else {
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Runs the same first two checks as the full validation. The parameter shadows the field of
     * the same name, and the caller passes in the trimmed email.
     */
    private boolean isRightFormatEmail(String mStrEmail) {
        boolean result = false;
        if (!MeasureTextUtil.isValidText(mStrEmail)) {
            MeasureToast.showToast("邮箱不能为空");
        } else {
            if (!MeasureTextUtil.isEmail(mStrEmail)) {
                MeasureToast.showToast("邮箱格式不正确,请重新输入");
            } else {
                result = true;
            }
        }
        return result;
    }
}
