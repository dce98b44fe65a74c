/*
 * Backs the result log's list with the given list of maps and keeps the checked rows as a set of
 * positions, which the log reads through isSelected when removing apps. Views are recycled, so
 * each bind rewires the checkbox for the row it now shows.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.yagins.hiraportal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Rows of the result log: app label, detection name and a toggle that selects the app for removal.
 */
final class SettingsAdapter extends BaseAdapter {
	private final ArrayList items;
	/**
	 * Holds row positions rather than packages, so a selection is valid only for this adapter's
	 * list order.
	 */
	private final Set<Integer> selected = new HashSet<>();

	SettingsAdapter(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Map getItem(int position) {
		return (Map) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	boolean isSelected(int position) {
		return selected.contains(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccine_list_item, parent, false);
		}
		Map item = getItem(position);
		((TextView) convertView.findViewById(R.id.vaccine_item_title)).setText((String) item.get(DBManager.KEY_LABEL));
		((TextView) convertView.findViewById(R.id.vaccine_item_subtitle)).setText((String) item.get(DBManager.KEY_DETECTED));
		CheckBox toggle = (CheckBox) convertView.findViewById(R.id.vaccine_item_check);
		// The old listener is detached before setChecked; otherwise restoring a recycled box's
		// state would fire it and add or remove the previous row's position.
		toggle.setOnCheckedChangeListener(null);
		// The tag carries this row's position into the listener, because the same checkbox is
		// reused for other rows.
		toggle.setTag(position);
		toggle.setChecked(selected.contains(position));
		final SettingToggleListener valueListener = new SettingToggleListener(this);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					selected.add((Integer) button.getTag());
				} else {
					// The tag is the boxed Integer stored above, so it matches the set entry.
					selected.remove(button.getTag());
				}
				valueListener.onCheckedChanged(button, isChecked);
			}
		});
		return convertView;
	}
}
