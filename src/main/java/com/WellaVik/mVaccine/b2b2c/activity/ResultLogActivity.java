/*
 * Rebuilds the list on every resume from whichever scan screen's database is available, so the
 * list is refreshed after returning from the package installer. The cure button walks the
 * adapter's selected rows and launches one uninstall request per package.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.yagins.hiraportal.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * List of the infected apps of the last scan; "cure" asks the package installer to remove the selected ones.
 * Returns 1100 (threats acknowledged), or 1000 once every listed app is gone.
 */
public class ResultLogActivity extends Activity {
	private static final int REQUEST_UNINSTALL = 1;
	private SettingsAdapter adapter;
	private ArrayList items = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaccine_result_log);
		findViewById(R.id.vaccine_cure_button).setOnClickListener(new CureAppClickListener(this));
		// 1100 is the default, so leaving with threats listed reports them; onResume replaces it
		// with 1000 when the list comes back empty.
		setResult(1100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prefers the scan screen's manager and falls back to the background scan's; with neither,
		// the list is empty and the result becomes 1000.
		DBManager db = ScanActivity.getDbManager() != null ? ScanActivity.getDbManager() : BackgroundScanActivity.getDBManager();
		items = db == null ? new ArrayList() : db.renewalVList(getPackageManager(), db.getVList());
		adapter = new SettingsAdapter(items);
		((ListView) findViewById(R.id.vaccine_log_list)).setAdapter(adapter);
		if (items.isEmpty()) {
			setResult(1000);
		}
	}

	public void cureApp() {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.isSelected(i)) {
				continue;
			}
			String pkg = (String) ((Map) adapter.getItem(i)).get(DBManager.KEY_PACKAGE);
			// Rows without a package name are skipped.
			if (pkg != null && !pkg.isEmpty()) {
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
				startActivityForResult(intent, REQUEST_UNINSTALL);
			}
		}
	}
}
