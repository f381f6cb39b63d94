/*
 * Decorator over an OkHttp RequestBody: the type and length come from the wrapped body, and
 * writeTo routes its bytes through a counting sink that calls the listener after every write.
 */
package com.quadavan.hiyd.common;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the bytes written while it is sent.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressRequestListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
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
        // Read once per writeTo; if the wrapped body reports -1 for an unknown length, done never
        // becomes true.
        final long contentLength = contentLength();
        Sink counting = new ForwardingSink(sink) {
            // A new counter is made for each writeTo, so a body written again starts from zero.
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (progressListener != null) {
                    // Runs on the thread writing the body. For example, writes of 12,000 then
                    // 8,000 bytes to a 20,000-byte body report (12000, 20000, false) and then
                    // (20000, 20000, true).
                    progressListener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        };
        BufferedSink bufferedSink = Okio.buffer(counting);
        requestBody.writeTo(bufferedSink);
        // flush pushes the buffered tail through the counting sink so the last callback fires; the
        // sink is not closed, since close would pass through to the caller's sink.
        bufferedSink.flush();
    }

    public interface ProgressRequestListener {
        void onRequestProgress(long bytesWritten, long contentLength, boolean done);
    }
}
