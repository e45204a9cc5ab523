// Stand-in for the cloud server: keeps the devices of its data file in memory and answers the app's requests from that state.
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers POST /{operation} with a JSON body. Commands to an online device, and contact number changes, take effect
 * at once; other commands to an offline device wait for it, and their queries answer exeResult 1 (waiting).
 * exeResult 0 is done, 2 not done.
 * Usage: CloudServer PORT DATA_FILE
 */
public final class CloudServer {
    private static final String[] LIST_FIELDS = {"deviceID", "deviceAliasName", "deviceType", "terminalType",
        "appVersion", "romVersion", "capability"};
    private static final Map<String, String> QUERY_OF_COMMAND = new HashMap<>();
    private static HttpServer server;

    static {
        QUERY_OF_COMMAND.put("locate", "queryLocate");
        QUERY_OF_COMMAND.put("startLossMode", "queryOpenLossMode");
        QUERY_OF_COMMAND.put("lockScreen", "queryOpenLossMode");
        QUERY_OF_COMMAND.put("editLossMode", "queryStopLossMode");
        QUERY_OF_COMMAND.put("clearData", "queryClearData");
        QUERY_OF_COMMAND.put("whistle", "queryWhistle");
        QUERY_OF_COMMAND.put("modifyPhoneNum", "queryModifyPhoneNum");
    }

    private final String serviceToken;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Set<String> waiting = new HashSet<>();

    private CloudServer(JsonObject data) {
        serviceToken = data.get("serviceToken").getAsString();
        long now = System.currentTimeMillis();
        for (JsonElement element : data.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            devices.put(device.get("deviceID").getAsString(), device);
            // the file's times are as of the device's position time, which becomes the server's start
            JsonObject position = device.getAsJsonObject("position");
            long shift = now - position.get("time").getAsLong();
            position.addProperty("time", now);
            for (JsonElement track : device.getAsJsonArray("tracks")) {
                JsonObject item = track.getAsJsonObject();
                item.addProperty("createTime", item.get("createTime").getAsLong() + shift);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("cloud server stand-in on 127.0.0.1:" + args[0]);
    }

    /** Serves the state of DATA (a file path, else a class path resource) on 127.0.0.1:PORT. */
    public static synchronized void start(int port, String data) throws IOException {
        File file = new File(data);
        InputStream in = file.exists() ? Files.newInputStream(file.toPath())
            : CloudServer.class.getClassLoader().getResourceAsStream(data);
        CloudServer cloud;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            cloud = new CloudServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", cloud::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(reader).getAsJsonObject();
        }
        byte[] body = answer(exchange.getRequestURI().getPath().substring(1), request).toString()
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String operation, JsonObject request) {
        JsonObject reply = new JsonObject();
        if (!serviceToken.equals(text(request, "serviceToken"))) {
            reply.addProperty("resultCode", 401);
            return reply;
        }
        reply.addProperty("resultCode", 0);
        if ("deviceList".equals(operation)) {
            reply.add("deviceList", deviceList());
            return reply;
        }
        String deviceId = text(request, "deviceId");
        JsonObject device = devices.get(deviceId);
        if (device == null) {
            reply.addProperty("resultCode", 404);
        } else if (QUERY_OF_COMMAND.containsKey(operation)) {
            command(operation, deviceId, device, request);
            reply.addProperty("sessionID", UUID.randomUUID().toString());
        } else if ("trajectory".equals(operation)) {
            reply.add("tracks", device.get("tracks"));
        } else {
            query(operation, deviceId, device, reply);
        }
        return reply;
    }

    private JsonArray deviceList() {
        JsonArray list = new JsonArray();
        for (JsonObject device : devices.values()) {
            JsonObject item = new JsonObject();
            for (String field : LIST_FIELDS) {
                item.add(field, device.get(field));
            }
            list.add(item);
        }
        return list;
    }

    private void command(String operation, String deviceId, JsonObject device, JsonObject request) {
        // the contact number is the server's record, kept when it is sent
        if (!device.get("online").getAsBoolean() && !"modifyPhoneNum".equals(operation)) {
            waiting.add(deviceId + QUERY_OF_COMMAND.get(operation));
            return;
        }
        waiting.remove(deviceId + QUERY_OF_COMMAND.get(operation));
        switch (operation) {
            case "locate":
                device.getAsJsonObject("position").addProperty("time", System.currentTimeMillis());
                break;
            case "startLossMode":
                device.addProperty("lostMode", true);
                device.addProperty("lockpwd", text(request, "lockpwd"));
                device.addProperty("message", text(request, "info"));
                device.addProperty("email", text(request, "email"));
                copyContact(device, request);
                break;
            case "lockScreen":
                device.addProperty("lostMode", true);
                device.addProperty("lockpwd", text(request, "password"));
                break;
            case "editLossMode":
                // an empty message ends lost mode
                String message = text(request, "message");
                if (message.isEmpty()) {
                    device.addProperty("lostMode", false);
                } else {
                    device.addProperty("message", message);
                }
                break;
            case "clearData":
                device.addProperty("cleared", true);
                break;
            case "whistle":
                device.addProperty("rang", true);
                break;
            default:
                copyContact(device, request);
                break;
        }
    }

    private void query(String operation, String deviceId, JsonObject device, JsonObject reply) {
        boolean done;
        switch (operation) {
            case "queryLocate":
                JsonObject position = device.getAsJsonObject("position");
                reply.add("latitude", position.get("latitude"));
                reply.add("longitude", position.get("longitude"));
                reply.add("accuracy", position.get("accuracy"));
                reply.add("executeTime", position.get("time"));
                reply.addProperty("onlineState", device.get("online").getAsBoolean() ? 0 : 1);
                reply.addProperty("isLockScreen", flag(device, "screenLock") ? 1 : 0);
                done = true;
                break;
            case "queryOpenLossMode":
                done = flag(device, "lostMode");
                break;
            case "queryStopLossMode":
                done = !flag(device, "lostMode");
                break;
            case "queryClearData":
                done = flag(device, "cleared");
                break;
            case "queryWhistle":
                done = flag(device, "rang");
                break;
            case "queryModifyPhoneNum":
                reply.addProperty("phoneNum", text(device, "phoneNum"));
                reply.addProperty("isNotifyChange", flag(device, "isNotifyChange"));
                done = true;
                break;
            default:
                reply.addProperty("resultCode", 404);
                return;
        }
        reply.addProperty("exeResult", waiting.contains(deviceId + operation) ? 1 : done ? 0 : 2);
    }

    private static void copyContact(JsonObject device, JsonObject request) {
        device.addProperty("phoneNum", text(request, "phoneNum"));
        device.addProperty("isNotifyChange", flag(request, "isNotifyChange"));
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static boolean flag(JsonObject json, String name) {
        return json.has(name) && json.get(name).getAsBoolean();
    }
}
