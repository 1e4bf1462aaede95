/*
 * Wraps a RequestBody so that writing it reports progress. Content type and length come from the
 * wrapped body, and writeTo sends the bytes through a counting sink that calls the observer after
 * each write.
 */
package com.sellario.NetWorkLib.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * ================================================
 * 包装上传请求体，写出时把已写字节数报给 FileUploadObserver
 * <p>
 * ================================================
 */
public class UploadFileRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final FileUploadObserver<ResponseBody> fileUploadObserver;

    public UploadFileRequestBody(RequestBody requestBody, FileUploadObserver<ResponseBody> fileUploadObserver) {
        this.requestBody = requestBody;
        this.fileUploadObserver = fileUploadObserver;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once before writing, so every report uses the same total. OkHttp uses
        // -1 when the length is unknown.
        final long total = contentLength();
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // This is a running count: for example, writes of 8192, 8192 and 3616 bytes on a
                // 20000-byte body report 8192, 16384 and 20000 out of 20000.
                written += byteCount;
                if (fileUploadObserver != null) {
                    fileUploadObserver.onProgressChange(written, total);
                }
            }
        });
        requestBody.writeTo(bufferedSink);
        // Without this flush, the last buffered bytes would not reach the real sink and their
        // progress would not be reported.
        bufferedSink.flush();
    }
}
