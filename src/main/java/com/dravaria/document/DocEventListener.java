/*
 * Binder callback that the office app uses to check permissions and to move file bytes.
 * isActionAllowed maps each known ActionType to its DocAuthConfig flag and returns that flag
 * directly. onSaveFile copies the app's stream into a local file, and onOpenFile streams a local
 * file back to the app. Both copy in 64 KB chunks and return 0 on success and -1 on failure.
 */
package com.dravaria.document;

import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.client.ActionType;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;

import com.dravaria.IesLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class DocEventListener extends OfficeEventListener.Stub {

	public DocEventListener(MOfficeClientService mOfficeClientService) {
	}

	@Override
	public final boolean isActionAllowed(String path, ActionType actionType)
			throws RemoteException {
		// Action types not matched below keep this true, so they are allowed.
		boolean result = true;
		if (actionType.equals(ActionType.AT_SAVE)) {
			Log.d("AT_SAVE", "go");
			result = DocAuthConfig.getSaveDisable();
		} else if (actionType.equals(ActionType.AT_SAVEAS)) {
			Log.d("AT_SAVEAS", "go");
			result = DocAuthConfig.getSaveAsDisable();
		} else if (actionType.equals(ActionType.AT_COPY)) {
			Log.d("AT_COPY", String.valueOf(DocAuthConfig.getCopyDisable()));
			result = DocAuthConfig.getCopyDisable();
		} else if (actionType.equals(ActionType.AT_CUT)) {
			Log.d("AT_CUT", "go");
			result = DocAuthConfig.getCutDisable();
		} else if (actionType.equals(ActionType.AT_PASTE)) {
			Log.d("AT_PASTE", "go");
			result = DocAuthConfig.getPasteDisable();
		} else if (actionType.equals(ActionType.AT_SHARE)) {
			Log.d("AT_SHARE", "go");
			result = DocAuthConfig.getShareDisable();
		} else if (actionType.equals(ActionType.AT_PRINT)) {
			Log.d("AT_PRINT", "go");
			result = DocAuthConfig.getPrintDisable();
		} else if (actionType.equals(ActionType.AT_SPELLCHECK)) {
			Log.d("AT_SPELLCHECK", "go");
			result = DocAuthConfig.getSpellCheckDisable();
		} else if (actionType.equals(ActionType.AT_MULTIDOCCHANGE)) {
			Log.d("AT_MULTIDOCCHANGE", "go");
			result = DocAuthConfig.getMultiDocChangeDisable();
		} else if (actionType.equals(ActionType.AT_QUICK_CLOSE_REVISEMODE)) {
			Log.d("AT_QUICK_CLOSE_REVISEMODE", "go");
			result = DocAuthConfig.getQuickCloseReviseModeDisable();
		} else if (actionType.equals(ActionType.AT_EDIT_REVISION)) {
			Log.d("AT_EDIT_REVISION", "go");			
			result = DocAuthConfig.getEditRevisionDisable();
		}

		return result;
	}

	/**
	 * 保存文档
	 */
	@Override
	public final int onSaveFile(OfficeInputStream inputStream, String path)
			throws RemoteException {
		FileOutputStream fos = null;
		// A null stream yields -1 without creating or truncating the target file.
		if (inputStream == null) {
			return -1;
		}
		byte buf[] = new byte[64 * 1024];
		try {
			fos = new FileOutputStream(path);
			int r[] = new int[1];
			// read reports the byte count through r[0]; the loop ends on a negative return or on a
			// zero count, so a 0-byte chunk is treated as the end of the data.
			while (inputStream.read(buf, r) >= 0 && r[0] > 0) {
				fos.write(buf, 0, r[0]);
			}
			fos.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			inputStream.close();
			return -1;
		} finally {
			// Closes the file here if an exception skipped the explicit close above.
			closeQuietly(fos);
		}
		IesLogger.log("save file successfully");
		return 0;
	}

	@Override
	public final int onOpenFile(String path, OfficeOutputStream outputStream)
			throws RemoteException {
		byte buffer[] = new byte[64 * 1024];
		FileInputStream fis = null;
		try {
			// A missing or unreadable path throws FileNotFoundException, which is an IOException,
			// so the method returns -1.
			fis = new FileInputStream(new File(path));
			int numBytes = 0;
			// Loops until read returns -1 at end of file, passing on each chunk with its exact
			// length.
			while ((numBytes = fis.read(buffer)) >= 0) {
				outputStream.write(buffer, 0, numBytes);
			}
			fis.close();
			outputStream.close();
		} catch (IOException e) {
			IesLogger.logException(e);
			return -1;
		} finally {
			closeQuietly(fis);
		}
		IesLogger.log("open file successfully");
		return 0;
	}

	@Override
	public final boolean isValidPackage(String packageName, String otherPackageName)
			throws RemoteException {
		return false;
	}

	@Override
	public final int onCloseFile() throws RemoteException {
		return 0;
	}

	/**
	 * Closes c if it is non-null, printing any IOException instead of throwing it, so a close in a
	 * finally block cannot replace the method's return value.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
