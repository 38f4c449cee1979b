/*
 * Stand-in for the Wi-Fi action camera that the app drives over HTTP (tests and the start/ harness
 * run against it on 127.0.0.1). JDK only. It serves a folder holding DCIM/PHOTO and DCIM/MOVIE,
 * keeps the mode, the settings and the recording state, and answers each command from that state:
 * GET /?custom=1&cmd=N[&par=V][&str=S] gives an XML reply, GET /DCIM/... gives the file and
 * GET /DCIM/...?custom=1&cmd=4001 its JPEG thumbnail.
 */
package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.imageio.ImageIO;

public class StandInCamera {
    /** Every setting the app reads or sets; 2016 is the recording state. */
    static final int[] SETTINGS = {1002, 2002, 2003, 2007, 2008, 2016, 3007, 9001, 9002, 9003, 9004, 9201, 9403, 9406};
    /** Self-timer seconds per value of setting 9004. */
    static final int[] SELF_TIMER = {0, 3, 5, 10, 15, 30};
    /** Photos an empty card holds per photo size (setting 1002: 16M, 12M, 8M, 5M, 3M). */
    static final int[] CAPACITY = {1600, 2200, 3300, 5300, 8800};

    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    public final Map<Integer, Integer> settings = new ConcurrentSkipListMap<>();
    /** 2 photo, 3 video, 4 playback. */
    public volatile int mode = 2;
    public volatile int battery = 3;
    public volatile String version = "GIT2_V1.6";
    /** Whether the camera's live view stream runs (command 2015). */
    public volatile boolean liveview = true;

    private final File folder;
    private HttpServer server;
    private long recordStart;
    private long selfTimerEnd;
    private boolean timeLapse;

    public StandInCamera(File folder) {
        this.folder = folder;
        for (int setting : SETTINGS) {
            settings.put(setting, 0);
        }
        new File(folder, "DCIM/PHOTO").mkdirs();
        new File(folder, "DCIM/MOVIE").mkdirs();
    }

    /** Starts serving on 127.0.0.1 and returns the free port it got. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        commands.add(path.equals("/") ? URLDecoder.decode(String.valueOf(query), "UTF-8")
                : path + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        tick();
        if (!path.equals("/")) {
            File file = new File(folder, path);
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if ("4001".equals(params.get("cmd"))) {
                send(exchange, 200, "image/jpeg", thumbnail(file));
            } else {
                send(exchange, 200, file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg",
                        Files.readAllBytes(file.toPath()));
            }
            return;
        }
        int cmd = Integer.parseInt(params.getOrDefault("cmd", "0"));
        Integer par = params.containsKey("par") ? Integer.valueOf(params.get("par")) : null;
        String body = "";
        int status = 0;
        switch (cmd) {
            case 3012: body = "<String>" + version + "</String>"; break;
            case 3016: body = value(mode); break;
            case 3019: body = value(battery); break;
            case 3001: mode = par + 2; break;
            case 2015: liveview = par == 1; break;
            case 1003: body = value(Math.max(0, CAPACITY[settings.get(1002)] - files("PHOTO").size())); break;
            case 9007: body = value(selfTimerEnd == 0 ? 0 : (int) ((selfTimerEnd - now() + 999) / 1000)); break;
            case 9008: body = value(timeLapse ? 1 : 0); break;
            case 1001: shoot(); break;
            case 2001: record(par); break;
            case 4003:
                File file = new File(folder, params.get("str").replace("A:", "").replace('\\', '/'));
                status = file.isFile() && file.delete() ? 0 : -1;
                break;
            case 3015:
                List<File> files = files("PHOTO");
                files.addAll(files("MOVIE"));
                files.sort(Comparator.comparing(File::getName));
                for (File f : files) {
                    body += "<File><NAME>" + f.getName() + "</NAME><FPATH>A:\\DCIM\\"
                            + f.getParentFile().getName() + "\\" + f.getName() + "</FPATH><SIZE>"
                            + f.length() + "</SIZE></File>\n";
                }
                break;
            case 3014:
                String pairs = "";
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    pairs += "<Cmd>" + e.getKey() + "</Cmd>\n<Status>" + e.getValue() + "</Status>\n";
                }
                sendXml(exchange, "<Function>\n" + pairs + "</Function>\n");
                return;
            default:
                if (!settings.containsKey(cmd)) {
                    status = -256;
                } else if (par != null) {
                    settings.put(cmd, par);
                    // One photo detail mode at a time: self-timer (9004) or time-lapse (9003).
                    if ((cmd == 9003 || cmd == 9004) && par != 0) {
                        settings.put(cmd == 9003 ? 9004 : 9003, 0);
                    }
                } else {
                    body = value(settings.get(cmd));
                }
        }
        sendXml(exchange, "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + body + "</Function>\n");
    }

    /** 1001: a plain shot, or starts/cancels a self-timer, or starts/stops a time-lapse. */
    private void shoot() throws IOException {
        if (mode != 2) {
            return;
        }
        if (settings.get(9004) != 0) {
            selfTimerEnd = selfTimerEnd != 0 ? 0 : now() + SELF_TIMER[settings.get(9004)] * 1000L;
        } else if (settings.get(9003) != 0) {
            timeLapse = !timeLapse;
            if (timeLapse) {
                photo();
            }
        } else {
            photo();
        }
    }

    /** 2001: 1 starts recording, 0 stops it and saves the movie, sized by its length. */
    private void record(int start) throws IOException {
        if (start == 1 && settings.get(2016) == 0) {
            recordStart = now();
            settings.put(2016, 1);
        } else if (start == 0 && settings.get(2016) == 1) {
            settings.put(2016, 0);
            byte[] movie = new byte[(int) Math.min(1 << 20, 4096 + (now() - recordStart))];
            Files.write(newFile("MOVIE", "mp4").toPath(), movie);
        }
    }

    /** Takes the photo of an expired self-timer. */
    private void tick() throws IOException {
        if (selfTimerEnd != 0 && now() >= selfTimerEnd) {
            selfTimerEnd = 0;
            photo();
        }
    }

    private void photo() throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((int) now()));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ImageIO.write(image, "jpg", newFile("PHOTO", "jpg"));
    }

    /** A 160x120 JPEG: the photo scaled down, or for a movie a frame coloured after its name. */
    private static byte[] thumbnail(File file) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        BufferedImage photo = file.getName().endsWith(".jpg") ? ImageIO.read(file) : null;
        if (photo != null) {
            g.drawImage(photo, 0, 0, 160, 120, null);
        } else {
            g.setColor(new Color(file.getName().hashCode()));
            g.fillRect(0, 0, 160, 120);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private File newFile(String dir, String extension) {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS").format(new Date());
        return new File(folder, "DCIM/" + dir + "/" + name + "." + extension);
    }

    private List<File> files(String dir) {
        File[] files = new File(folder, "DCIM/" + dir).listFiles(File::isFile);
        List<File> list = new ArrayList<>();
        Collections.addAll(list, files == null ? new File[0] : files);
        return list;
    }

    private static String value(int v) {
        return "<Value>" + v + "</Value>\n";
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static void sendXml(HttpExchange exchange, String xml) throws IOException {
        send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + xml)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
