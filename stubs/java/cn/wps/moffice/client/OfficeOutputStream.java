/*
 * Stands in for the office app's (WPS Office) cn.wps.moffice.client.OfficeOutputStream: where the
 * client app writes a document's bytes when the office app opens it.
 */
package cn.wps.moffice.client;

import android.os.RemoteException;

public interface OfficeOutputStream {
    /** Returns 0, or -1 on a failure. */
    int write(byte[] buffer, int offset, int length) throws RemoteException;

    void close() throws RemoteException;
}
