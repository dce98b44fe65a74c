package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.LiteralStrings;
import com.solrelia.smartmedic.VLog;

final class MvcServiceConnection implements ServiceConnection {

  public MvcServiceConnection() {
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder rawBinder) {
    CommonUtil.setService(IMvcIsolService.Stub.asInterface(rawBinder));
    CommonUtil.setConnected(true);
    VLog.log(CommonUtil.getLogTag(), LiteralStrings.decode(""));
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Thread.currentThread();
    CommonUtil.setConnected(false);
    VLog.log(CommonUtil.getLogTag(),
        DialogHolder.decode(""));
  }
}
