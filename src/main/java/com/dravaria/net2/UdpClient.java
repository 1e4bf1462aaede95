/*
 * Wraps one DatagramSocket for sending and receiving UDP packets. bind must succeed before send or
 * receive, which otherwise return false or throw IESException code 3. receive reads synchronously
 * with a per-call timeout, while the package-private socket and receiveQueue are shared with a
 * ReceiveThread built with this client, which queues datagrams asynchronously. close stops that
 * thread, closes the socket and empties the queue.
 */
package com.dravaria.net2;

import com.dravaria.IESException;
import com.dravaria.IesLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * udp client<br> .
 */
public final class UdpClient
{
    /**
     * 接收線程.
     */
    private ReceiveThread receiveThread = new ReceiveThread( this);
    
    /**
     * Last port tried by bind; bumped by one after a failed bind.
     */
    private int port = 0;

    /**
     * 接收queue.
     */
    BlockingQueue receiveQueue = new LinkedBlockingQueue( 500);

    /**
     * socket.
     */
    DatagramSocket socket = null;

    /**
     * 綁定socket.
     * @param address 綁定IP <br>
     * @param port 綁定port <br>
     * @param bindAttempts 未使用 <br>
     */
    public final boolean bind( final String address, final int port, final int bindAttempts)
    {
        this.port = port;
        int bindCount = 0;

        // The loop makes a single attempt: on success it breaks with bindCount 0 and returns true;
        // a SocketException logs, increments port and bindCount to 1, ends the loop and returns
        // false.
        while (bindCount <= 0)
        {
            try
            {
                final InetSocketAddress socketAddress = new InetSocketAddress( address, this.port);
                socket = new DatagramSocket( socketAddress);
            }
            catch (final SocketException e)
            {
                IesLogger.logException( e);
                this.port++;
                bindCount++;
                continue;
            }
            break;
        }
        return (bindCount <= 0);
    }
    
    

    /**
     * 關閉連線.
     */
    public final void close()
    {
        if (this.receiveThread != null)
        {
            // Stops the thread before closing the socket, so the exception its blocked receive
            // gets from the close finds running false and the loop exits.
            this.receiveThread.stopRunning();
        }
        if (socket != null)
        {
            socket.close();
        }
        // Drops datagrams queued before the close so none outlive the connection.
        receiveQueue.clear();
    }

    /**
     * 發送command.
     * @param cmd command. <br>
     * @param ip ip. <br>
     * @param port port. <br>
     * @return 發送結果. <br>
     */
    public final boolean send( final byte[] cmd, final String ip, final int port)
    {
        IesLogger.log( "udp send data");

        if (socket == null)
        {
            IesLogger.log( "not create udp connect");
            return false;
        }

        // An empty command is rejected without sending; cmd must not be null, since its length is
        // read here.
        if (cmd.length == 0)
        {
            IesLogger.log( "send data length is 0");
            return false;
        }

        boolean success;
        try
        {
            // The host name is resolved on every send; a resolution failure returns false like any
            // other IOException.
            final InetAddress host = InetAddress.getByName( ip);
            final DatagramPacket request = new DatagramPacket( cmd, cmd.length, host, port);
            socket.send( request);
            success = true;
        }
        catch (final UnknownHostException e)
        {
            IesLogger.logException( e);
            success = false;
        }
        catch (final IOException e)
        {
            IesLogger.logException( e);
            success = false;
        }
        return success;
    }

    /**
     * 接收command.
     * @param timeout 逾時. <br>
     * @return 接收到的資料. <br>
     * @throws IESException IESException <br>
     */
    public final byte[] receive( final int timeout) throws IESException
    {
        IesLogger.log( "udp start receive data");

        if (socket == null)
        {
            IesLogger.log( "Socket is invalid");
            throw new IESException( 3, "Socket is invalid.");
        }
        
        try
        {
            // timeout is in milliseconds and stays set on the socket after this call; 0 waits
            // forever.
            socket.setSoTimeout( timeout);
        }
        catch (final SocketException e)
        {
            IesLogger.log( "SocketException happen");
            return new byte[0];
        }
        
        DatagramPacket response;
        byte[] receiveData;
        try
        {
            response = new DatagramPacket( new byte[65535], 65535);
            socket.receive( response);

            receiveData = new byte[response.getLength()];
            System.arraycopy( response.getData(), 0, receiveData, 0, response.getLength());

            IesLogger.log( receiveData.length + "bytes data received");
        }
        catch (final SocketTimeoutException e)
        {
            // A timeout is the only receive failure reported by exception, code 2; other receive
            // errors return an empty array, so callers must treat length 0 as no data.
            throw new IESException( 2, "udp receive timeout");
        }
        catch (final PortUnreachableException e)
        {
            IesLogger.logException( e);
            receiveData = new byte[0];
        }
        catch (final IllegalBlockingModeException e)
        {
            IesLogger.logException( e);
            receiveData = new byte[0];
        }
        catch (final IOException e)
        {
            IesLogger.logException( e);
            receiveData = new byte[0];
        }
        return receiveData;
    }
}
