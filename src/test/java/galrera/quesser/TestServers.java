package galrera.quesser;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.gameserver.GameServer;

/**
 * Starts the game-server stand-in and prosody once per JVM on free loopback ports and points the
 * app's settings at them. The system properties outlive Robolectric's class loaders.
 */
public final class TestServers {
    static GameServer gameServer;

    static synchronized void startGameServer() throws Exception {
        if (gameServer != null) gameServer.stop();
        gameServer = GameServer.start();
        System.setProperty("quesser.server", gameServer.url());
    }

    static synchronized void startProsody() throws Exception {
        if (System.getProperty("quesser.xmpp.port") != null) return;
        Path dir = Files.createTempDirectory("prosody");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String cfg;
        try (InputStream in = TestServers.class.getResourceAsStream("/prosody.cfg.lua")) {
            cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Path file = dir.resolve("prosody.cfg.lua");
        Files.write(file, cfg.replace("@DIR@", dir.toString()).replace("@PORT@", "" + port).getBytes(StandardCharsets.UTF_8));
        Process prosody = new ProcessBuilder("prosody", "--config", file.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100 || !prosody.isAlive()) throw new IllegalStateException("prosody did not start, see " + dir);
                Thread.sleep(100);
            }
        }
        System.setProperty("quesser.xmpp.host", "127.0.0.1");
        System.setProperty("quesser.xmpp.domain", "localhost");
        System.setProperty("quesser.xmpp.port", "" + port);
    }
}
