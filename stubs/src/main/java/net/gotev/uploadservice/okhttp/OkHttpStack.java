// Stand-in for uploadservice-okhttp's OkHttpStack (not served by Maven Central): upload requests are made with the
// given OkHttpClient; the upload task's body writer streams straight into okhttp's request sink.
package net.gotev.uploadservice.okhttp;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.http.BodyWriter;
import net.gotev.uploadservice.http.HttpConnection;
import net.gotev.uploadservice.http.HttpStack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class OkHttpStack implements HttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpConnection createNewConnection(String method, String url) throws IOException {
        return new OkHttpConnection(method, url);
    }

    private class OkHttpConnection implements HttpConnection {
        private final String method;
        private final Request.Builder requestBuilder;
        private MediaType contentType;
        private long bodyLength = -1;
        private Response response;

        OkHttpConnection(String method, String url) {
            this.method = method;
            this.requestBuilder = new Request.Builder().url(url);
        }

        @Override
        public HttpConnection setHeaders(List<NameValue> headers) throws IOException {
            for (NameValue header : headers) {
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    contentType = MediaType.parse(header.getValue());
                }
                requestBuilder.header(header.getName(), header.getValue());
            }
            return this;
        }

        @Override
        public HttpConnection setTotalBodyBytes(long totalBodyBytes, boolean isFixedLengthStreamingMode) {
            bodyLength = isFixedLengthStreamingMode ? totalBodyBytes : -1;
            return this;
        }

        @Override
        public ServerResponse getResponse(final RequestBodyDelegate delegate) throws IOException {
            RequestBody body = null;
            if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return contentType;
                    }

                    @Override
                    public long contentLength() {
                        return bodyLength;
                    }

                    @Override
                    public void writeTo(final BufferedSink sink) throws IOException {
                        delegate.onBodyReady(new BodyWriter() {
                            @Override
                            public void write(byte[] bytes) throws IOException {
                                sink.write(bytes);
                            }

                            @Override
                            public void write(byte[] bytes, int lengthToWriteFromStart) throws IOException {
                                sink.write(bytes, 0, lengthToWriteFromStart);
                            }

                            @Override
                            public void flush() throws IOException {
                                sink.flush();
                            }
                        });
                    }
                };
            }
            response = client.newCall(requestBuilder.method(method, body).build()).execute();
            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            return new ServerResponse(response.code(), response.body().bytes(), headers);
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
            }
        }
    }
}
