// Stand-in for the P2P engine's callback type (outside code, native engine not available):
// the reply of an asynchronous request.
package com.obrilor.proxy;

public interface FsCallBack {
    void asynCallBack(String result);
}
