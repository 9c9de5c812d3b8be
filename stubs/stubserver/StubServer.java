// Stand-in for the app's download and image server (www.downloads.example, downloads.example),
// written for this project: serves the sticker-pack zips and the Ideas image service over HTTPS
// on 127.0.0.1:443. The host names reach it through the JVM hosts file (-Djdk.net.hosts.file)
// and its key store doubles as the trust store (-Djavax.net.ssl.trustStore).
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private final File dataDir;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    static class Category {
        int statuscode;
        String total_count;
        List<ImageData> imageData;
    }

    static class ImageData {
        String id;
        String file;
    }

    private StubServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/data/uploads/ais_resources/", this::zip);
        server.createContext("/api/ideas", this::ideas);
        server.createContext("/ideas/", this::image);
        server.setExecutor(executor);
    }

    public static StubServer start(File dataDir) throws Exception {
        StubServer stub = new StubServer(dataDir);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // /data/uploads/ais_resources/<name>.zip: the files of dataDir/<name>/, zipped now.
    private void zip(HttpExchange exchange) throws IOException {
        String name = lastSegment(exchange).replaceFirst("\\.zip$", "");
        File folder = new File(dataDir, name);
        if (!folder.isDirectory()) {
            send(exchange, 404, "application/octet-stream", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File file : sortedFiles(folder)) {
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    // /api/ideas?offset=..&count=.. (or the same as a POST form): one page of dataDir/ideas.
    private void ideas(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        File folder = new File(dataDir, "ideas");
        Category category = new Category();
        if (!folder.isDirectory()) {
            category.statuscode = 3;
        } else {
            List<File> files = sortedFiles(folder);
            int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
            int count = Integer.parseInt(params.getOrDefault("count", String.valueOf(files.size())));
            category.total_count = String.valueOf(files.size());
            if (offset < 0 || offset >= files.size()) {
                category.statuscode = 0;
            } else {
                category.statuscode = 1;
                category.imageData = new ArrayList<>();
                for (File file : files.subList(offset, Math.min(offset + count, files.size()))) {
                    ImageData image = new ImageData();
                    image.file = file.getName();
                    image.id = image.file.replaceFirst("\\.[^.]*$", "");
                    category.imageData.add(image);
                }
            }
        }
        byte[] json = new Gson().toJson(category).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json; charset=utf-8", json);
    }

    // /ideas/<file>: the bytes of dataDir/ideas/<file>.
    private void image(HttpExchange exchange) throws IOException {
        File file = new File(new File(dataDir, "ideas"), lastSegment(exchange));
        if (!file.isFile()) {
            send(exchange, 404, "application/octet-stream", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static List<File> sortedFiles(File folder) {
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static void readParams(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    // A fixed Content-Length: the download tasks divide by getContentLength() for progress.
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
