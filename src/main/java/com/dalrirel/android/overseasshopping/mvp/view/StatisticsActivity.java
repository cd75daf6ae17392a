/*
 * Shows the account's balance, pending, total income and withdrawn amounts, and puts the withdraw
 * screen behind a password check. init wires up the views and asks AccountPressenter for the
 * account. loadAccount, the IAccountShow callback, fills the four text views through getClearZero
 * and hides the loading view. Tapping withdraw opens a password dialog, and the server checks the
 * entered password together with the current user name. Only a valid answer opens ExtractPage and
 * closes the dialog. A wrong password or a failed request writes a red message into the dialog's
 * text view and leaves the dialog open.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.UserModel;
import com.dalrirel.android.overseasshopping.mvp.iview.IAccountShow;
import com.dalrirel.android.overseasshopping.mvp.model.Account;
import com.dalrirel.android.overseasshopping.mvp.model.UserValidate;
import com.dalrirel.android.overseasshopping.mvp.presenter.AccountPressenter;
import com.dalrirel.android.overseasshopping.mvp.view.extractmoney.ExtractPage;
import com.dalrirel.android.overseasshopping.util.DialogHelper;
import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener, IAccountShow {
    private static final String TAG = "StatisticsActivity";
    private UActionBar mUActionBar;
    private Bundle bundle;
    private Button withdrawBut;
    private DalrirelTextView balanceTextView;
    private DalrirelTextView upcomingTextView;
    private DalrirelTextView incomeTextView;
    private DalrirelTextView extractedTextView;
    private AccountPressenter accountPressenter;
    /**
     * Holds the last loaded balance as a raw double; it stays 0 until loadAccount runs.
     */
    private double balance = 0d;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_statistics);
        // Both calls run after setContentView because they look up views in this layout.
        initActionBar();
        init();
    }

    /**
     * 点击响应事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw:
                // onRightInput gets the typed password, the dialog and its message view, and asks
                // the server. onErrorInput only writes the red message, with no server call.
                DialogHelper.showEditDialog(StatisticsActivity.this, "输入登入密码", new DialogHelper.onFinishClickListener() {
                    @Override
                    public void onRightInput(String pwd, final Dialog dialog, final DalrirelTextView tx) {
                        // The loading view shown here is hidden in each of the three outcomes
                        // below.
                        showHandleLoading();
                        //服务器验证密码
                        UserModel userModel = new UserModel();
                        userModel.validatePwd(BaseApplication.getmUserManager().getUserName(), pwd, new IModelResponseComplete<UserValidate>() {
                            @Override
                            public void onSuccess(UserValidate userValidate, ArrayList<UserValidate> userValidates, String message) {
                                // The dialog is dismissed only when the password is valid.
                                // Otherwise it stays open with the red message, so the user can
                                // type again.
                                if (userValidate.isValid()) {
                                    PageChange.changeActivity(StatisticsActivity.this, null, ExtractPage.class);
                                    dialog.dismiss();
                                    hideHandleLoading();
                                } else {
                                    tx.setText("密码错误，请重新输入");
                                    tx.setTextColor(Color.RED);
                                    hideHandleLoading();

                                }

                            }

                            @Override
                            public void onError(String errorMessage, String dataString) {
                                // A request failure keeps the dialog open, like a wrong password,
                                // but with a network message.
                                tx.setText("网络错误");
                                tx.setTextColor(Color.RED);
                                hideHandleLoading();
                            }
                        });
                    }

                    @Override
                    public void onErrorInput(DalrirelTextView tv) {
                        tv.setText("密码错误，请重新输入");
                        tv.setTextColor(Color.RED);
                    }
                }, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initActionBar() {
        //自定义Actionbar
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        ((ImageView) mUActionBar.getViewById(R.id.caction_back)).setVisibility(View.VISIBLE);//返回按钮可见
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });//返回按钮监听
        // The header shows the activity's own title rather than a fixed string.
        mUActionBar.setTitle(getTitle().toString());//CAction 标题文字设置
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);//设置 CAction 背景颜色
    }


    private void init() {
        withdrawBut = (Button) findViewById(R.id.withdraw);
        withdrawBut.setOnClickListener(this);
        balanceTextView = (DalrirelTextView) findViewById(R.id.statistics_balance_text);
        upcomingTextView = (DalrirelTextView) findViewById(R.id.statistics_upcoming_text);
        incomeTextView = (DalrirelTextView) findViewById(R.id.statistics_income_text);
        extractedTextView = (DalrirelTextView) findViewById(R.id.statistics_extracted_text);
        // The activity passes itself as the IAccountShow view, and the request starts at once.
        accountPressenter = new AccountPressenter(this);
        accountPressenter.getAccount();

    }

    @Override
    public void loadAccount(Account account) {
        // The raw balance is kept, while the screen shows the formatted text.
        this.balance = account.getBalance();
        balanceTextView.setText(getClearZero(account.getBalance()));
        upcomingTextView.setText(getClearZero(account.getUpcoming()));
        incomeTextView.setText(getClearZero(account.getTotal_income()));
        extractedTextView.setText(getClearZero(account.getExtracted()));
        hideLoading();
    }

    private String getClearZero(double num) {
        // The cast truncates toward zero: 12.99 gives 12 and -2.5 gives -2. The pattern
        // "######0.00" always prints at least one integer digit and exactly two decimals. So
        // 12.999 has ratio ≈ 1.08 and prints "13.00", while 12.0 has ratio 1, which is not > 1,
        // and prints "12".
        int wholePart = (int) num;
        DecimalFormat df = new DecimalFormat("######0.00");
        // Dividing by the integer part gives a ratio above 1 when there is a fraction. 12.5/12 ≈
        // 1.04, and 0.5/0 is Infinity, so 0.5 gives "0.50". 0/0 is NaN, which is not > 1, so 0
        // gives "0". -2.5/-2 = 1.25 gives "-2.50", and -0.5/0 taken as positive gives "-0.50".
        double ratio = Math.abs(num / wholePart);
        if (ratio > 1) {
            return "" + df.format(num);
        } else {
            return "" + wholePart;
        }
    }
}
