// Stand-in for the school platform server the app talks to: the web server (hdAiclassWebServer,
// AiclassConfig.ailabUrl) and the gateway (hdAiclassPortalServer, PadGatewayUrl), both served here
// on one loopback port, plus the room websocket handed out by room/noState/connect.
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves only what AiclassManager and WsManager call. Users and their classes come from
 * users.json, the config from clientupgrade.js and the downloads from files/, all beside this file
 * (folder given by -Dplatform.dir, default stubs/platform). Uploads go to a temporary folder;
 * changed passwords and avatars are kept in memory.
 * Start: PlatformServer <port>; type "call <courseId> <roomId> <classId>" to call the students.
 */
public class PlatformServer {
    private static final String PREPARE = "/openapi-aiclassprepare-1-11-release/common/";
    private static final Gson gson = new Gson();

    private static HttpServer httpServer;
    private static RoomSocket roomSocket;
    private static Path baseDir;
    private static Path storeDir;
    private static JsonObject data;
    private static String appKey;
    /** access token -> user entry of users.json; kept over a restart in the same process, as sessions are */
    private static final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]));
        System.out.println("platform server on http://127.0.0.1:" + port + "/ , room websocket on port " + roomSocket.getPort());
        System.out.println("uploads are stored in " + storeDir);
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 4 && "call".equals(parts[0])) {
                System.out.println("callStudent sent to " + callStudent(parts[1], parts[2], parts[3]) + " connection(s)");
            } else if (!line.trim().isEmpty()) {
                System.out.println("usage: call <courseId> <roomId> <classId>");
            }
        }
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port) and returns the port.
     */
    public static synchronized int start(int port) throws Exception {
        baseDir = Paths.get(System.getProperty("platform.dir", "stubs/platform"));
        data = JsonParser.parseString(new String(Files.readAllBytes(baseDir.resolve("users.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        storeDir = Files.createTempDirectory("platform-store");
        appKey = randomKey();
        roomSocket = new RoomSocket();
        roomSocket.start();
        roomSocket.started.await(10, TimeUnit.SECONDS);
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", PlatformServer::handle);
        httpServer.start();
        return httpServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        try {
            if (httpServer != null) {
                httpServer.stop(0);
            }
            if (roomSocket != null) {
                roomSocket.stop(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        httpServer = null;
        roomSocket = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + httpServer.getAddress().getPort();
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.equals("/update/clientupgrade.js")) {
                String text = new String(Files.readAllBytes(baseDir.resolve("clientupgrade.js")), StandardCharsets.UTF_8);
                send(ex, 200, "text/plain; charset=utf-8", text.replace("${host}", host).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, baseDir.resolve("files"), path.substring("/files/".length()));
            } else if (path.startsWith("/fs/media/")) {
                sendFile(ex, storeDir, path.substring("/fs/media/".length()));
            } else if (path.equals("/_stub/call")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                json(ex, "{\"sent\":" + callStudent(q.get("courseId"), q.get("roomId"), q.get("classId")) + "}");
            } else {
                json(ex, api(path, ex, body, host));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, fail("500", "服务器错误：" + e.getMessage()));
        }
    }

    private static String api(String path, HttpExchange ex, byte[] body, String host) throws Exception {
        if (path.equals(PREPARE + "getAppIdAndKey")) {
            JsonObject entity = new JsonObject();
            entity.addProperty("appId", data.get("appId").getAsString());
            entity.addProperty("appKey", appKey);
            return ok("responseEntity", entity);
        }
        if (path.equals(PREPARE + "iosLogin")) {
            return login(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        if (path.equals("/openapi-log/manual-log/verification-code/check")) {
            return isLogCode(query(ex.getRequestURI().getRawQuery()).get("code")) ? ok(null, null) : fail("400", "授权码错误");
        }
        if (path.equals("/registerserver-openapi/authorizationAppAuth/getUserAuthInfo")) {
            JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject entry = findUser("userId", str(req, "userId"));
            JsonObject entity = new JsonObject();
            if (entry == null || !data.get("appId").getAsString().equals(str(req, "appId"))) {
                entity.addProperty("authCode", "404");
                entity.addProperty("noAuthReason", "用户或应用不存在");
            } else if (entry.has("noAuthReason")) {
                entity.addProperty("authCode", "403");
                entity.addProperty("noAuthReason", entry.get("noAuthReason").getAsString());
            } else {
                entity.addProperty("authCode", "200");
            }
            return ok("responseEntity", entity);
        }
        // Every other call carries the token that iosLogin handed out (the log code check above has none).
        JsonObject entry = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Access-Token")));
        if (entry == null) {
            return fail("401", "token无效或已过期");
        }
        JsonObject user = entry.getAsJsonObject("user");
        JsonObject req = body.length > 0 && body[0] == '{' ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/openapi-uc/accreditcode/getAccreditCode": {
                JsonObject entity = new JsonObject();
                entity.addProperty("accreditCode", UUID.randomUUID().toString().replace("-", ""));
                return ok("responseEntity", entity);
            }
            case PREPARE + "getPadInfo":
                return ok("responseEntity", JsonParser.parseString(data.get("padInfo").toString().replace("${host}", host)));
            case "/openapi-base/base/getStudentInfo": {
                if (!entry.has("classId")) {
                    return fail("404", "学生信息不存在");
                }
                JsonObject entity = new JsonObject();
                for (String key : new String[]{"userId", "loginName", "orgId", "orgName", "sex", "status"}) {
                    entity.add(key, user.get(key));
                }
                entity.addProperty("studentCode", user.get("userId").getAsString());
                entity.add("classId", entry.get("classId"));
                entity.add("className", entry.get("className"));
                return ok("responseEntity", entity);
            }
            case "/openapi-base/base/getClass": {
                if (!entry.has("teachClassId") || !entry.get("classId").getAsString().equals(str(req, "classId"))) {
                    return fail("404", "班级不存在");
                }
                JsonObject entity = new JsonObject();
                entity.add("classId", entry.get("classId"));
                entity.add("teachClassId", entry.get("teachClassId"));
                return ok("responseEntity", entity);
            }
            case "/room/noState/connect":
                return ok("responseData", gson.toJsonTree("ws://" + host.replaceAll(":\\d+$", "") + ":" + roomSocket.getPort() + "/room"));
            case "/openapi-uc/uc/updatePwd": {
                if (!entry.get("password").getAsString().equals(decrypt(str(req, "oldPassword")))) {
                    return fail("101124003", "原密码错误");
                }
                String password = decrypt(str(req, "staticPassword"));
                if (password == null || password.isEmpty()) {
                    return fail("400", "新密码不能为空");
                }
                entry.addProperty("password", password);
                return ok(null, null);
            }
            case "/openapi-uc/uc/updateUser": {
                String fileId = str(req.getAsJsonObject("entity"), "fileId");
                if (fileId == null || !Files.exists(storeDir.resolve(fileId))) {
                    return fail("404", "文件不存在");
                }
                user.addProperty("imagePath", "/" + fileId);
                return ok(null, null);
            }
            case "/fs/manual-log/upload": {
                Map<String, Object> parts = multipart(body);
                if (!isLogCode((String) parts.get("verificationCode"))) {
                    return fail("400", "授权码错误");
                }
                Files.write(Files.createDirectories(storeDir.resolve("logs")).resolve(parts.get("file.name") + ""), (byte[]) parts.get("file"));
                return ok(null, null);
            }
            case "/twasp/fs/v2/upload": {
                Map<String, Object> parts = multipart(body);
                String name = String.valueOf(parts.get("file.name"));
                byte[] bytes = (byte[]) parts.get("file");
                if (bytes == null) {
                    return fail("400", "没有上传文件");
                }
                String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                String fileId = UUID.randomUUID().toString().replace("-", "") + (format.isEmpty() ? "" : "." + format);
                Files.write(storeDir.resolve(fileId), bytes);
                JsonObject info = new JsonObject();
                info.addProperty("fileId", fileId);
                info.addProperty("fileName", name);
                info.addProperty("format", format);
                info.addProperty("localPath", "/" + fileId);
                info.addProperty("size", String.valueOf(bytes.length));
                JsonArray infos = new JsonArray();
                infos.add(info);
                return ok("fileInfos", infos);
            }
            default:
                return fail("404", "接口不存在：" + path);
        }
    }

    /**
     * iosLogin answers in the plain form AiclassCustomLoginResponse reads (no serverResult check):
     * the token and user on success, errorCode/errorMesage otherwise.
     */
    private static String login(JsonObject req) {
        JsonObject entry = findUser("loginName", str(req, "loginName"));
        String selectUserId = str(req, "userId");
        if (entry != null && selectUserId != null && !selectUserId.isEmpty()
                && !selectUserId.equals(entry.getAsJsonObject("user").get("userId").getAsString())) {
            entry = null;
        }
        if (entry == null || !entry.get("password").getAsString().equals(decrypt(str(req, "password")))) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errorCode", 401);
            error.put("errorMesage", entry == null ? "用户不存在" : "密码错误");
            return gson.toJson(error);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, entry);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("access_token", token);
        result.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        result.put("expires_in", 7200L);
        result.put("userLoginInfo", entry.get("user"));
        return gson.toJson(result);
    }

    /**
     * Sends a callStudent message to the room connections of classId; returns how many got it.
     */
    public static int callStudent(String courseId, String roomId, String classId) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("classId", classId);
        d.put("courseId", courseId);
        d.put("roomId", roomId);
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("m", "callStudent");
        msg.put("ack", UUID.randomUUID().toString());
        msg.put("d", d);
        String text = gson.toJson(msg);
        int sent = 0;
        for (WebSocket conn : roomSocket.getConnections()) {
            String classIds = conn.getAttachment();
            if (classId != null && classIds != null && Arrays.asList(classIds.split(",")).contains(classId)) {
                conn.send(text);
                sent++;
            }
        }
        return sent;
    }

    /**
     * The room websocket: a student connects with ?token=..&classIds=.., sends "ping", gets "PONG".
     */
    private static class RoomSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        RoomSocket() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String uri = handshake.getResourceDescriptor();
            Map<String, String> q = query(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null);
            if (!tokens.containsKey(String.valueOf(q.get("token")))) {
                conn.close(4001, "token无效");
                return;
            }
            conn.setAttachment(q.get("classIds"));
            System.out.println("room: " + q.get("userId") + " joined classes " + q.get("classIds"));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if ("ping".equals(message)) {
                conn.send("PONG");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    private static JsonObject findUser(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject entry = e.getAsJsonObject();
            if (value != null && value.equals(entry.getAsJsonObject("user").get(key).getAsString())) {
                return entry;
            }
        }
        return null;
    }

    private static boolean isLogCode(String code) {
        for (JsonElement e : data.getAsJsonArray("logCodes")) {
            if (e.getAsString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes AesEncryptor: Base64Encoder's text (a space every 60 characters) of AES with the appKey.
     */
    private static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.replace(" ", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String randomKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * The serverResult envelope AiclassJsonCallback checks, with the payload under key.
     */
    private static String ok(String key, JsonElement payload) {
        JsonObject result = envelope("200", "成功");
        if (key != null) {
            result.add(key, payload);
        }
        return result.toString();
    }

    private static String fail(String code, String message) {
        return envelope(code, message).toString();
    }

    private static JsonObject envelope(String code, String message) {
        JsonObject serverResult = new JsonObject();
        serverResult.addProperty("resultCode", code);
        serverResult.addProperty("resultMessage", message);
        JsonObject result = new JsonObject();
        result.add("serverResult", serverResult);
        return result;
    }

    private static String str(JsonObject obj, String key) {
        return obj == null || !obj.has(key) || obj.get(key).isJsonNull() ? null : obj.get(key).getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /**
     * multipart/form-data: text fields by name; a file part as byte[] under its name, with its
     * file name under name + ".name". The boundary is read from the body's first line.
     */
    private static Map<String, Object> multipart(byte[] body) {
        Map<String, Object> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (lineEnd < 0) {
            return parts;
        }
        String boundary = "\r\n" + text.substring(0, lineEnd);
        int pos = lineEnd + 2;
        int next;
        while ((next = text.indexOf(boundary, pos)) >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", pos);
            String headers = text.substring(pos, headerEnd);
            String content = text.substring(headerEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && fileName != null) {
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                parts.put(name + ".name", new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name != null) {
                parts.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            pos = next + boundary.length() + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
    }

    private static void sendFile(HttpExchange ex, Path root, String relative) throws IOException {
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root.normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        byte[] bytes = Files.readAllBytes(file);
        // A break-point download asks for the rest of the file: "RANGE: bytes=<from>-".
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(ex, 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(bytes, from, bytes.length));
            return;
        }
        send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
