/*
 * Chooses how a decoded code is handled. Text naming a SMARTCHANNEL or SC: operation goes to
 * SmartChannelHandler as a plain TextParsedResult; anything else is parsed by zxing and wrapped as
 * a TextResultHandler.
 */
package com.eldelor.wizsign.others.qrcode.result;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TextParsedResult;
import com.eldelor.wizsign.others.qrcode.CaptureActivity;
import com.eldelor.wizsign.others.qrcode.SmartChannelHandler;

/**
 * Picks the handler of a scan: SMARTCHANNEL / SC operations (optionally after one leading
 * character) go to SmartChannelHandler, anything else is plain text.
 */
public final class ResultHandlerFactory {
	private ResultHandlerFactory() {
	}

	public static ResultHandler makeResultHandler(CaptureActivity activity, Result rawResult) {
		String text = rawResult.getText() == null ? "" : rawResult.getText();
		String upper = text.toUpperCase();
		// Matching ignores case and allows one arbitrary leading character, so "xsc:..." and
		// "SmartChannel..." both match; a null text is treated as empty.
		if (upper.startsWith("SMARTCHANNEL") || upper.startsWith("SC:")
				|| (upper.length() > 1 && (upper.substring(1).startsWith("SMARTCHANNEL") || upper.substring(1).startsWith("SC:")))) {
			return new SmartChannelHandler(activity, new TextParsedResult(text, null), rawResult);
		}
		ParsedResult parsed = ResultParser.parseResult(rawResult);
		return new TextResultHandler(activity, parsed, rawResult);
	}
}
