// Stand-in for the music catalogue server (the app's getGroupAudioNew / getGroupAudio answers and
// the files they name), which cannot be had: a small HTTP server on this machine. Both answers are
// built at request time from a folder of tracks: each sub-folder is a group, each .mp3/.wav in it a
// track, and a group's icon.png its icon and cover. Runs and tests point the app at it with the
// system property material.server.
package materialserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class MaterialServer {
    private static final String API = "/Material_library/public/V1/MagicVideoPlus/";
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};

    /**
     * Serves folder on 127.0.0.1 at port (0 = any free port) and returns the base URL, e.g.
     * http://127.0.0.1:PORT, the value for the system property material.server.
     */
    public static String start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler catalogue = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                byte[] body = catalogue(folder, base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
        server.createContext(API + "getGroupAudioNew", catalogue);
        server.createContext(API + "getGroupAudio", catalogue);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
                File file = new File(folder, name);
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                OutputStream out = exchange.getResponseBody();
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "material-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String catalogue(File folder, String base) throws IOException {
        JsonArray groups = new JsonArray();
        File[] dirs = folder.listFiles(File::isDirectory);
        dirs = dirs == null ? new File[0] : dirs;
        Arrays.sort(dirs);
        int materialId = 0;
        for (int g = 0; g < dirs.length; g++) {
            String icon = base + "/files/" + url(dirs[g].getName()) + "/icon.png";
            JsonArray conf = new JsonArray();
            File[] tracks = dirs[g].listFiles((dir, n) -> n.endsWith(".mp3") || n.endsWith(".wav"));
            Arrays.sort(tracks);
            for (int t = 0; t < tracks.length; t++) {
                String name = tracks[t].getName().substring(0, tracks[t].getName().lastIndexOf('.'));
                JsonObject material = new JsonObject();
                material.addProperty("id", ++materialId);
                material.addProperty("name", name);
                material.addProperty("album", icon);
                material.addProperty("time", seconds(tracks[t]));
                material.addProperty("data_url", base + "/files/" + url(dirs[g].getName()) + "/" + url(tracks[t].getName()));
                JsonObject bean = new JsonObject();
                bean.addProperty("g_id", g + 1);
                bean.addProperty("uniqid", dirs[g].getName() + "_" + name);
                bean.addProperty("sort_num", t + 1);
                bean.addProperty("update_time", tracks[t].lastModified() / 1000);
                bean.addProperty("min_version", "");
                bean.addProperty("max_version", "");
                for (String flag : new String[]{"is_hot", "is_new", "is_rec", "is_lock", "is_paid", "is_h_banner", "is_m_banner", "is_h_cell"}) {
                    bean.addProperty(flag, 0);
                }
                bean.add("material", material);
                conf.add(bean);
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", g + 1);
            group.addProperty("name", dirs[g].getName());
            group.addProperty("icon", icon);
            group.addProperty("sort_num", g + 1);
            group.add("conf", conf);
            groups.add(group);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("msg", "");
        answer.addProperty("server_time", System.currentTimeMillis() / 1000);
        answer.add("data", groups);
        return answer.toString();
    }

    private static String url(String part) throws IOException {
        return URLEncoder.encode(part, "UTF-8").replace("+", "%20");
    }

    /**
     * Whole seconds of a track: from the WAV header, or from the first MP3 frame's bitrate
     * (constant bitrate).
     */
    static int seconds(File track) throws IOException {
        RandomAccessFile file = new RandomAccessFile(track, "r");
        try {
            byte[] head = new byte[(int) Math.min(file.length(), 64 * 1024)];
            file.readFully(head);
            if (track.getName().endsWith(".wav")) {
                long byteRate = 0;
                for (int i = 12; i + 8 <= head.length; ) {
                    String id = new String(head, i, 4, StandardCharsets.US_ASCII);
                    long size = le32(head, i + 4);
                    if (id.equals("fmt ")) {
                        byteRate = le32(head, i + 16);
                    } else if (id.equals("data") && byteRate > 0) {
                        return (int) Math.max(1, Math.round((double) size / byteRate));
                    }
                    i += 8 + size + (size & 1);
                }
                return 0;
            }
            int offset = 0;
            if (head.length > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                offset = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
            }
            for (int i = offset; i + 2 < head.length; i++) {
                if ((head[i] & 0xff) == 0xff && (head[i + 1] & 0xe0) == 0xe0 && ((head[i + 1] >> 1) & 3) == 1) {
                    boolean mpeg1 = ((head[i + 1] >> 3) & 3) == 3;
                    int kbps = (mpeg1 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[(head[i + 2] >> 4) & 0xf];
                    if (kbps > 0) {
                        return (int) Math.max(1, Math.round((file.length() - i) * 8.0 / (kbps * 1000)));
                    }
                }
            }
            return 0;
        } finally {
            file.close();
        }
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xffL) | (b[i + 1] & 0xffL) << 8 | (b[i + 2] & 0xffL) << 16 | (b[i + 3] & 0xffL) << 24;
    }
}
