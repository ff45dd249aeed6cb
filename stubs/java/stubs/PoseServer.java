/*
 * Stand-in for the pose server (server.example, api.example): a small working server on this
 * machine that serves from the data file stubs/poses.tsv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the pose server (server.example / api.example): serves poses in pages of 40,
 * suggestions for posted titles, keywords, collections and plain placeholder images, all read
 * from the data file stubs/poses.tsv. Run: java stubs/java/stubs/PoseServer.java [port] [data file]
 */
public final class PoseServer {
    static final int PAGE = 40;
    final List<String[]> poses = new ArrayList<>();
    final List<String[]> collections = new ArrayList<>();
    final Map<String, Integer> keywords = new LinkedHashMap<>();
    HttpServer server;
    public String base;

    public PoseServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\t");
            if (f[0].equals("pose")) {
                poses.add(f);
                for (String k : f[5].split(",")) keywords.putIfAbsent(k, keywords.size() + 1);
            } else {
                collections.add(f);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        PoseServer s = new PoseServer(args.length > 1 ? args[1] : "stubs/poses.tsv");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("pose server on " + s.base);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/img/")) {
                send(ex, "image/png", image(path));
            } else if (path.startsWith("/api/poses/default/")) {
                send(ex, "application/json", page(poses, path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/poses/suggestion/") && ex.getRequestMethod().equals("POST")) {
                List<String> titles = new ArrayList<>();
                Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
                while (m.find()) titles.add(unescape(m.group(1)));
                List<String[]> found = new ArrayList<>();
                for (String[] p : poses) {
                    for (String k : p[5].split(",")) {
                        if (titles.contains(k)) {
                            found.add(p);
                            break;
                        }
                    }
                }
                send(ex, "application/json", page(found, path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/keywords/all")) {
                StringBuilder sb = new StringBuilder("[");
                for (Map.Entry<String, Integer> k : keywords.entrySet()) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(keyword(k.getKey()));
                }
                send(ex, "application/json", sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/collection")) {
                StringBuilder sb = new StringBuilder("[");
                for (String[] c : collections) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"id\":").append(c[1]).append(",\"title\":").append(text(c[2]))
                            .append(",\"keyword\":").append(text(c[3])).append(",\"poses\":[");
                    String[] ids = c[4].split(",");
                    for (int i = 0; i < ids.length; i++) {
                        sb.append(i > 0 ? "," : "").append(pose(poses.get(Integer.parseInt(ids[i]) - 1)));
                    }
                    sb.append("]}");
                }
                send(ex, "application/json", sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    String page(List<String[]> list, String path) {
        int page = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        StringBuilder sb = new StringBuilder("[");
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            if (sb.length() > 1) sb.append(',');
            sb.append(pose(list.get(i)));
        }
        return sb.append(']').toString();
    }

    String pose(String[] p) {
        StringBuilder kws = new StringBuilder();
        for (String k : p[5].split(",")) kws.append(kws.length() > 0 ? "," : "").append(keyword(k));
        return "{\"id\":" + p[1] + ",\"orientation\":\"" + p[2] + "\",\"credit\":" + text(p[3])
                + ",\"image\":\"" + base + "/img/pose/" + p[1] + ".png\",\"thumbnail\":\"" + base + "/img/thumb/" + p[1]
                + ".png\",\"overlay\":" + (p[4].equals("yes") ? "\"" + base + "/img/overlay/" + p[1] + ".png\"" : "null")
                + ",\"keywords\":[" + kws + "]}";
    }

    String keyword(String k) {
        return "{\"key\":" + text(k) + ",\"id\":" + keywords.get(k) + "}";
    }

    /** Undoes the escapes Gson writes in a JSON string: u-escapes (for =, ', <, >, &) and escaped quotes or backslashes. */
    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
            } else if (s.charAt(++i) == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    static String text(String s) {
        return s.equals("-") ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A plain placeholder: a solid colour per pose, a smaller one for thumbnails, a shape on clear for overlays. */
    byte[] image(String path) throws IOException {
        String[] parts = path.split("/");
        int id = Integer.parseInt(parts[3].replace(".png", ""));
        boolean land = poses.get(id - 1)[2].equals("LAND_SCAPE");
        int w = parts[2].equals("thumb") ? 60 : 240, h = w * 4 / 3;
        BufferedImage img = new BufferedImage(land ? h : w, land ? w : h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((id * 0.13f) % 1f, 0.6f, 0.9f);
        if (parts[2].equals("overlay")) {
            g.setColor(Color.WHITE);
            g.fillOval(img.getWidth() / 4, img.getHeight() / 8, img.getWidth() / 2, img.getHeight() * 3 / 4);
        } else {
            g.setColor(c);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
