// Stand-in for Luban's top.zibin.luban.OnCompressListener (not served by a reachable registry):
// told on the main thread how an asynchronous compression goes.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    /** Called once for each source, with its compressed file (or the source itself when small). */
    void onSuccess(File file);

    void onError(Throwable e);
}
