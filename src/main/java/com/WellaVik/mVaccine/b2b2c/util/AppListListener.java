package com.WellaVik.mVaccine.b2b2c.util;

import java.util.ArrayList;

/**
 * Receives the installed-app list collected for a host package.
 */
public interface AppListListener {
	void onAppList(String packageName, ArrayList appList);
}
