/*
 * Fetches a URL's body as text with a plain HTTP GET. When that result is null or empty, the same
 * URL is retried through ApiManager's requestJson. sendGetRequest catches its own failures and
 * returns null rather than throwing.
 */
package tv.fun.flashcards.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.com.funnet.ApiManager;

public class HttpUtil {

    //尝试两次请求
    public static String requestWithFallback(String url){
        String json = sendGetRequest(url);
        // A null result from a failed request and an empty body both fall through to the second
        // attempt.
        if(!TextUtils.isEmpty(json)){
            return json;
        }

        //走代理
        Log.w("FCBaseTask","use porxy backup ip");
        return ApiManager.getInstance().requestJson(url, null);
    }

    //返回结果集
    public static String sendGetRequest(String urlParam) {
        Log.d("FCBaseTask","sendGet:"+urlParam);
        BufferedReader reader = null;
        String result = null;
        StringBuffer sbf = new StringBuffer();
        try {
            URL url = new URL(urlParam);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The two 30-second limits apply separately, one to connecting and one to each read,
            // so a slow stream can take longer in total.
            connection.setConnectTimeout(30000);
	        connection.setReadTimeout(30000);
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            connection.getHeaderFields();
            // 定义BufferedReader输入流来读取URL的响应
            int responseCode = connection.getResponseCode();
            System.out.println("responseCode:"+responseCode);
            // getInputStream throws for error statuses such as 404 or 500. That lands in the catch
            // and leaves result null; the response code is only printed.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = "";

            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets CRLF appended, so the returned text can
                // differ from the raw body in its line endings.
                sbf.append(line).append("\r\n");
            }

            result = sbf.toString();

        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            ThrowableExtension.printStackTrace(e);
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }

        return result;
    }

}
