/*
 * Sends form-encoded POST requests and returns the response body as one string.
 * requestWithProxyFallback calls post first, and falls back to ApiManager.requestJson with the
 * same key=value pairs when post fails. post wraps any failure in a RuntimeException, which the
 * fallback method relies on to catch errors.
 */
package tv.fun.flashcards.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import tv.fun.com.funnet.ApiManager;

public class HttpHelper {

	/**
	 * Tries a direct POST first and uses ApiManager when that returns an empty body or when
	 * post throws.
	 */
	public static String requestWithProxyFallback(String url, Map<String, Object> params, String encoding) {
		String content;
		try {
			content = post(url, params, encoding);
		} catch (RuntimeException e) {
			content = null;
		}
		// Only a non-empty body counts as success; the null left by the catch and an empty body
		// both fall through to the fallback.
		if(!TextUtils.isEmpty(content))
			return content;
		// The fallback query keeps its trailing '&': params {a=1, b=2} give "a=1&b=2&", in the
		// map's iteration order and with values in their toString form.
		StringBuffer requestBuffer = new StringBuffer();
		if(null != params && params.size() >0){
			for(Map.Entry<String, Object> mapEntry : params.entrySet()){
				requestBuffer.append(mapEntry.getKey()).append("=").append(mapEntry.getValue()).append("&");
			}
		}
		Log.w("FCBaseTask", "use porxy backup ip");
		return ApiManager.getInstance().requestJson(url, requestBuffer.toString());
	}

    public static String post(String urlString, Map<String, Object> params, String encoding) {
		HttpURLConnection httpUrlConn = null;
        BufferedReader reader = null;
        OutputStreamWriter writer = null;
		// Same joining as the fallback: {a=1, b=2} builds "a=1&b=2&" here, and the last '&' is cut
		// off when the body is written.
		StringBuffer requestBuffer = new StringBuffer();
		if(null != params && params.size()>0){
			for(Map.Entry<String, Object> mapEntry : params.entrySet()){
				requestBuffer.append(mapEntry.getKey()).append("=").append(mapEntry.getValue()).append("&");
			}
		}

		try {
			httpUrlConn = (HttpURLConnection) new URL(urlString).openConnection();
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setDoInput(true);
			httpUrlConn.setUseCaches(false);
			httpUrlConn.setConnectTimeout(30 * 1000);
			httpUrlConn.setReadTimeout(30 * 1000);
			httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// requestBuffer is never null here; the body is written only when at least one
			// parameter was given, otherwise the POST goes out with no body.
			if (null != requestBuffer && requestBuffer.length() > 0) {
                writer = new OutputStreamWriter(httpUrlConn.getOutputStream(), encoding);
                // Drops the trailing '&', so "a=1&b=2&" is sent as "a=1&b=2".
                writer.write(requestBuffer.substring(0, requestBuffer.length() - 1));
                writer.flush();
			}

            String len = null;
			StringBuffer responseBuffer = new StringBuffer();
			// Reading a header makes the connection send the request and read the response headers
			// if that has not happened yet.
			len = httpUrlConn.getHeaderField("Content-Length");
			Log.i("HttpClientHelper", "headerField = " + len);
			if (!TextUtils.isEmpty(len)) {
				// a malformed Content-Length fails the request
				Integer.parseInt(len);
			}

            // For an HTTP error status, getInputStream throws an IOException, which ends up as a
            // RuntimeException below.
            reader = new BufferedReader(new InputStreamReader(httpUrlConn.getInputStream(), encoding));
            String temp;
            // readLine strips line terminators, so a multi-line body comes back joined with no
            // separators.
            while ((temp = reader.readLine()) != null) {
                responseBuffer.append(temp);
            }

            return responseBuffer.toString();
		} catch (Exception e) {
			// Every exception, checked or not, leaves this method as a RuntimeException;
			// requestWithProxyFallback catches exactly that type.
			throw new RuntimeException(e);
		} finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (httpUrlConn != null) {
                        httpUrlConn.disconnect();
                        // Nulling the connection after disconnecting stops the reader branch and
                        // the last check from disconnecting it again.
                        httpUrlConn = null;
                    }
                }
            }
			if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    if (httpUrlConn != null) {
                        httpUrlConn.disconnect();
                    }
                }
			}
			// Covers failures before the reader was opened, so a connection that never reached the
			// read step is still disconnected.
			if (httpUrlConn != null && reader == null) {
                httpUrlConn.disconnect();
            }
		}
	}
}
