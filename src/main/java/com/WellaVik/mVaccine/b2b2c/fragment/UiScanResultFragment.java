/*
 * Builds the result page from two arguments: whether threats were found, and an int array whose
 * first value is the number of items scanned. Without threats it shows that count and hides the
 * controls. With threats it embeds a SettingsFragment and wires the check-all box and the remove
 * button to it.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yagins.hiraportal.R;

/**
 * Result page of the fragment scan screen: "no threats" with the number of scanned items, or the list of
 * detections (a SettingsFragment) with a check-all box and a remove button.
 */
public final class UiScanResultFragment extends Fragment {
    public static final String ARG_THREATS = "threats";
    public static final String ARG_VALUES = "values";

    /**
     * The arguments go in a Bundle so they survive when the system re-creates the fragment.
     */
    public static UiScanResultFragment newInstance(boolean threats, int[] values) {
        UiScanResultFragment f = new UiScanResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_THREATS, threats);
        args.putIntArray(ARG_VALUES, values);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vaccine_scan_result, container, false);
        TextView title = (TextView) root.findViewById(R.id.vaccine_result_title);
        CheckBox checkAll = (CheckBox) root.findViewById(R.id.vaccine_check_all);
        View remove = root.findViewById(R.id.vaccine_remove_button);
        Bundle args = getArguments();
        // Missing arguments count as no threats.
        boolean threats = args != null && args.getBoolean(ARG_THREATS);
        if (!threats) {
            int[] values = args == null ? null : args.getIntArray(ARG_VALUES);
            // values[0] is the count shown, and a missing array gives 0; for example, {120} shows
            // 120 in the no-threat text.
            title.setText(getString(R.string.vaccine_no_threats, values == null ? 0 : values[0]));
            checkAll.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            return root;
        }
        title.setText(R.string.vaccine_threats_found);
        final SettingsFragment list = new SettingsFragment();
        // The list becomes a child fragment in the result container; the listeners below keep a
        // reference to this same instance.
        getChildFragmentManager().beginTransaction().replace(R.id.vaccine_result_list, list).commit();
        checkAll.setOnCheckedChangeListener(new ItemCheckedChangeListener(this, list));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows that are checked at the time of the click are uninstalled.
                list.removeCheckedItems();
            }
        });
        return root;
    }
}
