/*
 * Result handler for scans that are not smart-channel operations; it adds nothing to the base
 * class.
 */
package com.eldelor.wizsign.others.qrcode.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * A scan result that is plain text.
 */
public class TextResultHandler extends ResultHandler {
	public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);
	}
}
