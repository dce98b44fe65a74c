/*
 * Application startup that stops right after super.onCreate in the isolated service process. In
 * every other process it runs the utility check and initialisation in order, sets a controller
 * option, and then registers a resume callback tied to this Application.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Application;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.solrelia.smartmedic.ManagerController;

public final class App extends Application {

    // Application onCreate — skip if running inside the isolated service process
    @Override
    public void onCreate() {
        super.onCreate();

        if (CommonUtil.isMvcIsolService(getApplicationContext())) {
            return;
        }

        CommonUtil.isIsolateProcess(getApplicationContext());

        CommonUtil.initMvaccine(getApplicationContext() , 2);
        ManagerController.setCkSpRmOps(1);

        // register resume callback
        ResumeCallback resumeCallback = new ResumeCallback(App.this);
        CommonUtil.registerCkRmOnResume(this, false, resumeCallback);
    }
}
