/*
 * Settings screen that routes row taps to four actions: opening the help centre, confirming and
 * placing a call to the service number, checking for an app update, and signing out. At creation
 * the installed version name is read from the package manager and shown with a "V" prefix. Later
 * that name is sent to VersionModel, whose response decides between an update dialog that starts
 * UpdateService with the download link and a toast saying the app is current. Signing out waits
 * for the chat client to close before clearing cookies and moving to the login screen.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.VersionModel;
import com.dalrirel.android.overseasshopping.mvp.model.Version;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.android.overseasshopping.util.UpdateService;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

public class SetActivity extends Activity implements View.OnClickListener {

    /**
     * Reused for every dialog on this screen; each use creates a fresh Builder before configuring
     * it.
     */
    private AlertDialog.Builder builder;
    /**
     * Holds the last update-download intent handed to startService.
     */
    private Intent intent;
    private RelativeLayout helpCentre, notices, version;
    private RelativeLayout resPwd;
    private ImageView noticesHint;
    private DalrirelTextView signOut;
    private DalrirelTextView serviceTel;
    private DalrirelTextView versionText;
    private UActionBar mUActionBar;
    private VersionModel versionModel;
    private String versionName;
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_set);
        init();
        initActionBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_centre:
                PageChange.changeActivity(this, null, HelpCentreActivity.class);
                break;
            case R.id.set_service:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("确认拨打400-000-0000吗？");
                builder.setTitle("提示");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number dialled is read from the phonenumber string resource.
                        String mobile = getString(R.string.phonenumber);
                        // ACTION_CALL places the call straight away rather than opening the
                        // dialler, which Android allows only when the CALL_PHONE permission has
                        // been granted.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.version_layout:
                // A new VersionModel is built on every tap with the name read at startup, which is
                // null if that read failed.
                versionModel = new VersionModel(versionName);
                versionModel.show(new IModelResponse<Version>() {
                    @Override
                    public void onSuccess(final Version model, final ArrayList<Version> list) {
                        // A non-empty list means an update is offered, and only list.get(0)
                        // supplies the number, description and download link. An empty list means
                        // the installed version is current.
                        if (list.size() > 0) {
                            builder = new AlertDialog.Builder(SetActivity.this);
                            builder.setMessage("请您更新到" + list.get(0).getNumber() + "版本\n" + list.get(0).getDesc());
                            builder.setTitle("有新的更新");
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MeasureToast.showToast("正在启动下载");
                                    intent = new Intent(SetActivity.this, UpdateService.class);
                                    String url = list.get(0).getDownload_url();
                                    // The download link reaches UpdateService under the
                                    // download_url extra.
                                    intent.putExtra("download_url", url);
                                    startService(intent);
                                }
                            });
                            builder.create().show();
                        } else {
                            MeasureToast.showToast("当前是最新版本");
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Check failures are only logged; the user sees no message.
                        Log.d("SetActivity", msg);
                    }
                });
                break;
            case R.id.set_signout:
                // Local cleanup waits until the chat client confirms it has closed. If that fails,
                // nothing is cleared and the user stays on this screen.
                CloudInit.logout(new CloudInit.OnClientClose() {
                    @Override
                    public void onClosed() {
                        BaseApplication.getmUserManager().cleanCookie();
                        PageChange.changeActivity(SetActivity.this, null, LoginActivity.class);
                        // The main screen's static finishThis is called and this screen finishes
                        // as well, leaving the newly started login screen.
                        MainActivity.finishThis();
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {

                    }
                });
                break;
        }
    }

    /**
     * Shows the header's back arrow, makes it close this screen, uses the activity label as the
     * title and paints the header white.
     */
    private void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        ((ImageView) mUActionBar.getViewById(R.id.caction_back)).setVisibility(View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUActionBar.setTitle(getTitle().toString());
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    private void init() {
        signOut = (DalrirelTextView) findViewById(R.id.set_signout);
        signOut.setOnClickListener(this);
        serviceTel = (DalrirelTextView) findViewById(R.id.set_service);
        serviceTel.setOnClickListener(this);
        helpCentre = (RelativeLayout) findViewById(R.id.help_centre);
        helpCentre.setOnClickListener(this);
        version = (RelativeLayout) findViewById(R.id.version_layout);
        version.setOnClickListener(this);
        versionText = (DalrirelTextView) findViewById(R.id.set_versions);
        getVersionName();
        // versionName stays null when the package lookup failed, and in that case the label keeps
        // its layout text.
        if (versionName != null) {
            versionText.setText("V" + versionName);
        }
        getVersionCode();
    }

    /**
     * Looks up this app's own PackageInfo with no extra flags. A lookup failure is caught and
     * printed, leaving versionName unchanged.
     */
    public void getVersionName() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup as getVersionName but stores the integer versionCode; on failure the
     * field keeps its default of 0.
     */
    public void getVersionCode() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
