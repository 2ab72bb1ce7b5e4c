// Stand-in for the Google Places nearby search: an HTTPS server answering with the added places within the radius.
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlacesServer {
    static class Place { String name, vicinity, reference; Map<String, Map<String, Double>> geometry; }

    private final HttpsServer server;
    private final List<Place> places = new ArrayList<>();

    /** keyStore: a PKCS12 or JKS file with the key and certificate for maps.googleapis.com. */
    public PlacesServer(int port, String keyStore, String password) throws Exception {
        server = httpsServer(port, keyStore, password);
        server.createContext("/maps/api/place/nearbysearch/json", this::handle);
    }

    /** An HTTPS server on 127.0.0.1:port (0 = any) with the key store's key and certificate. */
    static HttpsServer httpsServer(int port, String keyStore, String password) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(keyStore), password.toCharArray()), password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    public void start() { server.start(); }
    public int getPort() { return server.getAddress().getPort(); }

    public synchronized void addPlace(String name, String vicinity, double lat, double lng) {
        Place p = new Place();
        p.name = name;
        p.vicinity = vicinity;
        p.reference = "ref" + places.size();
        // Only name, vicinity, reference and geometry are sent; the real results also carry fields
        // such as place_id.
        p.geometry = Map.of("location", Map.of("lat", lat, "lng", lng));
        places.add(p);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&"))
            if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
        List<Place> results = new ArrayList<>();
        String status;
        // Any non-empty key is accepted; the real service rejects keys that are not valid for
        // Places.
        if (q.getOrDefault("key", "").isEmpty()) status = "REQUEST_DENIED";
        else try {
            String[] at = q.get("location").split(",");
            double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]), radius = Double.parseDouble(q.get("radius"));
            // Every place within the radius comes back in the order added, all at once; the real
            // search ranks by prominence and returns at most 20 per page with a next_page_token.
            for (Place p : places) {
                Map<String, Double> l = p.geometry.get("location");
                if (metres(lat, lng, l.get("lat"), l.get("lng")) <= radius) results.add(p);
            }
            status = results.isEmpty() ? "ZERO_RESULTS" : "OK";
        } catch (RuntimeException e) { // location or radius missing or malformed
            status = "INVALID_REQUEST";
        }
        byte[] body = new Gson().toJson(Map.of("status", status, "results", results)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/json") ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) { // haversine
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
