package uz.eskishahar.app.valyutalarkursi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the rates stand-in from stubs/ for the tests, as the README starts it, and points Api's
 * base-URL setting at it before Api is first read.
 */
final class RatesStandIn {
    private static final int PORT = freePort();
    private static Process server;
    private static HttpServer errors;

    static {
        System.setProperty("api.base.url", "http://127.0.0.1:" + PORT + "/");
    }

    static void start() throws Exception {
        if (errors != null) {
            errors.stop(0);
            errors = null;
        }
        if (server != null) {
            return;
        }
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/rates/RatesServer.java", String.valueOf(PORT)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        server = process;
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        fail("the rates stand-in did not start");
    }

    static void stop() throws Exception {
        server.destroy();
        server.waitFor();
        server = null;
    }

    /** Stops the stand-in and answers every request on its port with 500 until start. */
    static void answerErrors() throws Exception {
        stop();
        errors = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        errors.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        errors.start();
    }

    /** Runs the main looper, where Retrofit hands its callbacks, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
