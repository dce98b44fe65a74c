// Stands in for the toolkit vendor's CMP transport interface (com.eldelor.protocol), written from its callers in com.eldelor.cmp.CMP.
package com.eldelor.protocol;

import java.io.IOException;

/**
 * A byte channel to a CMP certificate authority (RFC 4210 TCP transport: the framing is the caller's).
 */
public interface CMPTransport
{
    /** "host:port"; false if it can't be parsed. */
    boolean bindAddress(String addr);

    void connect() throws IOException;

    void send(byte[] msg) throws IOException;

    /** exactly length bytes */
    byte[] recv(int length) throws IOException;

    void setTimeOut(int msecond);

    void close() throws IOException;
}
