package com.WellaVik.mVaccine.b2b2c.activity;

/**
 * Texts of the scan screen's status lines: the scan progress, the pattern version and the pattern status.
 */
final class ScanInfo {
	private final String summaryText;
	private final String titleText;
	private final String detailText;

	ScanInfo(String summaryText, String titleText, String detailText) {
		this.summaryText = summaryText;
		this.titleText = titleText;
		this.detailText = detailText;
	}

	public String getSummaryText() {
		return summaryText;
	}

	public String getTitleText() {
		return titleText;
	}

	public String getDetailText() {
		return detailText;
	}
}
