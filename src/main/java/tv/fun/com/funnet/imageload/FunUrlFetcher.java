/*
 * Glide data fetcher that loads an image as an InputStream through up to three stages in turn. The
 * first is a direct HTTP request to the image URL, the second a request to a backup address
 * carrying the original Host header, and the last a peer-to-peer download that ends with a read
 * from a disk file. loadData picks the stages from a shared counter in BackUpHostUrl, two test
 * switches in ApiManager and the cancel flag, and passes each stage's result to the Glide
 * callback. The direct and backup stages share the urlConnection and stream fields, and cleanup
 * closes whatever those fields hold at the moment.
 */
package tv.fun.com.funnet.imageload;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.LogTime;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import tv.fun.com.funnet.ApiManager;
import tv.fun.com.funnet.aws.BackUpHostUrl;
import tv.fun.com.funnet.aws.HostHelper;
import tv.fun.com.funnet.nat.DiscoveryInfo;
import tv.fun.com.funnet.nat.PorxyClient;
import tv.fun.com.funnet.util.ImageUtil;

public class FunUrlFetcher implements DataFetcher<InputStream> {
    private static final String TAG = "FunUrlFetcher";
    private static final int MAXIMUM_REDIRECTS = 5;

    @VisibleForTesting
    static final HttpUrlConnectionFactory DEFAULT_CONNECTION_FACTORY = new DefaultHttpUrlConnectionFactory();
    private static final int INVALID_STATUS_CODE = -1;

    private final GlideUrl glideUrl;
    /**
     * Used as both the connect and the read timeout, in milliseconds, for every direct and backup
     * request.
     */
    private final int timeout;
    private final FunUrlFetcher.HttpUrlConnectionFactory connectionFactory;
    private HttpURLConnection urlConnection;
    private InputStream stream;
    /**
     * Volatile so that a cancel from another thread is seen by loadData. It is only polled after a
     * connection returns, between stages and after the P2P wait, so it does not interrupt a
     * blocking connect or read.
     */
    private volatile boolean isCancelled;

    public FunUrlFetcher(GlideUrl url, int timeout) {
        this(url, timeout, DEFAULT_CONNECTION_FACTORY);
    }

    @VisibleForTesting
    FunUrlFetcher(GlideUrl url, int timeout, FunUrlFetcher.HttpUrlConnectionFactory connectionFactory) {
        this.glideUrl = url;
        this.timeout = timeout;
        this.connectionFactory = connectionFactory;
    }

