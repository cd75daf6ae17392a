/*
 * Decides the first screen after launch from values saved in the "userSharedPreferences" store. A
 * first run goes to GuidePager. A saved run without a valid token, or without a store id, goes to
 * LoginActivity. Otherwise the token is checked with the server, and on success onReady opens the
 * LeanCloud chat client before MainActivity starts. The first-run, no-token and token-success
 * paths hold the splash for at least AppConfig.STARTDELAYTIME milliseconds. Every route ends in
 * finish, so the splash screen leaves the back stack.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.avoscloud.leanchatconversation.util.CloudInit;
import com.extra.interfaces.OnRequestListener;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.UserModel;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.android.overseasshopping.util.MeasureToast;

import java.util.ArrayList;

/**
 * 1.当用户第一次打开程序，引导页
 * 2.检查token和leancloud的连接
 */
public class StartActivty extends Activity {
    private String token;
    private int mStoreId;
    /**
     * False when the key has never been saved, which sends the app to the guide pages instead of
     * any sign-in check.
     */
    private boolean hasLaunch;
    /**
     * Used once, for the server token check in onCreate.
     */
    private UserModel userRequest = new UserModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        SharedPreferences mSharedPreferences = getSharedPreferences("userSharedPreferences", MODE_PRIVATE);
        token = mSharedPreferences.getString("Authorization", "");
        // VALUE_WRONG_TAG is the "no store saved" marker; it is compared against below, so the default and
        // the check must stay equal.
        mStoreId = mSharedPreferences.getInt("SharedPreferencesStoreIdKey", AppConfig.VALUE_WRONG_TAG);
        hasLaunch = mSharedPreferences.getBoolean("SharedPreferencesHasLaunchKey", false);
        // All three keys are read before branching, so each branch below works only on these
        // fields and makes no further preference reads.
        if (hasLaunch) {
            if (MeasureTextUtil.isValidText(token)) {
                // With no store, a toast is shown and sign-in opens.
                if (mStoreId == AppConfig.VALUE_WRONG_TAG) {
                    MeasureToast.showToast("您还没有创建店铺");
                    onNeedLogin();
                } else {
                    // Taken before the request so the callback can measure how long the server
                    // check took and top the wait up to the splash delay.
                    final long startTime = System.currentTimeMillis();
                    userRequest.checkToken(new OnRequestListener<Object>() {
                        @Override
                        public void onSuccess(Object model, ArrayList<Object> models, String messagePrompt) {
                            long endTime = System.currentTimeMillis();
                            // The comparison is strict. If STARTDELAYTIME were 2000 and the check
                            // took 600 ms, onReady would run 1400 ms later. If the check took
                            // exactly 2000 ms, the else branch still posts, with a delay of 0.
                            if ((endTime - startTime) > AppConfig.STARTDELAYTIME) {
                                onReady();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onReady();
                                    }
                                }, (AppConfig.STARTDELAYTIME - (endTime - startTime)));
                            }
                        }

                        @Override
                        public void onResponseError(String errorMessage, String data) {
                            // The server's own error text is shown before sign-in opens.
                            MeasureToast.showToast(errorMessage);
                            onNeedLogin();
                        }

                        @Override
                        public void onNetError(String errorMessage, String data) {
                            // A network error shows a toast and opens sign-in.
                            MeasureToast.showToast("网络错误");
                            onNeedLogin();
                        }
                    });
                }
            } else {
                //需要登录
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the missing-store path, which opens sign-in at once, this path
                        // waits the full splash delay first.
                        onNeedLogin();
                    }
                }, AppConfig.STARTDELAYTIME);


            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // First run: after the splash delay the guide pages open in place of this
                    // screen.
                    PageChange.changeActivity(StartActivty.this, null, GuidePager.class);
                    finish();
                }
            }, AppConfig.STARTDELAYTIME);

        }

    }

    /**
     * 已登录
     */
    private void onReady() {
        // MainActivity opens only after the LeanCloud client reports it is open. On failure
        // a toast is shown and sign-in opens.
        BaseApplication.initLeanCloud(new CloudInit.OnClientOpen() {
            @Override
            public void onClientOpened() {
                // The splash is finished after MainActivity starts, so Back from MainActivity does
                // not return here.
                PageChange.changeActivity(StartActivty.this, null, MainActivity.class);
                finish();
            }

            @Override
            public void onFailed(String errorMsg) {
                MeasureToast.showToast("聊天服务启动失败，请重新启动");
                // A chat-client failure falls back to sign-in even though the token was accepted.
                onNeedLogin();
            }
        });
    }

    /**
     * 需要登录
     */
    private void onNeedLogin() {
        // Shared exit for every failure path; finish removes the splash so Back from LoginActivity
        // does not reopen it.
        PageChange.changeActivity(StartActivty.this, null, LoginActivity.class);
        finish();
    }
}
