// Stand-in for AndroidVideoCache's com.danikula.videocache.file.FileNameGenerator (not served by a
// reachable registry): names the cache file of a URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    /** The cache file's name (inside the cache directory) for url. */
    String generate(String url);
}
