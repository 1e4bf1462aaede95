// Stand-in for AndroidVideoCache's com.danikula.videocache.HttpProxyCacheServer (not served by a
// reachable registry): a local HTTP proxy on 127.0.0.1 that serves a remote file to a player while
// saving it to the cache directory, and serves it from disk once it is complete.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");
    private static final String PARTIAL = ".download";

    private final File cacheDir;
    private final FileNameGenerator nameGenerator;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) throws IOException {
        cacheDir = builder.cacheDir;
        nameGenerator = builder.nameGenerator;
        maxCacheSize = builder.maxCacheSize;
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "videocache-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A file:// URL when url is fully cached, otherwise a URL of this proxy that fetches and caches it. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.isFile()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        // Unlike AndroidVideoCache, which first checks that its proxy answers and hands back the
        // original url when it does not, this always returns a proxy URL for an uncached file.
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "videocache-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String request = readHead(in);
            String[] firstLine = request.split("\r\n", 2)[0].split(" ");
            if (firstLine.length < 2) {
                return;
            }
            String url = URLDecoder.decode(firstLine[1].substring(1), "UTF-8");
            Matcher m = RANGE.matcher(request);
            long offset = m.find() ? Long.parseLong(m.group(1)) : 0;
            OutputStream out = socket.getOutputStream();
            File cached = cacheFile(url);
            if (cached.isFile()) {
                serveFile(cached, offset, out);
            } else {
                serveRemote(url, cached, offset, out);
            }
            out.flush();
        } catch (IOException e) {
            // The player closed the connection or the source failed; the player asks again.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    private static void writeHead(OutputStream out, long offset, long length, long total, String type) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        if (offset > 0) {
            head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1)
                    .append('/').append(total).append("\r\n");
        }
        head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(Charset.forName("US-ASCII")));
    }

    private static void serveFile(File file, long offset, OutputStream out) throws IOException {
        long total = file.length();
        writeHead(out, offset, total - offset, total, URLConnection.guessContentTypeFromName(file.getName()));
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = raf.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            raf.close();
        }
    }

    /** Streams the remote file; a request from its start is also written to the cache. */
    private void serveRemote(String url, File cached, long offset, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            out.write(("HTTP/1.1 " + code + " Source Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                    .getBytes(Charset.forName("US-ASCII")));
            return;
        }
        long length = conn.getContentLengthLong();
        InputStream in = conn.getInputStream();
        if (offset > 0 && code == HttpURLConnection.HTTP_OK) {
            // The source ignored the range: drop the bytes before offset.
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    if (in.read() == -1) {
                        break;
                    }
                    n = 1;
                }
                skipped += n;
            }
            length = length >= 0 ? length - offset : length;
        }
        long total = offset > 0 && length >= 0 ? offset + length : length;
        writeHead(out, offset, length, total, conn.getContentType());
        // Here only a request from byte 0 that the source answers with 200 is saved, and each
        // client thread downloads into its own partial file. AndroidVideoCache instead shares one
        // download per URL among its clients and can also cache range requests.
        boolean caching = offset == 0 && code == HttpURLConnection.HTTP_OK;
        File partial = new File(cacheDir, cached.getName() + PARTIAL + Thread.currentThread().getId());
        OutputStream file = null;
        if (caching && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
            file = new FileOutputStream(partial);
        }
        long copied = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (file != null) {
                    file.write(buffer, 0, n);
                }
                copied += n;
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            conn.disconnect();
            if (file != null) {
                file.close();
                if (length < 0 || copied == length) {
                    partial.renameTo(cached);
                    trimCache();
                } else {
                    partial.delete();
                }
            }
        }
    }

    /** Deletes the least recently used complete files until the cache fits maxCacheSize. */
    private synchronized void trimCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (size <= maxCacheSize) {
                break;
            }
            if (!f.getName().contains(PARTIAL)) {
                size -= f.length();
                f.delete();
            }
        }
    }

    public static final class Builder {
        private File cacheDir;
        /**
         * The default name here is the hex of url.hashCode(), so two URLs with equal hashes share
         * one cache file. AndroidVideoCache's default, Md5FileNameGenerator, uses the URL's MD5
         * plus its extension.
         */
        private FileNameGenerator nameGenerator = new FileNameGenerator() {
            @Override
            public String generate(String url) {
                return Integer.toHexString(url.hashCode());
            }
        };
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheDir = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            nameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            try {
                return new HttpProxyCacheServer(this);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the video cache proxy", e);
            }
        }
    }
}
