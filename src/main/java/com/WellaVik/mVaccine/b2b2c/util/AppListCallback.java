/*
 * Receives app records from the SmartMedicJni native layer, rebuilds the app-list table from them,
 * and passes the stored list to ApkUtils.sendAppList with the context, package name and listener
 * given at construction. Each record is a delimited string that is split into at least four
 * fields.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.util.Log;

import com.solrelia.smartmedic.strings.ModeSelector;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.util.ArrayList;
import java.util.List;

final class AppListCallback implements SmartMedicJni.ApkInfoCallback {

  public final Context context;
  public final String packageName;
  public final AppListListener listener;

  public AppListCallback(final Context paramContext, final String packageName,
      final AppListListener paramAppListListener) {
    this.context = paramContext;
    this.packageName = packageName;
    this.listener = paramAppListListener;
  }

  @Override
  public void onApkInfo(List apkInfoList) {

    // The table is created and then cleared before the loop, so rows from an earlier callback are
    // not mixed with this call's records.
    DBManager appListDBManager = DBManager.getInstance(context,
        ModeSelector.decode(""), null, 2);
    appListDBManager.createAppListTable();
    appListDBManager.deleteAppList();

    for (int i = 0; i < apkInfoList.size(); ++i) {

      String apkInfo = (String) apkInfoList.get(i);
      String[] apkInfoArray = apkInfo
          .split(ModeSelector.decode(""));
      Log.d(ApkUtils.logTag, ModeSelector.decode("") + i
          + ModeSelector.decode("") + apkInfoArray);

      // Index 0 is the sign, 1 the version name, 3 the package name, and 2 goes in as the fourth
      // argument. A record with fewer than four fields throws ArrayIndexOutOfBoundsException,
      // which ends the callback.
      String sign = apkInfoArray[0];
      String versionName = apkInfoArray[1];
      // This local hides the field of the same name; the field, not this value, is what
      // sendAppList receives.
      String packageName = apkInfoArray[3];
      appListDBManager.insertAppList(sign, versionName, packageName,
          apkInfoArray[2]);
    }

    // The list that is sent is read back from the database, not taken from the raw callback input.
    ArrayList appList = appListDBManager.getAppList();
    Log.d(ApkUtils.logTag, ModeSelector.decode("") + appList);

    ApkUtils.sendAppList(this.context, this.packageName, this.listener,
        appList);
  }
}
