/*
 * Joins a named Socket.IO chat room and passes the server's refresh events on to a registered
 * listener. Set a listener before connect, because the refresh handler calls it directly. message
 * and disconnect act on the socket that connect created, so connect must run first.
 */
package dw.client;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

public class SocketClient {
    private Socket socket;
    private ConnectionListener connectionListener;

    public void setConnectionListener(ConnectionListener listener){
        connectionListener = listener;
    }

    public void connect(final String chatroomname){
        try {
            // The server address comes from the sfinder.socket system property and falls back to a
            // fixed default host.
            socket = IO.socket(System.getProperty("sfinder.socket", "http://203.0.113.10:3141"));
            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The join is sent from inside the connect handler, so it goes out only after
                    // the connection is open.
                    socket.emit("join", chatroomname);
                }
            }).on("refresh", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connectionListener.onRefresh();
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) { }
            });

            socket.connect();

        }catch(Exception e) {
        }
    }

    public void message(){
        socket.emit("message");
    }

    public void disconnect(){
        socket.off();
        socket.disconnect();
    }
}
