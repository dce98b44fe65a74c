package com.eldelor.wizsign.others.smartchannel.packet;

/**
 * One secure-channel message: phase (hello / keyexchange / finish / data), the server certificate
 * (Base64), the wrapped or confirmed key (Base64) and the encrypted payload (Base64).
 */
public class WSSecPacket {
    public String phase;
    public String cert;
    public String key;
    public String spd;
}
