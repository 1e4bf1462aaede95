/*
 * Keeps the gesture pattern on disk as gesture.key in the app's files directory and answers
 * whether a pattern is set. The file and its observer are created lazily by the first save or
 * check; after that, the observer keeps patternExists in step with the file, and isPatternSet also
 * aligns that flag with NetworkUtil's enabled setting. Clearing truncates the file and then runs
 * the registered reset hooks for the lock and creation screens. Patterns also convert to and from
 * a string of one byte per cell, used for instance state.
 */
package com.dravaria.gesture;

import android.content.Context;
import android.os.FileObserver;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GestureStore {

    static final AtomicBoolean patternExists= new AtomicBoolean(false);
    static File gestureFile;

    private static void initGestureFile(Context activity) {
        // Only the first call does work; later calls reuse the same file and observer. The flag is
        // read from the file length before watching starts, so the first answer does not wait for
        // a file event.
        if (gestureFile==null) {
            final String dataSystemDirectory = activity.getFilesDir().getAbsolutePath();
            gestureFile = new File(dataSystemDirectory, "gesture.key");
            patternExists.set(gestureFile.length()>0);
            fileObserver=new GestureFileObserver(dataSystemDirectory, FileObserver.CLOSE_WRITE|FileObserver.MOVED_TO|FileObserver.CREATE|FileObserver.DELETE);
            fileObserver.startWatching();
        }
    }

    private static FileObserver fileObserver;

    public static boolean isPatternSet() {
        // When the cached flag and NetworkUtil.isGesturePasswordEnabled() disagree, the setting
        // wins and is copied into the flag.
        if(patternExists.get()!= NetworkUtil.isGesturePasswordEnabled()){
            patternExists.set(NetworkUtil.isGesturePasswordEnabled());
            return NetworkUtil.isGesturePasswordEnabled();
        }
        return patternExists.get();
    }

    private static ResetLauncher resetListener;
    public static void setResetListener(ResetLauncher l){
        resetListener=l;
    }

    private static ActivityResetter resetCallback;
    public static void setResetCallback(ActivityResetter l){
        resetCallback=l;
    }

    /**
     * Truncates gesture.key through savePattern(null), then notifies whichever reset hooks are
     * registered. A hook that is null is skipped.
     */
    public static void clearPattern(Context context) {
        savePattern(context,null);

        if(resetListener!=null){
            resetListener.reset();
        }
        if(resetCallback!=null){
            resetCallback.reset();
        }
    }

    public static List stringToPattern(String string) {
        List<Cell> pattern= new ArrayList<Cell>();
        final byte[] bytes = string.getBytes();
        for (int i=0;i<bytes.length;i++) {
            byte b = bytes[i];
            // Each byte is a cell index row*3+column. For example, byte 5 gives row 5/3 = 1 and
            // column 5%3 = 2. An empty string gives an empty list.
            pattern.add(Cell.of((int) b/3, (int) b% 3));
        }
        return pattern;
    }

    public static String patternToString(List pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            Cell cell = (Cell) pattern.get(i);
            // Inverse of stringToPattern: row 1, column 2 becomes 1*3+2 = 5. A null pattern yields
            // an empty string.
            res[i] = (byte) (cell.getRow()* 3 + cell.getColumn());
        }
        return new String(res);
    }

    // A null pattern empties the file
    public static void savePattern(Context context, List storedPattern) {

        initGestureFile(context);
        byte[] hash = hashPattern(storedPattern);
        try {
            // Mode "rwd" makes each write of file content reach the storage device synchronously.
            RandomAccessFile raf = new RandomAccessFile(gestureFile, "rwd");
            if (storedPattern == null) {
                raf.setLength(0);
            } else {
                IesLogger.log("LockPatternUtils :save lock pattern");
                raf.write(hash, 0, hash.length);
            }
            raf.close();
        } catch (FileNotFoundException fnfe) {
            IesLogger.log("LockPatternUtils : Unable to save lock pattern to " + gestureFile);
            IesLogger.logError(fnfe);
        } catch (IOException ioe) {
            IesLogger.log("LockPatternUtils : Unable to save lock pattern to " + gestureFile);
            IesLogger.logError(ioe);
        }
    }

    // SHA-1 of the cell indices; the raw indices if SHA-1 is unavailable
    private static byte[] hashPattern(List pattern) {

        if (pattern == null) {
            return null;
        }

        // A null pattern yields null, which savePattern never writes because it truncates the file
        // for null.
        final int patternSize = pattern.size();
        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            Cell cell = (Cell) pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(res);
            return hash;
        } catch (NoSuchAlgorithmException nsa) {
            return res;
        }
    }

    // Without a readable stored pattern input is accepted only when no pattern is set
    public static boolean checkPattern(Context context,List goodPattern) {

        initGestureFile(context);
        try {

            RandomAccessFile raf = new RandomAccessFile(gestureFile, "r");
            // The buffer is sized to the whole file. A read of -1 or 0 bytes falls back to the
            // isPatternSet answer.
            final byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            if (got <= 0) {
                return !isPatternSet();
            }
            // The input is hashed the same way savePattern hashed it, so equal digests mean the
            // same cell sequence.
            return Arrays.equals(stored, hashPattern(goodPattern));
        } catch (FileNotFoundException fnfe) {
            IesLogger.log("LockPatternUtils : checkPattern but fileNotFound");
            return !isPatternSet();
        } catch (IOException ioe) {
            IesLogger.log("LockPatternUtils : checkPattern but IOException");
            return !isPatternSet();
        }
    }
}
