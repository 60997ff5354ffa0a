package vixr.bermuda;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.common.GoogleApiAvailability;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.call.DismissSender;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own server for runs and tests, on 127.0.0.1: it serves the files put into it, 404 for
 * the rest, and keeps what is posted to it; the app's base URL and the push sender point at it.
 */
public class AppServer implements AutoCloseable {
    public final HttpServer server;
    /**
     * Keys are request paths without the query, such as "/photo.png".
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    // paths that answer this many more times, then fail
    public final Map<String, Integer> failAfter = new ConcurrentHashMap<>();
    // "path body" of each POST received
    public final List<String> posts = new CopyOnWriteArrayList<>();
    public final String url;

    public AppServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for url; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                // The body is read before answering, so the test sees each POST even when its path
                // answers 404.
                posts.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()));
            }
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // For example, with failAfter "/x" at 2, the first two requests get the file and the
            // third gets 404. The count keeps going down below zero.
            Integer answers = failAfter.get(exchange.getRequestURI().getPath());
            if (answers != null) {
                failAfter.put(exchange.getRequestURI().getPath(), answers - 1);
                body = answers > 0 ? body : null;
            }
            // A length of -1 tells the server there is no body, which matches the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/", "<html><body>IBIZA</body></html>".getBytes());
        files.put("/login/ibiza/background.jpg", image(Color.rgb(0x3f, 0x51, 0xb5)));
        // These are static fields, so each new server replaces the previous test's addresses.
        MainActivity.baseUrl = url;
        MainActivity.basePath = url;
        DismissSender.sendUrl = url + "/fcm/send";
        app.billing.GlHelper.textureUrl = url + "/";
    }

    /**
     * Makes a 90x160 PNG of one colour; PNG is lossless, so the quality of 100 has no effect.
     */
    public static byte[] image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // the device has Play services
    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = GoogleApiAvailability.GMS_PACKAGE;
        // Robolectric's package manager then reports the Play services package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
