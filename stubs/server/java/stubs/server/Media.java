// Stand-in for the app's media, advert, upgrade and statistics backends (stubs/server): placeholder images
// (one solid shape each, PNG made here) and tones (WAV), web pages, the advert config/deliver/monitors,
// the upgrade check and its package (with Range), and statistics that are accepted.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

final class Media {
    /** Handlers that read no per-run state and run without the server's lock. */
    interface Unlocked extends StubServer.Handler {
    }

    private static final Pattern ANIM = Pattern.compile("/(\\d+)x(\\d+)/([0-9a-fA-F]{6})-([0-9a-fA-F]{6})/anim\\.png");
    private static final Pattern IMG = Pattern.compile("/(\\d+)x(\\d+)/([0-9a-fA-F]{6})/(rect|oval)\\.png");
    private static final Pattern WAV = Pattern.compile("/(\\d+)/(\\d+)\\.wav");
    private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private static final String OTA_DOWNLOAD = "http://ota.example/ottauth-service/download/";

    private Media() {
    }

    static void register() {
        StubServer.route((Unlocked) Media::image, "img.example/*", "img.cdn.example/*");
        StubServer.route((Unlocked) Media::audio, "audio.example/*");
        StubServer.route((Unlocked) r -> download(r, r.path.substring(r.path.lastIndexOf('/') + 1)), "ota.example/ottauth-service/download/*", "apps.example/download/*");
        StubServer.route((Unlocked) Media::upgrade, "/ottauth-service/app/outgoing/update/index");
        StubServer.route(Media::page, "content.example/web/*");
        StubServer.route(Media::advertConfig, "conf.advert.example/interface/config");
        StubServer.route(Media::deliver, "content.advert.example/deliver");
        StubServer.route(r -> Reply.text("<?xml version=\"1.0\" encoding=\"utf-8\"?><config/>", "text/xml"), "content.advert.example/home/app/sdkconfig.xml");
        StubServer.route(r -> Reply.ok(null), "content.advert.example/monitor/*", "stat.example/*");
    }

    /** http://img.example/WxH/RRGGBB/rect|oval.png, or WxH/RRGGBB-RRGGBB/anim.png (an APNG of two frames);
     * any other image path gives a grey 64x64 square. */
    private static Reply image(Req r) {
        byte[] png = cache.computeIfAbsent(r.path, p -> {
            Matcher m = IMG.matcher(p);
            Matcher a = ANIM.matcher(p);
            return a.matches() ? apng(Math.min(1920, Integer.parseInt(a.group(1))), Math.min(1080, Integer.parseInt(a.group(2))),
                            Integer.parseInt(a.group(3), 16), Integer.parseInt(a.group(4), 16))
                    : m.matches()
                    ? png(Math.min(1920, Integer.parseInt(m.group(1))), Math.min(1080, Integer.parseInt(m.group(2))),
                            Integer.parseInt(m.group(3), 16), "oval".equals(m.group(4)))
                    : png(64, 64, 0x9e9e9e, false);
        });
        return Reply.bytes(png, "image/png");
    }

