package com.dravaria.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Plain TCP connection from the local HTTP proxy to the real server, connected on construction.
 */
public class IESTcpSocket extends Socket
{
    public IESTcpSocket(String host, int port) throws IOException
    {
        super(host, port);
    }
}
