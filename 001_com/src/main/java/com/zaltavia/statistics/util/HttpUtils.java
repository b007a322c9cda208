/*
 * Wraps Apache HttpClient: createHttpClient builds a client with fixed timeouts, no redirects and
 * a user agent from CommonUtil, and execute runs one request on a fresh client and reports through
 * HttpCallback. Only status 200 counts as success, both in execute and in getResponseStream, which
 * also unwraps gzip bodies. Because execute tears the request and client down as soon as the
 * callback returns, the response must be read inside onSuccess.
 */
package com.zaltavia.statistics.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.error.HttpStatusException;

public class HttpUtils {
    public static DefaultHttpClient createHttpClient() {
        String userAgent = CommonUtil.buildUserAgent(CommonUtil.getUserAgentInfo());

        HttpParams params = new BasicHttpParams();
        // 不检查过期
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // 连接时间10秒
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        // read超时时间
        HttpConnectionParams.setSoTimeout(params, 15 * 1000);
        // Socket缓冲区大小
        HttpConnectionParams.setSocketBufferSize(params, 2 * 1024);
        // 禁止重定向
        HttpClientParams.setRedirecting(params, false);

        HttpProtocolParams.setUserAgent(params, userAgent);
        return new DefaultHttpClient(params);
    }

    /**
     * 获取httpEntity的字节流
     */
    public static InputStream getResponseStream(HttpResponse httpResponse) {
        try {
            final int httpStatusCode = getStatusCode(httpResponse);
            if (isSuccessStatus(httpStatusCode)) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity == null) {
                    throw new IOException("httpEntity is null");
                }
                InputStream is = httpEntity.getContent();

                if (isGzipEncoded(httpEntity)) {
                    return new BufferedInputStream(new GZIPInputStream(is));
                }
                return is;
            } else {
                throw new IOException("error httpStatusCode = " + httpStatusCode);
            }
        } catch (IOException e) {
            // Rethrows the IOException, including the non-200 case, without declaring it; callers
            // must catch Exception, since the compiler rejects catching IOException from a call
            // that does not declare it.
            throw HttpUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    private static boolean isGzipEncoded(HttpEntity httpEntity) {
        boolean isGzip = false;
        Header contentEncoding = httpEntity.getContentEncoding();
        if (contentEncoding != null) {
            // Matches case-insensitively and by substring, so values such as "GZIP" or "x-gzip"
            // also count as gzip.
            String encoding = contentEncoding.getValue().toLowerCase(Locale.CHINESE);
            isGzip = (encoding.indexOf("gzip") != -1);
        }
        return isGzip;
    }

    public static int getStatusCode(HttpResponse httpResponse) {
        // A null response gives -1, which isSuccessStatus rejects.
        if (httpResponse == null) {
            return -1;
        }
        return httpResponse.getStatusLine().getStatusCode();
    }

    public static String getStatusHeaderValue(HttpResponse httpResponse) {

        Header statusHeader = httpResponse.getFirstHeader("status");
        if (statusHeader == null) {
            return "";
        }
        return statusHeader.getValue();

    }

    public static void execute(HttpRequestBase request, HttpCallback callback) {
        DefaultHttpClient client = createHttpClient();
        try {
            // Non-200 statuses go to onFailure as HttpStatusException; any exception from the
            // request, or thrown by onSuccess itself, also lands in onFailure.
            HttpResponse httpResponse = client.execute(request);
            final int httpStatusCode = getStatusCode(httpResponse);
            if (isSuccessStatus(httpStatusCode)) {
                callback.onSuccess(httpResponse);
            } else {
                callback.onFailure(new HttpStatusException("httpStatusCode is wrong " + httpStatusCode));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        } finally {
            // Runs after the callback has returned: aborting the request and shutting down the
            // connection manager close the connection, so the entity stream cannot be read
            // afterwards.
            abortRequest(request);
            closeClient(client);
        }
    }

    public static void abortRequest(HttpRequestBase request) {
        if (request == null) {
            return;
        }
        if (!request.isAborted()) {
            request.abort();
        }
    }

    public static void closeClient(DefaultHttpClient client) {
        if (client == null) {
            return;
        }
        client.getConnectionManager().shutdown();
    }

    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream byos = new ByteArrayOutputStream();
        int i = -1;
        try {
            // Copies one byte per read() call until end of stream; the stream is closed in finally
            // whether reading ends normally or with an exception.
            while ((i = is.read()) != -1) {
                byos.write(i);
            }
            byos.flush();
            return byos.toByteArray();
        } finally {
            CommonUtil.closeQuietly(is);
        }
    }

    public static boolean isSuccessStatus(int StatusCode) {
        if (StatusCode == HttpStatus.SC_OK) {
            return true;
        } else {
            return false;
        }
    }

    // 抛出受检异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }

}
