// Stand-in for the P2P engine's transfer proxy (outside code; the native engine can't be had):
// it never starts, and every request answers that the engine is not ready.
package com.obrilor.proxy;

public class FsTransferProxy {
    private static final String NOT_READY = "{\"status\": 4}";
    private static FsTransferProxy instance;

    public static synchronized FsTransferProxy getInstance() {
        if (instance == null) {
            instance = new FsTransferProxy();
        }
        return instance;
    }

    public int initialProxy(String dmsip, String downloaddir) {
        return -1;
    }

    public void releaseProxy() {
    }

    public String syncSendRequest(String qs) {
        return NOT_READY;
    }

    public FsTasksInfo syncSendQueryRequest(String qs) {
        return null;
    }

    public void asynSendRequest(FsCallBack callback, String qs) {
        callback.asynCallBack(NOT_READY);
    }

    public int setPrintKernelLog(boolean printLog) {
        return -2;
    }
}
