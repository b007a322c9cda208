/*
 * Stands in for the statistics server that the SDK uploads to (POST /stats/uploadData on
 * https://upload.example / upload-test.example) and takes its config from (POST /stats/sysncfg on
 * https://stats.example / test1.stats.example). It listens on 127.0.0.1 port 443 only; the run
 * maps those host names to it with -Djdk.net.hosts.file=stubs/hosts, and trusts its certificate with
 * -Djavax.net.ssl.trustStore=<build dir>/stats-server.jks -Djavax.net.ssl.trustStorePassword=changeit
 * (the key store pom.xml generates; the server reads its key from that same file).
 */
package com.zaltavia.statistics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zaltavia.statistics.util.BytesUtils;
import com.zaltavia.statistics.util.GzipUtils;
import com.zaltavia.statistics.util.Rc4Cipher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StatsServer {

    /**
     * A record as received: its tag (7 session, 8 activity, 9 app event, 10 error) and JSON body.
     */
    public static final class Received {
        public final int tag;
        public final String json;

        Received(int tag, String json) {
            this.tag = tag;
            this.json = json;
        }

        @Override
        public String toString() {
            return tag + " " + json;
        }
    }

    /**
     * The config fields of the settings file, in the order and byte sizes ConfigParser reads them.
     */
    private static final String[] FIELDS = {"version", "minFlowUploadOnceWifi", "wifiMaxUploadSize",
            "minFlowUploadOnceMobile", "gprsMaxUploadSize", "maxDatabaseStore", "tableMaxNumber",
            "appEventCountWhenCheckUpload", "enableStatisticsActivity"};
    private static final int[] SIZES = {1, 4, 4, 4, 4, 1, 2, 2, 1};

    /** The settings file as loaded; a test may change them before the SDK asks for config. */
    public final Properties settings = new Properties();
    /** Every record received, in order. */
    public final List<Received> records = new CopyOnWriteArrayList<Received>();
    /** The decoded length of each upload. */
    public final List<Integer> uploadSizes = new CopyOnWriteArrayList<Integer>();
    /** Path and query of every request, e.g. "/stats/uploadData?vno=5&c=2&d=1". */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The device-info JSON of the last upload that carried one. */
    public volatile String deviceInfo;
    /**
     * The status header of the upload answer. 0 answers 900 when the settings' config version is
     * newer than the one in the upload's packet header, else 901.
     */
    public volatile int status;

    private HttpsServer https;

    public StatsServer(String settingsFile) throws IOException {
        InputStream in = new FileInputStream(settingsFile);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws Exception {
        new StatsServer(args.length > 0 ? args[0] : "stubs/stats-server.properties").start();
        System.out.println("[stats-server] listening on 127.0.0.1:443");
    }

    public void start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/stats/uploadData", this::upload);
        https.createContext("/stats/sysncfg", this::config);
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        try {
            byte[] data = GzipUtils.decompress(Rc4Cipher.crypt(read(exchange.getRequestBody())));
            int cfgVersion = parseUpload(data);
            int answer = status != 0 ? status : (version() > cfgVersion ? 900 : 901);
            exchange.getResponseHeaders().set("status", String.valueOf(answer));
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    /**
     * Reads the packet header (type 1 carries the device-info JSON; type 2 only the header), the
     * record count and the records, keeps and prints them, and returns the header's cfg version.
     */
    private int parseUpload(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data);
        if (buf.get() != 20) {
            throw new IllegalArgumentException("no packet header");
        }
        String appId = string(buf, buf.get() & 0xff);
        int type = buf.get();
        int cfgVersion = buf.get() & 0xff;
        System.out.println("[stats-server] upload " + data.length + " bytes, app " + appId
                + ", cfg version " + cfgVersion);
        if (type == 1) {
            deviceInfo = string(buf, buf.getShort() & 0xffff);
            System.out.println("[stats-server] device info " + deviceInfo);
        }
        List<Received> got = new ArrayList<Received>();
        for (int count = buf.getShort() & 0xffff; count > 0; count--) {
            int tag = buf.get();
            got.add(new Received(tag, string(buf, buf.getShort() & 0xffff)));
        }
        if (buf.hasRemaining()) {
            throw new IllegalArgumentException(buf.remaining() + " bytes after the records");
        }
        for (Received r : got) {
            System.out.println("[stats-server] record " + r);
        }
        records.addAll(got);
        uploadSizes.add(data.length);
        return cfgVersion;
    }

    /**
     * Answers the settings' config, gzipped then RC4-encrypted, as ConfigParser decodes it.
     */
    private void config(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        read(exchange.getRequestBody());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < FIELDS.length; i++) {
            out.write(BytesUtils.intToBytes(Integer.parseInt(settings.getProperty(FIELDS[i]).trim()), SIZES[i]));
        }
        byte[] answer = Rc4Cipher.crypt(GzipUtils.compress(out.toByteArray()));
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private int version() {
        return Integer.parseInt(settings.getProperty("version").trim());
    }

    private static String string(ByteBuffer buf, int length) {
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
