/*
 * Converts a WSSecPacket to and from its form-encoded UTF-8 bytes. toSspd writes the fields in the
 * fixed order phase, cert, key, spd; fromSspd accepts them in any order.
 */
package com.eldelor.wizsign.others.smartchannel.packet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Wire form of a WSSecPacket: "phase=..&cert=..&key=..&spd=.." with each value URL-encoded in
 * UTF-8; fields that are null are left out. fromSspd leaves absent fields null.
 */
public class WSSecPacketDocument {
    private static final String[] NAMES = {"phase", "cert", "key", "spd"};

    public byte[] toSspd(WSSecPacket packet) {
        String[] values = {packet.phase, packet.cert, packet.key, packet.spd};
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < NAMES.length; i++) {
                if (values[i] == null)
                    continue;
                if (sb.length() > 0)
                    sb.append('&');
                // URL encoding keeps Base64's '+', '/' and '=' from being read as separators:
                // "a+b=" becomes "a%2Bb%3D".
                sb.append(NAMES[i]).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public WSSecPacket fromSspd(byte[] sspd) {
        WSSecPacket packet = new WSSecPacket();
        if (sspd == null)
            return packet;
        try {
            // Trimming keeps a trailing newline out of the last value. Fields without '=' and
            // unknown names are skipped, and a repeated name keeps its last value.
            for (String field : new String(sspd, "UTF-8").trim().split("&")) {
                int eq = field.indexOf('=');
                if (eq < 0)
                    continue;
                String name = field.substring(0, eq);
                // URLDecoder turns '+' into a space, which is why toSspd must encode it; a
                // malformed % escape throws IllegalArgumentException out of fromSspd.
                String value = URLDecoder.decode(field.substring(eq + 1), "UTF-8");
                if (name.equals("phase"))
                    packet.phase = value;
                else if (name.equals("cert"))
                    packet.cert = value;
                else if (name.equals("key"))
                    packet.key = value;
                else if (name.equals("spd"))
                    packet.spd = value;
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return packet;
    }
}
