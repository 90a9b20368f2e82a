package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the image center's upload server, which we don't have. It listens on 127.0.0.1,
 * stores the file of the multipart form that FileUploadUtil posts under
 * folder/namespace/project/module/ and answers its url; GET path serves folder/path.
 */
public class ImageCenterStub {

    public static final String UPLOAD = "/image-center/velnezo/image/uploadFile";

    private static final String[] FIELDS = {"namespace", "project", "module", "user", "type"};

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Args: port, storage folder. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("image center stand-in: http://127.0.0.1:" + server.getAddress().getPort() + UPLOAD);
    }

    /** Port 0 binds any free port. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = new File(folder, path);
            if (file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } else if ("POST".equals(exchange.getRequestMethod()) && UPLOAD.equals(path)) {
            byte[] answer = upload(exchange, folder).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            reply(exchange, 200, answer);
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static String upload(HttpExchange exchange, File folder) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String original = "";
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
        // ISO-8859-1 keeps every byte as one char, so the file part comes back unchanged
        String body = "\r\n" + new String(readAll(exchange.getRequestBody()), ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end < 0 ? "" : part.substring(0, end);
            Matcher name = NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            form.put(name.group(1), part.substring(end + 4));
            Matcher fileName = FILENAME.matcher(head);
            if ("file".equals(name.group(1)) && fileName.find()) {
                original = fileName.group(1);
            }
        }
        String file = form.remove("file");
        form.replaceAll((key, value) -> new String(value.getBytes(ISO_8859_1), UTF_8));
        String empty = file == null || file.isEmpty() ? "file" : null;
        for (String field : FIELDS) {
            if (empty == null && (form.get(field) == null || form.get(field).trim().isEmpty())) {
                empty = field;
            }
        }
        if (empty != null) {
            System.out.println("refused: " + empty + " is empty " + form);
            return "{\"success\":false,\"message\":\"" + empty + " is empty\"}";
        }
        String name = UUID.randomUUID() + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : "");
        String path = form.get("namespace") + "/" + form.get("project") + "/" + form.get("module") + "/" + name;
        File stored = new File(folder, path);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), file.getBytes(ISO_8859_1));
        System.out.println("stored " + stored + " " + form);
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path;
        return "{\"success\":true,\"message\":\"stored\",\"data\":{\"url\":\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
