// Stand-in for the app's settings server, which can't be had here: answers every request on a port of this machine
// with one settings file as JSON. The app reaches it through the JVM's HTTP proxy setting (see the README).
// java stubs/java/settings/SettingsServer.java SETTINGS_FILE PORT
package settings;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SettingsServer {
    public static void main(String[] args) throws IOException {
        serve(Files.readAllBytes(Paths.get(args[0])), Integer.parseInt(args[1]));
    }

    public static HttpServer serve(byte[] settings, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, settings.length);
            exchange.getResponseBody().write(settings);
            exchange.close();
        });
        server.start();
        return server;
    }
}
