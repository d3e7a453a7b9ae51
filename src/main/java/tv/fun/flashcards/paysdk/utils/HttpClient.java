/*
 * Blocking HTTP helpers built on URLConnection, so they must run off Android's main thread, where
 * network access is refused. sendPost and sendGet first try a direct connection. When that gives
 * an empty or null body they repeat the request through ApiManager.requestJson. The inner methods
 * swallow every exception and report failure as "" for POST and null for GET, and that is what
 * triggers the fallback. getImageInputStream downloads and decodes a single bitmap.
 */
package tv.fun.flashcards.paysdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import tv.fun.com.funnet.ApiManager;

/**
 * 用HttpURLConnection来实现的HTTP请求
 */
public class HttpClient {

    /**
     * Connect and read timeout in milliseconds, used by the POST and GET paths; image downloads
     * use 6000 instead.
     */
    public static final int timeout = 30000;
    protected static final String TAG = "FCBaseTask";

    /**
     * 向指定 URL 发送 POST 方法的请求
     *
     * @param url    发送请求的 URL
     * @param params 请求参数
     * @return 所代表远程资源的响应结果
     */
    public static String sendPost(String url, String params) {
        // A failed direct request and a genuinely empty response both fall through to the backup
        // request.
        String responseStr = sendPostInner(url, params);
        if(!TextUtils.isEmpty(responseStr)){
            return responseStr;
        }

        Log.w(TAG, "use porxy backup ip");
        // Whatever the backup returns is passed on unchecked, including an empty result.
        responseStr = ApiManager.getInstance().requestJson(url, params);
        return responseStr;
    }

    /**
     * Sends params as a form-urlencoded body. DataOutputStream.writeBytes keeps only the low byte
     * of each char, so params must already be URL-encoded ASCII. Response lines are joined with no
     * separators.
     */
    public static String sendPostInner(String url, String params){
        Log.d(TAG, "sendPost:" + url);
        String result = "";
        DataOutputStream out = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置超时时间
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // 获取URLConnection对象对应的输出流
            out = new DataOutputStream(conn.getOutputStream());
            // 发送请求参数
            out.writeBytes(params);
            out.flush();

            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

            String line;
            // Line breaks are dropped, so a multi-line body arrives as one line.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            // Any failure, including an error status that makes getInputStream throw, returns "",
            // so partial output is discarded.
            result = "";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        return result;

    }

    /**
     * 发送 GET 请求
     *
     * @param url 目的地址
     * @return 远程资源的响应结果
     */
    public static String sendGet(String url) {
        // TextUtils.isEmpty also covers the null that sendGetInner returns on failure.
        String responseStr = sendGetInner(url);
        if(!TextUtils.isEmpty(responseStr)){
            return responseStr;
        }

        Log.w(TAG, "use porxy backup ip");
        // The backup request is made with null params.
        responseStr = ApiManager.getInstance().requestJson(url, null);
        return responseStr;
    }

    /**
     * Unlike the POST path, each line is kept with a CRLF appended, so even the last line ends
     * with one; any exception returns null.
     */
    public static String sendGetInner(String url) {
        Log.d(TAG, "sendGet:" + url);
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

            // 设置超时时间
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            conn.connect();
            // 获取所有响应头字段
            conn.getHeaderFields();

            // The status code is only printed; a status of 400 or above makes getInputStream
            // throw, and that ends in the null result.
            int responseCode = conn.getResponseCode();
            System.out.println("responseCode:" + responseCode);
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\r\n");
            }
            return buffer.toString();
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }

            }
        }
    }

    /**
     * Uses 6-second timeouts with caching off. It returns null if the download fails or
     * BitmapFactory cannot decode the data, and always disconnects afterwards.
     */
    public static Bitmap getImageInputStream(String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);//设置超时
            conn.setReadTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            is = conn.getInputStream();//获得图片的数据流
            // decodeStream returns null for data that is not a supported image, without throwing.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
