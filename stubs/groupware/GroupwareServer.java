package groupware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the groupware server: the device-management SOAP service (state kept per device),
 * the attachment upload pages, and GET of the files under its folder. Web pages are not served.
 *
 * Run: java -cp target/classes groupware.GroupwareServer [port] [folder] [published version]
 */
public class GroupwareServer {

    /** What the service keeps of one device. */
    public static class Device {
        public volatile String state = "4";
        public volatile String token = "";
        public volatile String pushUse = "";
        public volatile String bioState = "";
        public volatile String loginLock = "";
        public volatile boolean lockedToDevice;
        public volatile boolean passwordChange;
        public volatile boolean loggedIn;
    }

    private static final Pattern METHOD = Pattern.compile("<soap:Body>\\s*<(\\w+)");

    private final HttpServer server;
    private final File folder;
    private final String publishedVersion;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    public GroupwareServer(int port, File folder, String publishedVersion) throws IOException {
        this.folder = folder;
        this.publishedVersion = publishedVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "server-files");
        GroupwareServer server = new GroupwareServer(port, folder, args.length > 2 ? args[2] : "1.0.44");
        server.start();
        System.out.println("Groupware stand-in at " + server.getUrl() + ", files in " + folder.getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId, id -> new Device());
    }

    /** What the service's administrators do: "2" marks a device not in use, "3" lost. */
    public void markDevice(String deviceId, String state) {
        device(deviceId).state = state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.endsWith(".asmx")) {
                soap(exchange);
            } else if (exchange.getRequestMethod().equals("POST")
                    && (path.equals("/attachfile_upload_android.aspx") || path.equals("/groupware/email/remote/uploadMailAttach.aspx"))) {
                upload(exchange);
            } else if (exchange.getRequestMethod().equals("GET")) {
                File file = new File(folder, URLDecoder.decode(path, "UTF-8"));
                if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                } else {
                    send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            } else {
                send(exchange, 405, new byte[0], "text/plain");
            }
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = METHOD.matcher(body);
        if (!matcher.find()) {
            send(exchange, 400, "No SOAP method".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String method = matcher.group(1);
        String deviceId = param(body, "DeviceUniqueID");
        String value = param(body, "value");
        Device device = device(deviceId);
        String result;
        switch (method) {
            case "GetDeviceRegState": result = device.state; break;
            case "RegisterPush":
                device.token = param(body, "DeviceUniqueToken");
                if (device.state.equals("4")) {
                    device.state = "1";
                }
                result = "true";
                break;
            case "CheckUpdate": result = compareVersions(publishedVersion, param(body, "version")) > 0 ? "YES" : "NO"; break;
            case "SetPushUse": device.pushUse = value; result = "true"; break;
            case "DeleteMobileReg": devices.remove(deviceId); result = "true"; break;
            case "SetBioState": device.bioState = value; result = "OK"; break;
            case "GetBioState": result = isOn(device.bioState) ? "TRUE" : "FALSE"; break;
            case "SetLoginLock": device.loginLock = value; result = "OK"; break;
            case "GetLoginLockToDevice": result = device.lockedToDevice ? "TRUE" : "FALSE"; break;
            case "SetLoginLockToDevice": device.lockedToDevice = true; result = "true"; break;
            case "GetPasswordChange": result = device.passwordChange ? "TRUE" : "FALSE"; break;
            case "SetPasswordReAuth": device.passwordChange = true; result = "true"; break;
            case "SetLogin": device.loggedIn = true; device.passwordChange = false; result = "true"; break;
            case "SetLogout": device.loggedIn = false; result = "true"; break;
            default:
                send(exchange, 500, ("Unknown method " + method).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
        }
        String response = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response><" + method + "Result>" + escape(result) + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, response.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
    }

    /** Stores the multipart body's file and answers the name it is stored under. */
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String head = new String(body, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
        int start = head.indexOf("\r\n\r\n");
        int end = head.lastIndexOf("\r\n--" + boundary + "--");
        if (!name.find() || start < 0 || end < start) {
            send(exchange, 400, "Bad upload".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String fileName = new File(URLDecoder.decode(name.group(1), "UTF-8")).getName();
        String stored = uploads.incrementAndGet() + "_" + fileName;
        File folderOfUploads = new File(folder, "upload");
        folderOfUploads.mkdirs();
        Files.write(new File(folderOfUploads, stored).toPath(), Arrays.copyOfRange(body, start + 4, end));
        send(exchange, 200, stored.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private static boolean isOn(String value) {
        return value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("TRUE") || value.equals("1");
    }

    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int x = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int y = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static String param(String body, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return matcher.find() ? unescape(matcher.group(1)) : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
