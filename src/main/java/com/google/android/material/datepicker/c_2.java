package com.google.android.material.datepicker;

import license.LicenseBase;

/**
 * One licensed feature of the licence (the app's own record, kept under the shrunk name its caller uses):
 * a DEVICE_COUNT, b APP_ID list, c USER_COUNT, d OPTIONS, e EXPIRE_DATE, g FEATURE_NAME, h BROWSER list.
 */
public final class c_2 {
    public final LicenseBase owner;
    public String a;
    public String[] b;
    public String c;
    public String d;
    public String e;
    public String g;
    public String[] h;

    public c_2(LicenseBase owner) {
        this.owner = owner;
    }
}
