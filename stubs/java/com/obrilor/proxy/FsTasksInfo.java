// Stand-in for the P2P engine's task-query result (outside code, native engine not available).
package com.obrilor.proxy;

public class FsTasksInfo {
}
