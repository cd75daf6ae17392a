// Stand-in for the LeanCloud SDK over an in-process IM server: the device's push installation.
package com.avos.avoscloud;

public class AVInstallation {
    private static final AVInstallation current = new AVInstallation();

    public static AVInstallation getCurrentInstallation() {
        return current;
    }

    /** No push service in-process: there is nothing to register. */
    public void saveInBackground() {
    }
}
