/*
 * Started service that reads a download path from the download_url intent extra, hands it to
 * UpdateManager to install, then stops itself.
 */
package com.dalrirel.android.overseasshopping.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.dalrirel.utils.Log;

public class InstallAppService extends Service implements ConstUpdateParams {

    public final String TAG = "InstallAppService";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String installAppUrl = intent.getStringExtra(P_FILE_PATH);
            Log.d(TAG, " Install " + installAppUrl);
            UpdateManager.getInstance(this).install(installAppUrl);
        } else {
            Log.e(TAG, " intent is null cannot install app");
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
        }
        // stopSelf(startId) does nothing if a newer start request has arrived since.
        // START_REDELIVER_INTENT asks the system to resend this intent if the process dies before
        // that stop.
        stopSelf(startId);
        return Service.START_REDELIVER_INTENT;
    }
}
