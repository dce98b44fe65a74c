/*
 * Runs ApkUtils.saveAppList with the context, key and list captured at construction. Callers must
 * call start(), not run(), to keep the save off their own thread.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

import java.util.ArrayList;

public final class AppListSaveThread extends Thread {

  public Context context;
  public String key;
  public ArrayList appList;

  public AppListSaveThread(Context context, String key,
      ArrayList appList) {
    super();
    this.context = context;
    this.key = key;
    this.appList = appList;
  }

  @Override
  public void run() {
    ApkUtils.saveAppList(context, key, appList);
  }
}
