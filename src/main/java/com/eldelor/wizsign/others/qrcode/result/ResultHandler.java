/*
 * Base for scan-result handlers. It keeps the activity, the parsed result and zxing's raw Result
 * together; they are set once in the constructor and only read afterwards.
 */
package com.eldelor.wizsign.others.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Holds one scan result, parsed and raw, for the activity that scanned it.
 */
public abstract class ResultHandler {
	private final Activity activity;
	private final ParsedResult result;
	private final Result rawResult;

	public ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		this.activity = activity;
		this.result = result;
		this.rawResult = rawResult;
	}

	public ParsedResult getResult() {
		return result;
	}

	public Activity getActivity() {
		return activity;
	}

	public Result getRawResult() {
		return rawResult;
	}
}
