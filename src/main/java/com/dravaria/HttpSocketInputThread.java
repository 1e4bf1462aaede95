/*
 * Copies bytes from the upstream socket to the client socket until end of stream or an error,
 * flushing after each chunk. HttpProxyHandler runs it alongside HttpSocketOutputThread and joins
 * both.
 */
package com.dravaria;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//线程2. 该线程负责把服务器返回的数据转发给客户端
final class HttpSocketInputThread extends Thread
{
	private InputStream input;
	private OutputStream output;
	/**
	 * The buffer holds 1024 * 400 = 409,600 bytes per thread, so each proxied connection allocates
	 * about 800 KB across its two pump threads.
	 */
	private byte buffer[] = new byte[1024 * 400];

	public HttpSocketInputThread(InputStream inputStream,
			OutputStream outputStream) throws IOException
	{
		input = inputStream;
		output = outputStream;
	}

	public final void run()
	{
		while (true)
		{
			int hadReadSize = 0;
			try
			{
				// The read blocks up to the socket timeout set by the handler; a
				// SocketTimeoutException lands in the catch and ends this direction.
				hadReadSize = input.read(buffer);
				if (hadReadSize == -1)
				{
					break;
				}
				// A zero-length read writes nothing and loops again.
				if (hadReadSize > 0)
				{
					output.write(buffer, 0, hadReadSize);
					output.flush();
				}
			} catch (Exception e)
			{
				// Ending this thread does not close either socket or stop the other pump; the
				// handler closes both after joining them.
				IesLogger.logDebug("HttpSocketThreadInput leave");
				IesLogger.logException(e);
				break;
			}
		}
	}
}
