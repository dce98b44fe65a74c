/*
 * Writes the checkbox's latest state into a map supplied by the fragment. Each toggle overwrites
 * the same resolved key with one of two decoded values, so the map keeps only the most recent
 * state.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

import com.WellaVik.mVaccine.b2b2c.util.StringResolver;
import com.shared.text.codec.StringCodec;

import java.util.Map;

/**
 * Handles checkbox checked-state changes for SettingsFragment.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;
    public final Map values;

    public CheckedChangeListener(SettingsFragment f, Map m) {
        fragment = f;
        values = m;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String val = isChecked ? "" : StringCodec.decode("");
        values.put(StringResolver.resolve((Object) ""), val);
    }
}
