/*
 * Starts the backend stand-in (stubs/backend, backend.Backend) as its own process on this machine,
 * at the ports that the app's settings name (system properties sfinder.api and sfinder.socket),
 * unless one already answers there. The backend's own log goes to target/backend-<port>.log.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

public final class BackendProcess {

    private static Process process;

    private BackendProcess() {
    }

    public static synchronized void ensureStarted() throws IOException {
        URI api = URI.create(System.getProperty("sfinder.api"));
        int socketPort = URI.create(System.getProperty("sfinder.socket")).getPort();
        if (answers(api.getPort())) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dbackend.port=" + api.getPort(), "-Dbackend.socketPort=" + socketPort, "backend.Backend")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("backend ready")) {
            System.out.println("backend: " + line);
        }
        if (line == null) throw new IOException("the backend stand-in did not start");
        PrintWriter log = new PrintWriter(logFile(), "UTF-8");
        Thread drain = new Thread(() -> {
            try {
                String next;
                while ((next = out.readLine()) != null) {
                    log.println(next);
                    log.flush();
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** The lines the backend started here has logged so far. */
    public static List<String> log() throws IOException {
        return Files.readAllLines(logFile().toPath());
    }

    private static File logFile() {
        return new File("target", "backend-" + URI.create(System.getProperty("sfinder.api")).getPort() + ".log");
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
