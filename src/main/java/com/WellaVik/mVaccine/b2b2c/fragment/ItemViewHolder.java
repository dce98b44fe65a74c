/*
 * Holds the checkbox and two text views of one list row, plus the SettingsFragment it belongs to.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

final class ItemViewHolder {

public CheckBox checkBox;
public TextView titleView;
public TextView subtitleView;
public final SettingsFragment parent;
public ItemViewHolder(SettingsFragment parent){
	this.parent = parent;
}
}
