/*
 * Passes each change of a checkbox's state to checkAllItems on the held SettingsFragment, so this
 * one box drives the checked value given to that method.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	public final UiScanResultFragment fragment;
	public final SettingsFragment settings;

	public ItemCheckedChangeListener(UiScanResultFragment fragment, SettingsFragment settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		settings.checkAllItems(checked);
	}
}
