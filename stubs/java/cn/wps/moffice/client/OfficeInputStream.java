/*
 * Stands in for the office app's (WPS Office) cn.wps.moffice.client.OfficeInputStream: the
 * document's bytes handed from the office app to its client app when a document is saved.
 */
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeInputStream {
    /**
     * Reads up to buffer.length bytes; readSize[0] is set to the count read, 0 at the end.
     * Returns 0, or -1 on a failure.
     */
    int read(byte[] buffer, int[] readSize) throws RemoteException;

    void close() throws RemoteException;
}
