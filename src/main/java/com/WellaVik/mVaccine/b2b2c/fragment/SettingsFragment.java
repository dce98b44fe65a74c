/*
 * Shows the detections stored by DBManager as a checkable list and lets the user uninstall the
 * checked apps. onActivityCreated loads and refreshes the rows once, and the adapter then draws
 * them. The set of checked positions is shared by the row check boxes, checkAllItems and
 * removeCheckedItems. Positions index into items, so the set refers to the list as it was loaded
 * at creation.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
 * List of the detections of the last scan, each with a check box; checked apps can be removed.
 */
public final class SettingsFragment extends ListFragment {
    /**
     * Rows are maps from DBManager, completed by renewalVList with label, APK path and size; the
     * list stays empty until onActivityCreated runs.
     */
    private ArrayList items = new ArrayList();
    /**
     * Row positions the user has checked; because this is a set, checking the same row twice keeps
     * one entry.
     */
    private final Set<Integer> checked = new HashSet<>();
    private ItemAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // open returns the cached helper for this name rather than a new one; by its constructor,
        // a blank name gives a database kept in memory.
        DBManager db = DBManager.open(getActivity().getApplicationContext(), "", null, 2);
        // renewalVList drops rows whose app or file is gone, so the list shown can be shorter than
        // the stored one.
        items = db.renewalVList(getActivity().getPackageManager(), db.getVList());
        adapter = new ItemAdapter();
        setListAdapter(adapter);
    }

    /**
     * Replaces the whole selection: true checks every position from 0 to size-1, and false clears
     * it; with 3 rows, true gives {0, 1, 2}.
     */
    public void checkAllItems(boolean check) {
        checked.clear();
        if (check) {
            for (int i = 0; i < items.size(); i++) {
                checked.add(i);
            }
        }
        // adapter is null before onActivityCreated, so a call made earlier only changes the set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // asks the package installer to remove each checked app
    public void removeCheckedItems() {
        // Each checked position starts its own delete screen, so three checked apps open three
        // uninstall prompts; the set itself is not cleared here.
        for (Integer i : checked) {
            String pkg = (String) ((Map) items.get(i)).get(DBManager.KEY_PACKAGE);
            // Rows made from a file that is not a readable archive keep their original package
            // value, which may be empty, so they are skipped.
            if (pkg != null && !pkg.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
            }
        }
    }

    private final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A recycled row passed in by the list is reused with its holder; only new rows are
            // inflated and have their views looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccine_list_item, parent, false);
                holder = new ItemViewHolder(SettingsFragment.this);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.vaccine_item_check);
                holder.titleView = (TextView) convertView.findViewById(R.id.vaccine_item_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.vaccine_item_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final Map item = (Map) items.get(position);
            holder.titleView.setText((String) item.get(DBManager.KEY_LABEL));
            holder.subtitleView.setText((String) item.get(DBManager.KEY_DETECTED));
            // The old listener is removed before setChecked; otherwise setting the state of a
            // recycled row would fire the previous row's listener and change the wrong position.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checked.contains(position));
            // This listener is built on each bind from the row's own map, so it reports the
            // detection that the row now shows.
            final CheckedChangeListener valueListener = new CheckedChangeListener(SettingsFragment.this, item);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // The change goes into the shared set first, so checkAllItems and
                    // removeCheckedItems see it, and is then passed on.
                    if (isChecked) {
                        checked.add(position);
                    } else {
                        checked.remove(position);
                    }
                    valueListener.onCheckedChanged(button, isChecked);
                }
            });
            return convertView;
        }
    }
}
