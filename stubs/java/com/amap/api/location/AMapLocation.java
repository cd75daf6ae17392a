// Stand-in for the AMap location SDK (no registry serves it): a fix from the device's own location
// service. The stand-in looks up no addresses, so the address parts are null.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    /** Fixes from the device are all good ones: error code 0. */
    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }

    public String getAddress() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getRoad() {
        return null;
    }

    public String getPoiName() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getAdCode() {
        return null;
    }
}
