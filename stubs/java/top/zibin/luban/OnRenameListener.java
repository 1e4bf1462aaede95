// Stand-in for Luban's top.zibin.luban.OnRenameListener (not served by a reachable registry):
// names the compressed file.
package top.zibin.luban;

public interface OnRenameListener {
    /** Returns the output file's name (inside the target folder) for the source at filePath. */
    String rename(String filePath);
}
