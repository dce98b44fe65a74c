package com.eldelor.wizsign.others.qrcode;

/**
 * A scanned SMARTCHANNEL (or SC) operation text; same parsing as EldelorQrReaderProtocol, which
 * throws IllegalArgumentException for another scheme.
 */
public class SmartChannelProtocol extends EldelorQrReaderProtocol {
	public SmartChannelProtocol(String urlString) {
		super(urlString);
	}
}
