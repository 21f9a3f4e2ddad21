// Stand-in for the app's backend: the socket.io server the app's SocketClient talks to. A client
// joins rooms (chat room names, country codes) with `join`; after it sent a chat message it emits
// `message`, and every client in its rooms, the sender included, gets `refresh`.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

final class Sockets {

    private final SocketIOServer server;

    Sockets(String host, int port) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        // Events emitted right after connecting can be lost while a client upgrades to websocket;
        // staying on polling keeps them.
        config.setTransports(Transport.POLLING);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);
        server.addEventListener("join", String.class, (client, room, ack) -> {
            if (room != null) {
                client.joinRoom(room);
            }
        });
        server.addEventListener("message", Object.class, (client, data, ack) -> {
            for (String room : client.getAllRooms()) {
                if (!room.isEmpty()) {
                    server.getRoomOperations(room).sendEvent("refresh");
                }
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }
}
