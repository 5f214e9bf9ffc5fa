// Stand-in for the two quote APIs that RadarService calls (DexScreener's tokens/v1 and Jupiter's
// tokens/v2/search), which no machine here reaches. It answers HTTPS on 127.0.0.1:443 with a
// self-signed certificate for both names (server.p12; the test JVM trusts truststore.p12, and the
// hosts file beside it points both names here). Each request is answered from the JSON data file
// that the run writes, read anew each time:
//   {"dexscreener": [pair, ...], "jupiter": [token, ...]}
// tokens/v1/{chain}/{a,b,...} gives the pairs of that chainId whose baseToken.address is asked;
// tokens/v2/search?query=a,b,... gives the tokens whose id is asked.
package stubs.quotes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QuoteServer implements AutoCloseable {
    private final HttpsServer server;
    private final Path dataFile;

    private QuoteServer(HttpsServer server, Path dataFile) {
        this.server = server;
        this.dataFile = dataFile;
    }

    /** Starts answering from dataFile; keyStore is server.p12 (password "changeit"). */
    public static QuoteServer start(Path dataFile, Path keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        QuoteServer quotes = new QuoteServer(server, dataFile);
        server.createContext("/", quotes::handle);
        server.start();
        return quotes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            if (path.startsWith("/tokens/v1/")) {
                String[] parts = path.substring("/tokens/v1/".length()).split("/", 2);
                String chain = parts[0];
                // Every address in the path is matched, with no cap on how many, whereas
                // DexScreener's tokens/v1 takes at most 30 addresses per request.
                List<String> asked = Arrays.asList(parts.length > 1 ? parts[1].split(",") : new String[0]);
                body = select(data.optJSONArray("dexscreener"), pair -> {
                    JSONObject base = pair.optJSONObject("baseToken");
                    String address = base == null ? "" : base.optString("address");
                    return chain.equals(pair.optString("chainId"))
                            && asked.stream().anyMatch(address::equalsIgnoreCase);
                });
            } else if (path.equals("/tokens/v2/search") && query != null && query.startsWith("query=")) {
                List<String> asked = Arrays.asList(
                        URLDecoder.decode(query.substring("query=".length()), StandardCharsets.UTF_8).split(","));
                // Only tokens whose id equals one of the comma-separated terms are returned,
                // whereas Jupiter's search also matches a term against a token's symbol and name.
                body = select(data.optJSONArray("jupiter"), token -> asked.contains(token.optString("id")));
            } else {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String select(JSONArray entries, Predicate<JSONObject> wanted) throws Exception {
        JSONArray answer = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (wanted.test(entry)) answer.put(entry);
        }
        return answer.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
