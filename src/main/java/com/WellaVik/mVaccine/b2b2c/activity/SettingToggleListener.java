/*
 * Toggle listener that writes a switch's checked state into the adapter item the switch belongs
 * to.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.widget.CompoundButton;

import com.WellaVik.mVaccine.b2b2c.LiteralStrings;
import com.resource.text.codec.StringCodec;

final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final SettingsAdapter adapter;

	public SettingToggleListener(SettingsAdapter adapter) {
		this.adapter = adapter;
	}

	// 리스트 항목 toggle 버튼 리스너
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's tag must hold the item's Integer position, since a null tag throws on
		// unboxing; the item stores one of two strings under a key from LiteralStrings, chosen by
		// isChecked.
		adapter.getItem((Integer) buttonView.getTag()).put(LiteralStrings.decode(""), isChecked ? "" : StringCodec.decode(""));
	}

}
