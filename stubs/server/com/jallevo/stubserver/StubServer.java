// STAND-IN for the three servers the app names (draw-data, lotto-stats, lottery-stats.example): one loopback HTTP server.
package com.jallevo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** Answers sync.php, draws.php, register.php and getusrnumsstat.php from draws.csv and shared_picks.csv of its data folder. */
public class StubServer {

    /** The tokens it was given, by the registration id it answered. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    /** Usage: java StubServer.java PORT DATA_DIR */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves on 127.0.0.1 at the port (0: a free one). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dataDir));
        server.start();
        return server;
    }

    static List<String[]> rows(File dataDir, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath()))
            if (!line.isBlank())
                rows.add(line.trim().split(","));
        return rows;
    }

    static void answer(HttpExchange exchange, File dataDir) throws IOException {
        String form = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&"))
            params.put(pair.split("=", 2)[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        List<String[]> draws = rows(dataDir, "draws.csv");
        draws.sort(Comparator.comparingInt(d -> Integer.parseInt(d[0])));
        String latest = draws.get(draws.size() - 1)[0], json = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/sync.php":
                json = "{\"latestDrawID\":" + latest + "}";
                break;
            case "/draws.php":
                StringJoiner list = new StringJoiner(",", "{\"draws\":[", "]}");
                for (String[] d : draws)
                    if (Integer.parseInt(d[0]) > Integer.parseInt(params.get("after")))
                        list.add(String.format("{\"drawID\":\"%s\",\"drawDate\":\"%s\",\"drawNumbers\":[%s,%s,%s,%s,%s],\"thunderball\":\"%s\"}", (Object[]) d));
                json = list.toString();
                break;
            case "/register.php":
                String id = "reg" + (TOKENS.size() + 1);
                TOKENS.put(id, params.get("token"));
                json = "{\"regID\":\"" + id + "\"}";
                break;
            case "/getusrnumsstat.php":
                if (!TOKENS.containsKey(params.getOrDefault("regID", "")))
                    break;
                Map<String, Integer> numbers = new TreeMap<>(), thunderballs = new TreeMap<>();
                for (String[] pick : rows(dataDir, "shared_picks.csv"))
                    for (int i = 0; i < pick.length; i++)
                        (i < 5 ? numbers : thunderballs).merge("\"" + pick[i] + "\"", 1, Integer::sum);
                json = "{\"JsonRespDrawID\":[{\"drawID\":\"" + latest + "\"}],\"numbers\":" + numbers.toString().replace('=', ':')
                        + ",\"thunderballs\":" + thunderballs.toString().replace('=', ':') + "}";
        }
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json == null ? 403 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
