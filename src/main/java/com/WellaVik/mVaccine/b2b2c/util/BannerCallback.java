package com.WellaVik.mVaccine.b2b2c.util;

import java.util.List;

/**
 * Banner downloads: start them, and get the images back.
 */
public interface BannerCallback {
	void onExeBannerDownloadAsyncTask(String imageUrl, String linkUrl);

	void onExeBannerDownloadAsyncTask(String imageUrl, String[] linkUrls);

	void onSetBannerImage(String imageUrl, List imageList);
}
