/*
 * Wraps a file upload body so that each write reports the fraction of bytes sent so far. writeTo
 * passes the file through a ProgressOutputStream that uses the length captured at construction,
 * and that stream calls the listener after every write.
 */
package com.zaltatro.common.msgcenter.protocol;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class ProgressFileEntity extends FileEntity {
    private ProgressListener listener;
    /**
     * Captured once in the constructor, so a file that changes size later is still measured
     * against the old length.
     */
    private long contentLength;

    public ProgressFileEntity(File file, String contentType,
            ProgressListener listener) {
        super(file, contentType);
        this.listener = listener;
        contentLength = getContentLength();
    }

     @Override
     public void writeTo(OutputStream outstream) throws IOException {
       FilterOutputStream out = new ProgressOutputStream(outstream, listener, contentLength);
       super.writeTo(out);
    
     }
    public interface ProgressListener {
        // percent: 已写入字节数 / 总长度
        void onProgress(double percent);
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long   bytesWritten;
        private long   totalLength;
 
        public ProgressOutputStream(final OutputStream out,
                final ProgressListener listener, long contentLength) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
            totalLength = contentLength;
        }

        /**
         * Bytes are forwarded first and counted only when a listener is set. The fraction is
         * computed in float, so 512 of 2048 bytes reports 0.25 and the last write reports 1.0.
         */
        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            out.write(buffer, offset, length);
            if (listener != null) {
                bytesWritten += length;
                listener.onProgress((float)bytesWritten / totalLength);
            }
        }

        @Override
        public void write(int i) throws IOException {
            out.write(i);
            if (listener != null) {
                bytesWritten += 1;
                listener.onProgress((float)bytesWritten / totalLength);
            }
        }
    }
}
