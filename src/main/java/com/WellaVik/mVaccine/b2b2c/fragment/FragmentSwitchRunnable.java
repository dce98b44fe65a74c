/*
 * Holds a fragment id, an argument and an int array, and when run hands them to setFragment on the
 * UiScanActivity that hosts the task's fragment; the cast throws if the host is another activity.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

final class FragmentSwitchRunnable implements Runnable {
	public final ScanningTask task;
	public final int fragmentId;
	public final int fragmentArg;
	public final int[] extras;

	public FragmentSwitchRunnable(ScanningTask task, int fragmentId, int fragmentArg, int[] extras) {
		this.task = task;
		this.fragmentId = fragmentId;
		this.fragmentArg = fragmentArg;
		this.extras = extras;
	}

	@Override
	public void run() {
		((UiScanActivity) task.fragment.getActivity()).setFragment(fragmentId, fragmentArg, extras);
	}
}
