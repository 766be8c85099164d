// Stand-in for the object storage (OSS) endpoint, for runs and tests on loopback.
// Run: java stubs/oss/OssServer.java root=<dir> [port=0]   (prints "READY <port>")
// Objects are the files under root: <root>/<bucket>/<key>. Requests may name the bucket in the
// path (http://127.0.0.1:<port>/<bucket>/<key>) or in the Host header (<bucket>.<host>).
// HEAD and GET answer with Content-Length, ETag, Last-Modified, x-oss-request-id and
// x-oss-hash-crc64ecma (CRC-64/ECMA-182 as OSS computes it); the lines "name: value" of an optional
// <file>.meta file are sent as headers too (e.g. "x-oss-meta-versioncode: 7"). Signatures are not
// checked. A missing object gives 404 with an OSS error document.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class OssServer {
    static final long[] TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            TABLE[i] = crc;
        }
    }

    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) crc = TABLE[(int) ((crc ^ b) & 0xFF)] ^ (crc >>> 8);
        return ~crc;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> settings = new HashMap<>();
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) settings.put(a.substring(0, i), a.substring(i + 1));
        }
        Path root = Path.of(settings.getOrDefault("root", "."));
        ServerSocket server = new ServerSocket(Integer.parseInt(settings.getOrDefault("port", "0")), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("READY " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(() -> {
                try (socket) {
                    serve(root, socket);
                } catch (IOException e) {
                    System.out.println("CLOSED " + e.getMessage());
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }

    /** One request per connection (answered with Connection: close); header names kept lower case. */
    static void serve(Path root, Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = in.readLine().split(" ");
        String method = request[0];
        String host = null;
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            if (line.toLowerCase().startsWith("host:")) host = line.substring(5).trim();
        }
        String path = URLDecoder.decode(request[1].split("\\?")[0], StandardCharsets.UTF_8);
        String bucket = host != null && host.indexOf('.') > 0 && !Character.isDigit(host.charAt(0)) ? host.substring(0, host.indexOf('.')) : null;
        Path file = bucket != null ? root.resolve(bucket).resolve(path.substring(1)) : root.resolve(path.substring(1));
        System.out.println(method + " " + file);
        StringBuilder head = new StringBuilder();
        byte[] body;
        if (!file.normalize().startsWith(root.normalize()) || !Files.isRegularFile(file)) {
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><RequestId>0</RequestId></Error>".getBytes(StandardCharsets.UTF_8);
            head.append("HTTP/1.1 404 Not Found\r\ncontent-type: application/xml\r\nx-oss-request-id: 0\r\n");
        } else {
            body = Files.readAllBytes(file);
            long crc = crc64(body);
            head.append("HTTP/1.1 200 OK\r\ncontent-type: application/octet-stream\r\n")
                    .append("etag: \"").append(Long.toHexString(crc)).append("\"\r\n")
                    .append("last-modified: Wed, 01 Jan 2025 00:00:00 GMT\r\nx-oss-request-id: 1\r\n")
                    .append("x-oss-hash-crc64ecma: ").append(Long.toUnsignedString(crc)).append("\r\n");
            Path meta = file.resolveSibling(file.getFileName() + ".meta");
            if (Files.isRegularFile(meta)) {
                for (String line : Files.readAllLines(meta)) {
                    if (line.indexOf(':') > 0) head.append(line.trim()).append("\r\n");
                }
            }
        }
        head.append("content-length: ").append(body.length).append("\r\nconnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) out.write(body);
        out.flush();
    }
}
