/*
 * Watches the app's files directory and, on each event for gesture.key, refreshes
 * GestureStore.patternExists from whether that file is now non-empty.
 */
package com.dravaria.gesture;

import android.os.FileObserver;

final class GestureFileObserver extends FileObserver{
    public GestureFileObserver(String path,int mask){
        super(path,FileObserver.CLOSE_WRITE|FileObserver.MOVED_TO|FileObserver.CREATE|FileObserver.DELETE);
    }
    @Override
    public final void onEvent(int event, String path) {
        if("gesture.key".equals(path)){
            GestureStore.patternExists.set(GestureStore.gestureFile.length()>0);
        }
    }
}
