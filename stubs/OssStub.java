// Stand-in for OSS and the pipeline's callback server (prints each POST's body), in memory, with no
// signature checks. Run: java stubs/OssStub.java PORT BUCKET... (0 picks a port; prints the endpoint)
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.time.*;
import java.util.*;

public class OssStub {
    record Blob(byte[] data, String time, String etag) {}

    static Map<String, TreeMap<String, Blob>> buckets = new HashMap<>();
    static String owner = "<Owner><ID>stub</ID></Owner>";

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) buckets.put(args[i], new TreeMap<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", OssStub::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod(), raw = ex.getRequestURI().getRawQuery();
        String[] path = ex.getRequestURI().getPath().substring(1).split("/", 2);
        String key = path.length > 1 ? path[1] : "";
        Map<String, String> query = new HashMap<>(Map.of("prefix", "", "marker", "", "max-keys", "100"));
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.replaceFirst("[^=]*=?", ""), "UTF-8"));
        }
        TreeMap<String, Blob> bucket = buckets.get(path[0]);
        if (method.equals("PUT") && bucket != null) {
            // The ETag here is the hex of Java's array hash code, not the MD5 digest that OSS
            // returns for a simple upload.
            bucket.put(key, new Blob(body, String.format("%tFT%<tT.%<tLZ", ZonedDateTime.now(ZoneOffset.UTC)),
                    "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\""));
        }
        if (method.equals("POST")) {
            System.out.println(new String(body, "UTF-8"));
            send(ex, 200, "");
        } else if (bucket == null) {
            send(ex, 404, "<Error><Code>NoSuchBucket</Code></Error>");
        } else if (query.containsKey("acl")) {
            send(ex, 200, "<AccessControlPolicy>" + owner + "<AccessControlList><Grant>private</Grant></AccessControlList></AccessControlPolicy>");
        } else if (key.isEmpty()) {
            // Any delimiter parameter is ignored, so no CommonPrefixes are listed, unlike OSS.
            String prefix = query.get("prefix"), marker = query.get("marker"), last = "", list = "";
            int left = Integer.parseInt(query.get("max-keys"));
            for (var entry : bucket.tailMap(marker, false).entrySet()) {
                if (!entry.getKey().startsWith(prefix)) continue;
                if (left-- == 0) break;
                last = entry.getKey();
                Blob b = entry.getValue();
                list += "<Contents><Key>" + escape(last) + "</Key><LastModified>" + b.time + "</LastModified><ETag>"
                        + b.etag + "</ETag><Size>" + b.data.length + "</Size><StorageClass>Standard</StorageClass>" + owner + "</Contents>";
            }
            send(ex, 200, "<ListBucketResult><Name>" + path[0] + "</Name><Prefix>" + escape(prefix) + "</Prefix><Marker>"
                    + escape(marker) + "</Marker><MaxKeys>" + query.get("max-keys") + "</MaxKeys><IsTruncated>" + (left < 0)
                    + "</IsTruncated><NextMarker>" + escape(last) + "</NextMarker>" + list + "</ListBucketResult>");
        } else if (!bucket.containsKey(key)) {
            send(ex, 404, "<Error><Code>NoSuchKey</Code></Error>");
        } else {
            ex.getResponseHeaders().set("ETag", bucket.get(key).etag);
            send(ex, 200, method.equals("PUT") ? "" : bucket.get(key).data);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] data = body instanceof byte[] bytes ? bytes : body.toString().getBytes("UTF-8");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
        ex.close();
    }
}
