/*
 * Copies bytes from the client socket to the upstream socket, chunk by chunk with a flush after
 * each, until end of stream or an error. For plain HTTP it carries the rest of the request after
 * the method and target the handler already wrote.
 */
package com.dravaria;

import java.io.InputStream;
import java.io.OutputStream;

//线程1. 该线程负责把客户端的请求数据转发给服务器
final class HttpSocketOutputThread extends Thread
{
	//客户端（如WebView）socket的输入流
	private InputStream input;
	//转发到真实服务器的socket的客户端输出流
	private OutputStream output;
	/**
	 * The buffer holds 409,600 bytes, the same size as the buffer in the opposite-direction
	 * thread.
	 */
	private byte buffer[] = new byte[400 * 1024];

	public HttpSocketOutputThread(InputStream inputStream,
			OutputStream outputStream)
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
				//hadReadSize表示从客户端读取到的字节数
				hadReadSize = input.read(buffer);
				// End of stream from the client ends only this direction; the other pump keeps
				// running until it also finishes.
				if (hadReadSize == -1)
				{
					break;
				}
				if (hadReadSize > 0){
					output.write(buffer, 0, hadReadSize);
					output.flush();
				}
			} catch (Exception e)
			{
				// Read timeouts and closed sockets both end up here and stop the loop.
				IesLogger.logDebug("HttpSocketThreadOutput leave");
				IesLogger.logException(e);
				break;
			}
		}
	}
}