    /** A PNG (RGBA) of one solid shape: a filled rectangle, or an oval on a clear ground. */
    static byte[] png(int w, int h, int rgb, boolean oval) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 4 * w];
                double rx = w / 2.0;
                double ry = h / 2.0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        double dx = (x + 0.5 - rx) / rx;
                        double dy = (y + 0.5 - ry) / ry;
                        boolean in = !oval || dx * dx + dy * dy <= 1;
                        row[1 + 4 * x] = (byte) (rgb >> 16);
                        row[2 + 4 * x] = (byte) (rgb >> 8);
                        row[3 + 4 * x] = (byte) rgb;
                        row[4 + 4 * x] = (byte) (in ? 255 : 0);
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6).put(new byte[3]).array());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An animated PNG: two frames of one solid rectangle each, half a second apiece, looping. */
    static byte[] apng(int w, int h, int rgb1, int rgb2) {
        try {
            byte[][] frames = {png(w, h, rgb1, false), png(w, h, rgb2, false)};
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(frames[0], 0, 33); // signature and IHDR
            chunk(d, "acTL", ByteBuffer.allocate(8).putInt(2).putInt(0).array());
            for (int i = 0; i < 2; i++) {
                int n = ByteBuffer.wrap(frames[i], 33, 4).getInt();
                byte[] data = java.util.Arrays.copyOfRange(frames[i], 41, 41 + n);
                chunk(d, "fcTL", ByteBuffer.allocate(26).putInt(2 * i).putInt(w).putInt(h).putInt(0).putInt(0)
                        .putShort((short) 1).putShort((short) 2).put((byte) 0).put((byte) 0).array());
                chunk(d, i == 0 ? "IDAT" : "fdAT", i == 0 ? data : ByteBuffer.allocate(4 + n).putInt(2 * i + 1).put(data).array());
            }
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** http://audio.example/HZ/MILLIS.wav: a sine tone, 8 kHz 16-bit mono. */
    private static Reply audio(Req r) {
        byte[] wav = cache.computeIfAbsent(r.path, p -> {
            Matcher m = WAV.matcher(p);
            return m.matches() ? wav(Integer.parseInt(m.group(1)), Math.min(5000, Integer.parseInt(m.group(2)))) : wav(440, 300);
        });
        return Reply.bytes(wav, "audio/x-wav");
    }

    static byte[] wav(int hz, int millis) {
        int n = 8000 * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        return b.array();
    }

    /** A stand-in package file (not an installable APK): a header line and bytes made from its name. */
    static byte[] packageBytes(String name, int size) {
        return cache.computeIfAbsent("pkg:" + name + ":" + size, k -> {
            byte[] b = new byte[size];
            new Random(name.hashCode()).nextBytes(b);
            byte[] head = ("STAND-IN PACKAGE " + name + "\n").getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, b, 0, Math.min(head.length, size));
            return b;
        });
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] upgradeBytes() {
        JSONObject u = StubServer.data.getJSONObject("upgrade");
        return packageBytes(u.getString("pkgName") + "-" + u.getString("verCode") + ".apk", u.getIntValue("size"));
    }

    /** A package file, whole or from "Range: bytes=N-[M]" (206). */
    private static Reply download(Req r, String file) {
        JSONObject u = StubServer.data.getJSONObject("upgrade");
        byte[] all = file.equals(u.getString("pkgName") + "-" + u.getString("verCode") + ".apk") ? upgradeBytes()
                : packageBytes(file.replaceFirst("\\.apk$", ""), 32768);
        String range = r.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        boolean fromStart = m == null || !m.matches() || Long.parseLong(m.group(1)) == 0;
        if (fromStart && u.containsKey("cutAt") && file.equals(u.getString("pkgName") + "-" + u.getString("verCode") + ".apk")) {
            Reply cut = Reply.bytes(java.util.Arrays.copyOf(all, u.getIntValue("cutAt")), "application/vnd.android.package-archive");
            cut.length = all.length;
            return cut;
        }
        if (m == null || !m.matches()) {
            Reply whole = Reply.bytes(all, "application/vnd.android.package-archive");
            whole.headers.put("Accept-Ranges", "bytes");
            return whole;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? all.length - 1 : Math.min(all.length - 1, Long.parseLong(m.group(2)));
        if (from >= all.length || from > to) {
            Reply none = Reply.bytes(new byte[0], "application/octet-stream");
            none.status = 416;
            none.headers.put("Content-Range", "bytes */" + all.length);
            return none;
        }
        byte[] part = java.util.Arrays.copyOfRange(all, (int) from, (int) to + 1);
        Reply p = Reply.bytes(part, "application/vnd.android.package-archive");
        p.status = 206;
        p.headers.put("Accept-Ranges", "bytes");
        p.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        return p;
    }

    /**
     * The upgrade check: result is the data's version, or null when the asking version code (any of the
     * body's versionCode/verCode/appVersionCode) is not older. data.upgrade.md5 overrides the true MD5;
     * data.upgrade.cutAt breaks a download from byte 0 after that many bytes (an interrupted download);
     * data.upgrade.delay (ms) holds the answer back (a slow network).
     */
    private static Reply upgrade(Req r) throws InterruptedException {
        JSONObject u = StubServer.data.getJSONObject("upgrade");
        Thread.sleep(u.getLongValue("delay"));
        int asking = 0;
        for (String k : new String[] {"versionCode", "verCode", "appVersionCode", "version_code"}) {
            if (r.p(k) != null && r.p(k).matches("\\d+")) {
                asking = Integer.parseInt(r.p(k));
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("retCode", 200);
        if (asking >= u.getIntValue("verCode")) {
            o.put("retMsg", "no upgrade");
            o.put("result", null);
            return Reply.json(o);
        }
        byte[] pkg = upgradeBytes();
        JSONObject res = new JSONObject(true);
        res.put("pkgName", u.getString("pkgName"));
        res.put("name", u.getString("name"));
        res.put("channel", u.getString("channel"));
        res.put("verCode", u.getIntValue("verCode"));
        res.put("verName", u.getString("verName"));
        res.put("apkUrl", OTA_DOWNLOAD + u.getString("pkgName") + "-" + u.getString("verCode") + ".apk");
        res.put("pkgSize", pkg.length);
        res.put("md5", u.containsKey("md5") ? u.getString("md5") : md5(pkg));
        res.put("desc", u.getString("desc"));
        res.put("force", u.getBooleanValue("force"));
        o.put("retMsg", "ok");
        o.put("result", res);
        return Reply.json(o);
    }

    private static Reply page(Req r) {
        String html = StubServer.data.getJSONObject("pages").getString(r.path.substring(r.path.lastIndexOf('/') + 1));
        Reply p = Reply.text(html == null ? "<html><body>Not found</body></html>" : html, "text/html; charset=utf-8");
        p.status = html == null ? 404 : 200;
        return p;
    }

    private static Reply advertConfig(Req r) {
        return Reply.json(StubServer.data.getJSONObject("advert").getJSONObject("config"));
    }

    /** The deliver answer: [{ad_list: [ad...]}] (dates in milliseconds). */
    private static Reply deliver(Req r) {
        JSONObject bean = new JSONObject();
        bean.put("ad_list", StubServer.data.getJSONObject("advert").getJSONArray("ads"));
        JSONArray out = new JSONArray();
        out.add(bean);
        return Reply.json(out);
    }
}
