package com.belbetec.valentine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests play the part of: a web server on 127.0.0.1 (a port chosen at run time), the
 * system binding FileDownloader's service, and time passing on the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Serves the bytes put into {@link #files} under their path. */
    public static final class Server implements AutoCloseable {
        /**
         * A concurrent map, because tests put files on their own thread while the server's handler
         * reads them on another.
         */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system pick any free port; url() reads back the port actually
            // chosen.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    // A length of -1 means the response has no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                // Closing the exchange ends the 404 response as well as the 200 one.
                exchange.close();
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // stop(0) does not wait for exchanges that are still open.
            server.stop(0);
        }
    }

    /**
     * Binds FileDownloader's download service as the system would. A connection left from an
     * earlier test in the same sandbox is kept: a second service would take over the message flow
     * that the connected one reports through, and no callback would arrive.
     */
    public static void bindDownloadService() {
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // The service instance is created by Robolectric. Its binder is then handed out to any
        // bindService call that uses this intent.
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    /** Advances the main looper until the condition holds or about 20 s have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 400 rounds of 50 ms is about 20 s. The real sleep gives background threads, such as the
        // server and downloads, time to make progress between rounds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more, so a condition that becomes true during the last
        // round still counts.
        return condition.getAsBoolean();
    }
}
