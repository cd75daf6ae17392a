/*
 * Shows basic fields of the UserComplete passed in the launching intent and, below them, details
 * from AMap network location updates. initMapService gets a LocationManagerProxy and requests
 * "lbs" updates with GPS turned off. Each AMapLocation callback rewrites the text view with
 * coordinates, accuracy, provider, time and address parts, or logs the error code. The button
 * releases the current proxy and starts a new request, and onDestroy removes updates and destroys
 * the proxy. The four android.location callbacks have empty bodies.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.UserComplete;
import com.dalrirel.utils.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class UserActivity extends Activity implements AMapLocationListener {
    private Context context;
    private TextView text, textBody;
    private Button button;
    /**
     * Replaced each time initMapService runs; the button handler and onDestroy release whichever
     * instance is current.
     */
    private LocationManagerProxy locationManagerProxy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        initMapService();
        // The intent must carry a bundle under "keybundle" holding a UserComplete under
        // "keyusercomplete". If the bundle is absent, getBundleExtra returns null and the next
        // line throws.
        Bundle bundle = getIntent().getBundleExtra("keybundle");
        UserComplete userComplete = (UserComplete) bundle.getSerializable("keyusercomplete");
        context = this;
        textBody = (TextView) findViewById(R.id.body);
        // All three shown fields come from getUserCompleteOld.
        textBody.setText("id:\n" + userComplete.getUserCompleteOld().getId()
                + "\nnicekname:\n" + userComplete.getUserCompleteOld().getNickname()
                + "\nuserphone:\n" + userComplete.getUserCompleteOld().getUser_phone());
        text = (TextView) findViewById(R.id.text);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates are removed before destroy, and initMapService then builds a fresh proxy
                // and request, which restarts location.
                locationManagerProxy.removeUpdates(UserActivity.this);
                locationManagerProxy.destroy();
                initMapService();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the proxy so updates stop reaching this activity once it is gone.
        locationManagerProxy.removeUpdates(this);
        locationManagerProxy.destroy();
    }

    /**
     * 初始化地图定位
     */
    private void initMapService() {
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        // 网络定位：时间间隔60秒，距离间隔15米，不使用gps
        locationManagerProxy.requestLocationData(
                "lbs", 60 * 1000, 15, this);
        // GPS is turned off after the request, leaving only network positioning.
        locationManagerProxy.setGpsEnable(false);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // The null check comes first, so getAMapException is never called on a null location. A
        // non-zero error code goes to the else branch.
        if (aMapLocation != null
                && aMapLocation.getAMapException().getErrorCode() == 0) {
            // 获取位置信息
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            // This first setText replaces the old contents, and each later line appends through
            // getText, so the view shows only the latest fix.
            text.setText("坐标：" + geoLat + "  " + geoLng + "\n");
            text.setText(text.getText() + "精度：" + String.valueOf(aMapLocation.getAccuracy()) + "\n");
            text.setText(text.getText() + "定位方式：" + String.valueOf(aMapLocation.getProvider()) + "\n");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getTime is a millisecond timestamp, wrapped in java.sql.Date for formatting.
            Date date = new Date(aMapLocation.getTime());
            text.setText(text.getText() + "时间：" + df.format(date) + "\n");
            text.setText(text.getText() + "地址：" + aMapLocation.getAddress() + "\n");
            text.setText(text.getText() + "国家：" + aMapLocation.getCountry() + "\n");
            // Only the province is skipped when null. The other fields go through string
            // concatenation, so a null prints as "null".
            if (aMapLocation.getProvince() != null) {
                text.setText(text.getText() + "省份：" + aMapLocation.getProvince() + "\n");
            }
            text.setText(text.getText() + "城市：" + aMapLocation.getCity() + "\n");
            text.setText(text.getText() + "区镇：" + aMapLocation.getDistrict() + "\n");
            text.setText(text.getText() + "街道：" + aMapLocation.getRoad() + "\n");
            text.setText(text.getText() + "Poi：" + aMapLocation.getPoiName() + "\n");
            text.setText(text.getText() + "城市编码：" + aMapLocation.getCityCode() + "\n");
            text.setText(text.getText() + "区域编吧：" + aMapLocation.getAdCode() + "\n");
        } else {
            // Logs the literal "null" for a missing location, or the AMap error code otherwise.
            Log.e("AmapErr", "Location ERR:"
                    + (aMapLocation == null ? "null" : aMapLocation.getAMapException().getErrorCode()));
        }
    }
}
