/*
 * Wraps a native library behind one shared instance: a static block tries to load it when the
 * class initializes, and initialProxyAndService retries the load, starts native logging and the
 * native service, then brings up the FsTransferProxy singleton. The static flag
 * isProxyAndObrilorServiceInitialized records whether that proxy came up, and each request method
 * checks it, forwarding to FsTransferProxy when set and returning a fixed failure value otherwise.
 * Release and reconnect clear the flag before tearing the proxy down.
 */
package com.obrilor.proxy;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FsProxyUtil {
    /**
     * Read only when initialProxyAndService calls nativeInit, so a new level must be set before
     * that call to take effect.
     */
    public static int mJniLogLevel = 1;
    private static String FSP2PLibName = "";
    private static FsProxyUtil mInstance;
    /**
     * Stays false after a failed load, so the next initialProxyAndService call tries the load
     * again.
     */
    private static boolean isLoadLibStatus = false;
    private static boolean isProxyAndObrilorServiceInitialized = false;

    static {
        try {
            System.loadLibrary(FSP2PLibName);
            isLoadLibStatus = true;
        } catch (UnsatisfiedLinkError e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoClassDefFoundError ex) {
            ThrowableExtension.printStackTrace(ex);
        } catch (Exception e1) {
            ThrowableExtension.printStackTrace(e1);
        }
    }

    private FsProxyUtil() {
    }

    public static FsProxyUtil getInstance() {
        if (mInstance == null) {
            mInstance = new FsProxyUtil();
        }
        return mInstance;
    }

    /**
     * These natives resolve against the loaded library; calling one before a successful load
     * throws UnsatisfiedLinkError.
     */
    public native void nativeInit(String filepath, int level);

    public native int initializeObrilorService(String tkuri, String dmsip, String dmsport, String downloaddir, String usercachedir, String devid, int outhttp);

    public native int resetObrilorServiceIO();

    public native int releaseObrilorService();

    public native void append_data(byte[] data, int size);

    public native void clear_data();

    public native String decode_data();

    public native FsTasksInfo decode_query_data();

    public native String getWebServerToken();

    public native short getWebServerPort();

    public int initialProxyAndService(String tkuri, String dmsip, String dmsport, String downloaddir, int outhttp, String logpath, String usercachedir, String devid) {
        // Load failures map to -2 for UnsatisfiedLinkError, -3 for NoClassDefFoundError and -4 for
        // other exceptions; a call after a success returns 0 without running anything.
        int nInitialResult = 0;
        if (isProxyAndObrilorServiceInitialized) {
            return 0;
        }

        if (!isLoadLibStatus) {
            try {
                System.loadLibrary(FSP2PLibName);
                isLoadLibStatus = true;
            } catch (UnsatisfiedLinkError e) {
                ThrowableExtension.printStackTrace(e);
                return -2;
            } catch (NoClassDefFoundError ex) {
                ThrowableExtension.printStackTrace(ex);
                return -3;
            } catch (Exception e1) {
                ThrowableExtension.printStackTrace(e1);
                return -4;
            }
        }
        nativeInit(logpath, mJniLogLevel);
        initializeObrilorService(tkuri, dmsip, dmsport, downloaddir, usercachedir, devid, outhttp);
        // The result rests only on initialProxy: -1 gives -1 and leaves the flag false, and any
        // other value marks the instance initialized.
        if (-1 == FsTransferProxy.getInstance().initialProxy(dmsip, downloaddir)) {
            nInitialResult = -1;
        } else {
            isProxyAndObrilorServiceInitialized = true;
            nInitialResult = 0;
        }
        return nInitialResult;
    }

    public int releaseProxyAndService() {
        if (isProxyAndObrilorServiceInitialized) {
            isProxyAndObrilorServiceInitialized = false;
            FsTransferProxy.getInstance().releaseProxy();
        }

        // The native release runs even when the flag was already false, and its code is what the
        // caller gets.
        return releaseObrilorService();
    }

    public int reconnectObrilorService(String dmsip, String downloaddir) {
        int nReconnectObrilorService = 0;
        if (!isProxyAndObrilorServiceInitialized) {
            return -1;
        }

        // The flag is cleared first, then the proxy is released and native IO reset before the
        // proxy is set up again; only a 0 from initialProxy restores the flag, so a failed
        // reconnect leaves every request method on its failure path.
        isProxyAndObrilorServiceInitialized = false;
        FsTransferProxy.getInstance().releaseProxy();
        resetObrilorServiceIO();
        if (0 == FsTransferProxy.getInstance().initialProxy(dmsip, downloaddir)) {
            isProxyAndObrilorServiceInitialized = true;
            nReconnectObrilorService = 0;
        } else {
            nReconnectObrilorService = -1;
        }
        return nReconnectObrilorService;
    }

    public String syncSendRequest(String qs) {
        if (isProxyAndObrilorServiceInitialized) {
            return FsTransferProxy.getInstance().syncSendRequest(qs);
        } else {
            // When not initialized, the string requests get this JSON with status 4,
            // syncSendQueryRequest returns null and setPrintKernelLog returns -2.
            String fsFailedString = "{\"status\": 4}";
            return fsFailedString;
        }
    }

    public FsTasksInfo syncSendQueryRequest(String qs) {
        if (isProxyAndObrilorServiceInitialized) {
            return FsTransferProxy.getInstance().syncSendQueryRequest(qs);
        } else {
            return null;
        }
    }

    public void asynSendRequest(FsCallBack callback, String qs) {
        if (isProxyAndObrilorServiceInitialized) {
            FsTransferProxy.getInstance().asynSendRequest(callback, qs);
        } else {
            String fsFailedString = "{\"status\": 4}";
            // In this branch the callback runs at once on the calling thread.
            callback.asynCallBack(fsFailedString);
        }
    }

    public int setPrintKernelLog(boolean printLog) {
        if (isProxyAndObrilorServiceInitialized) {
            return FsTransferProxy.getInstance().setPrintKernelLog(printLog);
        } else {
            return -2;
        }
    }
}
