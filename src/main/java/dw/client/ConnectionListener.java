/*
 * Callback run when the socket server pushes a refresh event.
 */
package dw.client;

public interface ConnectionListener {
    void onRefresh();
}
