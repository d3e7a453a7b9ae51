/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response body as a
 * string. Each WithFallback method first tries the direct request and, when that yields null or an
 * empty string, repeats the call through ApiManager.requestJson with the same URL and body. The
 * two POST senders differ only in Content-Type and return "" on failure, while sendGet returns
 * null. downloadFile streams a URL into a local file and reports the outcome as a boolean.
 */
package tv.fun.flashcards.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import tv.fun.com.funnet.ApiManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HttpUtil {
    public static String postFormWithFallback(String urlPostApp, String json) {
        String result = sendPostForm(urlPostApp, json);
        // Only emptiness is checked, so a successful request with an empty body also triggers the
        // fallback.
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        Log.w("FCBaseTask", "use porxy backup ip");
        return ApiManager.getInstance().requestJson(urlPostApp, json);
    }

    public static String sendPostForm(String url, String param) {

        // Stays "" after any exception, which the fallback wrapper treats as failure.
        String result = "";
        Log.d("FCBaseTask", "sendPost:" + url + " param:" + param);
        DataOutputStream out = null;
        BufferedReader reader = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            // 设置超时间为30秒
            conn.setConnectTimeout(30 * 1000);
            // 设置读数据超时时间为30秒
            conn.setReadTimeout(30 * 1000);
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);

            out = new DataOutputStream(conn.getOutputStream());
            // writeBytes sends only the low byte of each char, so param must already be ASCII
            // form-encoded text to arrive intact.
            out.writeBytes(param);
            out.flush();

            // 获取URLConnection对象对应的输入流
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so line breaks in the response body are
                // dropped.
                result += line;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            result = "";
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                // Both streams are closed here whether or not the request succeeded; an exception
                // while closing is only logged.
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return result;
    }

    /**
     * Same fallback rule as postFormWithFallback, but the first attempt sends the body as JSON.
     */
    public static String postJsonWithFallback(String urlPostApp, String json) {
        String result = sendPostJson(urlPostApp, json);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        Log.w("FCBaseTask", "use porxy backup ip");
        return ApiManager.getInstance().requestJson(urlPostApp, json);
    }

    public static String sendPostJson(String url, String param) {

        String result = "";
        Log.d("FCBaseTask", "sendPost:" + url + " param:" + param);
        DataOutputStream out = null;
        BufferedReader reader = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            // 设置超时间为30秒
            conn.setConnectTimeout(30 * 1000);
            // 设置读数据超时时间为30秒
            conn.setReadTimeout(30 * 1000);
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            // Only this Content-Type differs from sendPostForm; the body is still written with
            // writeBytes, so the JSON must be ASCII, with other characters escaped, to arrive
            // intact.
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);

            out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes(param);
            out.flush();

            // 获取URLConnection对象对应的输入流
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            result = "";
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return result;
    }

    /**
     * A GET has no body, so null is passed as the payload to the fallback request.
     */
    public static String getWithFallback(String urlGetApp) {
        String result = sendGet(urlGetApp);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        Log.w("FCBaseTask", "use porxy backup ip");
        return ApiManager.getInstance().requestJson(urlGetApp, null);
    }

    public static String sendGet(String url) {
        Log.d("FCBaseTask", "sendGet:" + url);
        // Stays null after any exception, including getInputStream throwing for an error response
        // status, and null triggers the fallback in getWithFallback.
        String result = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            // 设置超时间为30秒
            connection.setConnectTimeout(30 * 1000);
            // 设置读数据超时时间为30秒
            connection.setReadTimeout(30 * 1000);
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();

            connection.getHeaderFields();
            // The status code is only printed; success is decided by whether the body can be read.
            int resCode = connection.getResponseCode();
            System.out.println("responseCode:" + resCode);

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String s = "";
            while ((s = in.readLine()) != null) {
                sb.append(s);
                // Each line gets "\r\n" appended, so a non-empty result always ends with that
                // pair.
                sb.append("\r\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return result;
    }

	public static boolean downloadFile(String url, File file) {
		// True signals that no complete download happened: it is returned for a null file and
		// after any exception. False is returned only after the whole stream has been copied.
		if (file == null) return true;
		if(!file.exists()) {
			try {
				// A creation failure is only logged; FileOutputStream below still tries to open
				// the path.
				file.createNewFile();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Six-second connect and read timeouts, far shorter than the 30 seconds the API
			// requests above use.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[1024];
			int read = 0;

			OutputStream os = null;
			try {
				// FileOutputStream truncates any existing content, so the file ends up holding
				// only the bytes downloaded now.
				os = new FileOutputStream(file);
				while ((read = is.read(buf)) != -1) {
					os.write(buf, 0, read);
				}
			} finally {
				// The nested finally closes the input stream even when closing the output stream
				// throws.
				try {
					if (os != null) {
						os.close();
					}
				} finally {
					is.close();
				}
			}
			return false;

		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			return true;
		}

	}
}
