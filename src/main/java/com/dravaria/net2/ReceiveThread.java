/*
 * Runs a background loop that reads datagrams from its owner UdpClient's socket and queues a
 * trimmed copy of each on the owner's receiveQueue until stopRunning is called.
 */
package com.dravaria.net2;

import com.dravaria.IesLogger;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * 接收執行緒.
 *
 */
public final class ReceiveThread extends Thread
{
    /**
     * 是否運行中.
     */
    private boolean running = false;
    
    /**
     * 物件.
     */
    private UdpClient owner;

    /**
     * 建構.
     * @param object UdpClient
     */
    public ReceiveThread( final UdpClient object)
    {
        super();
        this.owner = object;
    }

    /**
     * 停止接收資料.
     */
    public final void stopRunning()
    {
        this.running = false;
    }

    /**
     * 執行.
     */
    @Override
    public final void run()
    {
        IesLogger.log( "Start Thread:ReceiveDataThread");

        running = true;
        if (owner.socket == null)
        {
            return;
        }

        try
        {
            // A 10 s timeout makes receive return periodically, so a stopRunning call is noticed
            // within about ten seconds even with no traffic.
            owner.socket.setSoTimeout( 10000);
        }
        catch (final IOException e)
        {
            IesLogger.log( "IOException: " + e.getMessage());
        }
        while (running)
        {
            try
            {
                final DatagramPacket response = new DatagramPacket( new byte[65535], 65535);
                owner.socket.receive( response);

                // A datagram that arrives after stopRunning is dropped rather than queued.
                if (!running)

                {
                    break;
                }

                // Copies only the received length out of the 65535-byte buffer, which is large
                // enough for any UDP datagram.
                final byte[] receiverData = new byte[response.getLength()];
                System.arraycopy( response.getData(), 0, receiverData, 0, response.getLength());
                // offer does not block: when the queue is full the datagram is discarded.
                owner.receiveQueue.offer( receiverData);
            }
            catch (final IOException e)
            {
                // receive timeouts and errors are ignored; the loop keeps polling
            }

            IesLogger.log( "bThreadRun=" + running);
        }
        IesLogger.log( "End Thread:ReceiveDataThread");
    }
}