    /**
     * The direct request runs only while the shared counter is below 5 and neither test switch is
     * on; otherwise failed is preset. Example: with the counter at 5, the direct stage is skipped,
     * the backup stage runs, and on success the counter becomes 6. Because increments happen only
     * while the counter is at most 5, it stops at 6, and later fetches skip the direct stage
     * unless something else lowers it.
     */
    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super InputStream> callback) {
        long startTime = LogTime.getLogTime();

        boolean failed = false;
        InputStream result = null;

        if(BackUpHostUrl.sImageLoaderErrorNum.get() < 5 && !ApiManager.getInstance().isTestP2P() && !ApiManager.getInstance().isTestBackupIp()) {
            try {
                result = this.loadDataWithRedirects(this.glideUrl.toURL(), 0, (URL) null, this.glideUrl.getHeaders());
                callback.onDataReady(result);
            } catch (IOException e) {
                if(Log.isLoggable("FunUrlFetcher", 3)) {
                    Log.d("FunUrlFetcher", "Failed to load data for url", e);
                }
                // failed is set here, or when the direct attempt is skipped, so the backup and P2P
                // stages run only when the direct attempt threw or did not run.
                failed = true;
            } finally {
                if(Log.isLoggable("FunUrlFetcher", 2)) {
                    Log.v("FunUrlFetcher", "Finished http url fetcher fetch in " + LogTime.getElapsedMillis(startTime));
                }

            }
        } else {
            failed = true;
        }

        // A cancel turns off both fallbacks, so after a failed direct attempt the callback gets no
        // call at all from this method.
        if(isCancelled){
            failed = false;
        }

        // The backup stage runs when the direct stage threw or was skipped, except in P2P test
        // mode, which goes straight to the P2P stage. A backup failure is only logged and leaves
        // result null, which lets the P2P stage run.
        if(failed && result == null && !ApiManager.getInstance().isTestP2P()){
            try {
                result = loadDataWithBackUp(this.glideUrl.toURL(), 0, (URL)null, this.glideUrl.getHeaders());
                callback.onDataReady(result);
                if(BackUpHostUrl.sImageLoaderErrorNum.get()  <= 5) {
                    BackUpHostUrl.sImageLoaderErrorNum.incrementAndGet();
                }
            } catch (IOException e) {
                if(Log.isLoggable("FunUrlFetcher", 3)) {
                    Log.d("FunUrlFetcher", "Failed to load data for url", e);
                }
            } finally {
                if(Log.isLoggable("FunUrlFetcher", 2)) {
                    Log.v("FunUrlFetcher", "Finished http url fetcher fetch in " + LogTime.getElapsedMillis(startTime));
                }
            }
        }

        // The P2P stage is the last resort and the only place onLoadFailed is called, with
        // whatever exception the P2P path or the callback threw.
        if(!isCancelled && failed && result == null){
            try {
                InputStream inputStream = loadImgByP2P(this.glideUrl.toURL().toString());
                callback.onDataReady(inputStream);
                if(BackUpHostUrl.sImageLoaderErrorNum.get()  <= 5) {
                    BackUpHostUrl.sImageLoaderErrorNum.incrementAndGet();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                callback.onLoadFailed(e);
            }
        }
    }

    /**
     * Follows redirects by hand so they can be counted. Depth 0 is the first request and a call at
     * depth 5 throws, so at most five redirects are followed. A repeat of the previous URL throws
     * as a loop, and if either URL cannot be turned into a URI the loop check is skipped.
     */
    private InputStream loadDataWithRedirects(URL url, int redirects, URL lastUrl, Map<String, String> headers) throws IOException {
        if(redirects >= 5) {
            throw new HttpException("Too many (> 5) redirects!");
        } else {
            try {
                if(lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
                    throw new HttpException("In re-direct loop");
                }
            } catch (URISyntaxException ignored) {
            }

            this.urlConnection = this.connectionFactory.build(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                this.urlConnection.addRequestProperty(header.getKey(), header.getValue());
            }

            this.urlConnection.setConnectTimeout(this.timeout);
            this.urlConnection.setReadTimeout(this.timeout);
            this.urlConnection.setUseCaches(false);
            this.urlConnection.setDoInput(true);
            // Automatic following is off so that each 3xx response comes back here and passes the
            // depth and loop checks.
            this.urlConnection.setInstanceFollowRedirects(false);
            this.urlConnection.connect();
            this.stream = this.urlConnection.getInputStream();
            // Cancellation is checked only after the connection and its input stream are open. The
            // method then returns null, and loadData passes that null to the callback.
            if(this.isCancelled) {
                return null;
            } else {
                int statusCode = this.urlConnection.getResponseCode();
                if(isHttpOk(statusCode)) {
                    return this.getStreamForSuccessfulRequest(this.urlConnection);
                } else if(isHttpRedirect(statusCode)) {
                    String redirectUrlString = this.urlConnection.getHeaderField("Location");
                    if(TextUtils.isEmpty(redirectUrlString)) {
                        throw new HttpException("Received empty or null redirect url");
                    } else {
                        // A relative Location such as "/img/a.jpg" is resolved against the current
                        // URL. The current connection is cleaned up before the recursive request
                        // replaces the fields.
                        URL redirectUrl = new URL(url, redirectUrlString);
                        this.cleanup();
                        return this.loadDataWithRedirects(redirectUrl, redirects + 1, url, headers);
                    }
                } else if(statusCode == -1) {
                    throw new HttpException(statusCode);
                } else {
                    throw new HttpException(this.urlConnection.getResponseMessage(), statusCode);
                }
            }
        }
    }

    /**
     * Follows the same redirect rules as loadDataWithRedirects, but each request goes to an
     * address from BackUpHostUrl.getBackUpIp for the URL. Element 0 is the URL actually opened,
     * and element 1 is handed to HostHelper once a success stream is obtained. A null list throws
     * before anything is opened.
     */
    private InputStream loadDataWithBackUp(URL url, int redirects, URL lastUrl, Map<String, String> headers) throws IOException{
        if(redirects >= 5) {
            throw new HttpException("Too many (> 5) redirects!");
        } else {
            try {
                if(lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
                    throw new HttpException("In re-direct loop");
                }
            } catch (URISyntaxException ignored) {
            }
            List<String> addrs = BackUpHostUrl.getBackUpIp(BackUpHostUrl.getBackupIpArray(9), url.toString(), 9);
            if(addrs == null) {
                throw new HttpException("no backup url");
            }
            URL backUpUrl = new URL(addrs.get(0));
            Log.d(TAG,"loadDataWithBackUp, url:" + backUpUrl.toString());
            // Releases the connection left by the failed direct stage or by the previous redirect
            // before the fields are reassigned.
            this.cleanup();
            this.urlConnection = this.connectionFactory.build(backUpUrl);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                this.urlConnection.addRequestProperty(header.getKey(), header.getValue());
            }
            // The original host goes into the Host header, so the backup address receives the
            // request under the image's own host name; TV_BACKUP is sent as an extra header on
            // every backup request.
            this.urlConnection.setRequestProperty("Host",url.getHost());
            this.urlConnection.setRequestProperty("TV_BACKUP", "FUN_TV");
            this.urlConnection.setConnectTimeout(this.timeout);
            this.urlConnection.setReadTimeout(this.timeout);
            this.urlConnection.setUseCaches(false);
            this.urlConnection.setDoInput(true);
            this.urlConnection.setInstanceFollowRedirects(false);
            this.urlConnection.connect();
            this.stream = this.urlConnection.getInputStream();
            if(this.isCancelled) {
                return null;
            } else {
                int statusCode = this.urlConnection.getResponseCode();
                if(isHttpOk(statusCode)) {
                    Log.d(TAG,"loadDataWithBackUp, statusCode:" + statusCode);
                    try {
                        InputStream successStream =  this.getStreamForSuccessfulRequest(this.urlConnection);
                        // setBackUpHost gets element 1 only after the success stream is obtained.
                        // If obtaining the stream fails, it is reset with null and the exception
                        // is rethrown to loadData.
                        HostHelper.getInstance().setBackUpHost(addrs.get(1),9);
                        return successStream;
                    } catch (IOException e) {
                        HostHelper.getInstance().setBackUpHost(null,9);
                        throw e;
                    }
                } else if(isHttpRedirect(statusCode)) {
                    String redirectUrlString = this.urlConnection.getHeaderField("Location");
                    if(TextUtils.isEmpty(redirectUrlString)) {
                        throw new HttpException("Received empty or null redirect url");
                    } else {
                        // Redirects resolve against the backup URL and recurse with it as lastUrl,
                        // so the next call looks up a backup address again for the redirect target
                        // and uses that target's host in the Host header.
                        URL redirectUrl = new URL(backUpUrl, redirectUrlString);
                        this.cleanup();
                        return this.loadDataWithBackUp(redirectUrl, redirects + 1, backUpUrl, headers);
                    }
                } else if(statusCode == -1) {
                    throw new HttpException(statusCode);
                } else {
                    throw new HttpException(this.urlConnection.getResponseMessage(), statusCode);
                }
            }
        }
    }

    /**
     * Tries the local disk copy first. It then asks PorxyClient for the image, registers a fresh
     * lock under the URL, waits up to 3000 ms on it and checks the same file again. If NAT has not
     * succeeded, a proxy connection is requested instead, and after the wait the call always
     * throws, so this fetch cannot get the image that way.
     */
    public InputStream loadImgByP2P(String url) throws IOException {
        if(TextUtils.isEmpty(url)){
            throw new HttpException("url is null");
        }else {
            File file = ApiManager.getInstance().getFileFromDisk(url);
            if(file != null && file.exists()){
                InputStream is = ImageUtil.readFile(file);
                if(is != null){
                    return is;
                }
            }
            final Object lock = new Object();
            // wait throws IllegalMonitorStateException unless the caller holds the lock's monitor,
            // which is why the waits sit inside this block.
            synchronized (lock){
                if(DiscoveryInfo.isNatSuccess()){
                    PorxyClient.getInstance().loadImage(url);
                    Log.d("FunUrlFetcher","PorxyClient.getInstance().requestByP2P start:"+url);
                    PorxyClient.getInstance().putLock(url,lock);
                    try {
                        lock.wait(3000);
                    } catch ( InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // A cancel during the wait returns null, which loadData passes to the
                    // callback.
                    if(isCancelled){
                        return null;
                    }
                    // The re-check uses the File resolved before the request, so a null from
                    // getFileFromDisk leads straight to the exception below.
                    if(file != null && file.exists()){
                        InputStream is = ImageUtil.readFile(file);
                        if(is != null){
                            return is;
                        }
                    }
                    throw new HttpException("load image failed by p2p");
                }else {
                    PorxyClient.getInstance().connectPorxyServer();
                    try {
                        lock.wait(3000);
                    } catch ( InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    throw new HttpException("nat no success");
                }
            }
        }
    }

    /**
     * Any 2xx code counts; for example 204 / 100 is 2.
     */
    private static boolean isHttpOk(int statusCode) {
        return statusCode / 100 == 2;
    }

    private static boolean isHttpRedirect(int statusCode) {
        return statusCode / 100 == 3;
    }

    /**
     * Without a content encoding the stream is wrapped by Glide's ContentLengthInputStream with
     * the declared length, which is -1 when unknown. With an encoding the raw stream is returned,
     * because the header length then counts the encoded bytes.
     */
    private InputStream getStreamForSuccessfulRequest(HttpURLConnection urlConnection) throws IOException {
        if(TextUtils.isEmpty(urlConnection.getContentEncoding())) {
            int contentLength = urlConnection.getContentLength();
            this.stream = ContentLengthInputStream.obtain(urlConnection.getInputStream(), (long)contentLength);
        } else {
            if(Log.isLoggable("FunUrlFetcher", 3)) {
                Log.d("FunUrlFetcher", "Got non empty content encoding: " + urlConnection.getContentEncoding());
            }

            this.stream = urlConnection.getInputStream();
        }

        return this.stream;
    }

    @Override
    public void cleanup() {
        if(this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException ignored) {
            }
        }

        if(this.urlConnection != null) {
            this.urlConnection.disconnect();
        }

        this.urlConnection = null;
    }

    @Override
    public void cancel() {
        this.isCancelled = true;
    }

    @Override
    @NonNull
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    @NonNull
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * The cast assumes an http or https URL; any other scheme produces a ClassCastException here.
     */
    private static class DefaultHttpUrlConnectionFactory implements FunUrlFetcher.HttpUrlConnectionFactory {
        DefaultHttpUrlConnectionFactory() {
        }

        @Override
        public HttpURLConnection build(URL url) throws IOException {
            return (HttpURLConnection)url.openConnection();
        }
    }

    /**
     * Creates the connection for each request; tests can supply their own factory through the
     * package-private constructor.
     */
    interface HttpUrlConnectionFactory {
        HttpURLConnection build(URL url) throws IOException;
    }
}
