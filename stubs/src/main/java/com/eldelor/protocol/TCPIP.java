// Stands in for the toolkit vendor's TCP transport (com.eldelor.protocol.TCPIP): a plain java.net.Socket to the CA.
package com.eldelor.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.config.ServerSetting;

/**
 * CMPTransport over TCP. The host given to bindAddress is passed through ServerSetting.host, so the
 * system property hira.server can point it at this machine.
 */
public class TCPIP implements CMPTransport
{
    private String host;
    private int port;
    private int timeout = 30000;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public boolean bindAddress(String addr)
    {
        if (addr == null) return false;
        int colon = addr.lastIndexOf(':');
        if (colon <= 0 || colon == addr.length() - 1) return false;
        try
        {
            this.port = Integer.parseInt(addr.substring(colon + 1).trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        this.host = addr.substring(0, colon).trim();
        return port > 0 && port < 65536;
    }

    public void connect() throws IOException
    {
        if (host == null)
        {
            throw new IOException("no address bound");
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(ServerSetting.host(host), port), timeout);
        socket.setSoTimeout(timeout);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public void send(byte[] msg) throws IOException
    {
        if (out == null)
        {
            throw new IOException("not connected");
        }
        out.write(msg);
        out.flush();
    }

    public byte[] recv(int length) throws IOException
    {
        if (in == null)
        {
            throw new IOException("not connected");
        }
        byte[] buf = new byte[length];
        new DataInputStream(in).readFully(buf);
        return buf;
    }

    public void setTimeOut(int msecond)
    {
        this.timeout = msecond;
        if (socket != null)
        {
            try
            {
                socket.setSoTimeout(msecond);
            }
            catch (IOException e)
            {
                // the socket is closed; the next read will fail anyway
            }
        }
    }

    public void close() throws IOException
    {
        if (socket != null)
        {
            socket.close();
            socket = null;
            in = null;
            out = null;
        }
    }
}
