// Stand-in for the app's own backend: update.example (update check, feature flags, config
// version, APKs), api.example (the interface configuration and the recommended apps),
// trainapi.example (a train's timetable, ticket agents near a position) and feedback.example.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StubServer.Request;
import stubs.StubServer.Response;

public class AppBackend {

    // name, address, opening hours, window number, latitude, longitude
    private static final String[][] AGENTS = {
            {"王府井代售点", "北京市东城区王府井大街88号", "08:00-20:00", "2", "39.9147", "116.4106"},
            {"东单代售点", "北京市东城区东单北大街12号", "08:30-19:30", "1", "39.9121", "116.4182"},
            {"西单代售点", "北京市西城区西单北大街120号", "09:00-21:00", "3", "39.9113", "116.3737"},
            {"人民广场代售点", "上海市黄浦区南京西路2号", "08:00-20:00", "2", "31.2337", "121.4753"},
            {"徐家汇代售点", "上海市徐汇区肇嘉浜路1111号", "09:00-18:00", "1", "31.1955", "121.4370"}};
    // name, icon colour, downloads, size, description
    private static final String[][] APPS = {
            {"出行地图", "3366CC", "12800", "3.2M", "查路线、看公交地铁，出行更方便"},
            {"酒店预订", "CC6633", "8600", "2.5M", "全国酒店在线预订"}};
    private static final double NEAR_KM = 10;

    private final Railway railway;
    /** The newest app version, served as its APK; the app itself is versionCode 1. */
    public int latestVersionCode = 1;
    public boolean isRefresh = true;
    public boolean isResign = true;
    public boolean isShare = true;
    /** The interfaces are reloaded by an app whose stored reloadVersion is lower. */
    public int configVersion = 0;
    /** Sent only when a test sets it. */
    public String jumpUrl;
    /** How often the interface configuration was fetched. */
    public int configDownloads;
    /** The interface configuration served instead of the app's own when a test sets it. */
    public String configXml;
    /** Every feedback received: content and mobile number. */
    public final List<String[]> feedback = new ArrayList<>();

    AppBackend(Railway railway) {
        this.railway = railway;
    }

    synchronized Response handle(Request r) {
        switch (r.path) {
            case "/api/update.php":
                return update(r);
            case "/api/config.xml":
                configDownloads++;
                if (configXml != null) {
                    return Response.bytes("text/xml;charset=UTF-8", configXml.getBytes(StandardCharsets.UTF_8));
                }
                try {
                    return Response.bytes("text/xml;charset=UTF-8", Files.readAllBytes(Paths.get("src/main/assets/config.xml")));
                } catch (IOException e) {
                    return null;
                }
            case "/api/app.php":
                return apps();
            case "/api/train.php":
                return Response.json(railway.timetable(r.param("train_no")));
            case "/api/agent_ticket.php":
                return agents(r);
            case "/feedback.php":
                return feedback(r);
        }
        if (r.path.startsWith("/files/icons/")) {
            for (String[] app : APPS) {
                if (r.path.equals("/files/icons/" + fileName(app[0]) + ".png")) {
                    return Response.bytes("image/png", Png.solid(Integer.parseInt(app[1], 16), 48, 48));
                }
            }
        }
        if (r.path.startsWith("/files/") && r.path.endsWith(".apk")) {
            return Response.bytes("application/vnd.android.package-archive", apk(r.path));
        }
        return null;
    }

    private Response update(Request r) {
        boolean newer = Integer.parseInt(r.param("versionCode")) < latestVersionCode;
        StringBuilder json = new StringBuilder("{\"isUpdate\":").append(newer)
                .append(",\"msg\":\"").append(newer ? "发现新版本" + latestVersionCode + "，需要更新吗？" : "")
                .append("\",\"url\":\"https://update.example/files/velrimex-").append(latestVersionCode).append(".apk\"")
                .append(",\"isRefresh\":").append(isRefresh).append(",\"isResign\":").append(isResign)
                .append(",\"isShare\":").append(isShare)
                .append(",\"reloadConfig\":true,\"reloadVersion\":").append(configVersion)
                .append(",\"configUrl\":\"http://api.example/api/config.xml\"");
        if (jumpUrl != null) {
            json.append(",\"jumpUrl\":\"").append(jumpUrl).append("\"");
        }
        return Response.json(json.append("}").toString());
    }

    private static String fileName(String appName) {
        return Integer.toHexString(appName.hashCode());
    }

    private Response apps() {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String[] app : APPS) {
            String file = fileName(app[0]);
            json.append(json.length() > 9 ? "," : "").append("{\"name\":\"").append(app[0])
                    .append("\",\"icon\":\"http://api.example/files/icons/").append(file).append(".png")
                    .append("\",\"downloadCount\":\"").append(app[2]).append("\",\"size\":\"").append(app[3])
                    .append("\",\"downloadUrl\":\"http://api.example/files/apps/").append(file).append(".apk")
                    .append("\",\"description\":\"").append(app[4]).append("\"}");
        }
        return Response.json(json.append("]}").toString());
    }

    /** A package: a zip archive named after its path, big enough to show download progress. */
    private static byte[] apk(String path) {
        // The entries hold only the path text and 64 KiB of zeros, so the file is not an
        // installable package, as an APK from a real update server is.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(path.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64 * 1024]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private Response agents(Request r) {
        double lat = Double.parseDouble(r.param("lat"));
        double lng = Double.parseDouble(r.param("lng"));
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < AGENTS.length; i++) {
            String[] a = AGENTS[i];
            if (km(lat, lng, Double.parseDouble(a[4]), Double.parseDouble(a[5])) > NEAR_KM) {
                continue;
            }
            json.append(json.length() > 9 ? "," : "").append("{\"id\":").append(i + 1).append(",\"name\":\"").append(a[0])
                    .append("\",\"address\":\"").append(a[1]).append("\",\"time\":\"").append(a[2])
                    .append("\",\"window_number\":\"").append(a[3]).append("\",\"latitude\":").append(a[4])
                    .append(",\"lontitude\":").append(a[5]).append("}");
        }
        return Response.json(json.append("]}").toString());
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private Response feedback(Request r) {
        String content = r.param("content");
        if (content.trim().isEmpty()) {
            return Response.json("{\"isSuccess\":false,\"msg\":\"建议内容不能为空！\"}");
        }
        feedback.add(new String[]{content, r.param("mobile")});
        return Response.json("{\"isSuccess\":true,\"msg\":\"感谢您的反馈！\"}");
    }
}
