// Stand-in for the AMap location SDK (no registry serves it): the error state of a fix, 0 for none.
package com.amap.api.location;

public class AMapLocException {
    private final int mErrorCode;

    public AMapLocException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
