/*
 * Serves local graph-editor clients over a WebSocket. startServer builds the one instance on the
 * loopback address, routes node-graph execution errors from NodeGraphManager into a broadcast to
 * every connected client, and then starts the server. Each text frame is handled on its own in
 * onMessage. It parses one JSON request, acts on the graphs folder, the factory registry or
 * NodeGraphManager according to its action, and sends one reply on the same connection.
 * NodeExecException, IOException and runtime failures become an ok=false reply and do not escape
 * the handler.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeGraphError;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeGraphFactoryRegistry;

/**
 * 本地节点图编辑器的 WebSocket 服务器，只监听本机，端口取系统属性 skydiao.nodegraph.port（默认 25580）。
 *
 * <p>请求：{@code {"action": "list" | "types" | "load" | "save" | "remove", "name": ..., "graph": {...}}}，
 * 回复带同样的 action 与 ok；失败时 error 为 {@link NodeGraphError} 的 JSON。
 * 节点图执行错误以 {@code {"action": "error", "error": {...}}} 广播给所有编辑器。
 */
public class LocalhostWSServer extends WebSocketServer {

    private static final Logger log = LogManager.getLogger("XSD NodeGraph Server");
    /**
     * Only startServer assigns this, so getInstance returns null until the server has been
     * started.
     */
    private static LocalhostWSServer instance;

    private LocalhostWSServer(int port) {
        // Binding to the loopback address instead of a wildcard address means only processes on
        // this machine can connect.
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // Daemon threads do not keep the JVM alive at exit. Address reuse lets a restart bind the
        // port again while the old socket is still closing.
        setDaemon(true);
        setReuseAddr(true);
    }

    /**
     * Synchronized so that two concurrent callers cannot create two servers; every later call
     * returns at once.
     */
    public static synchronized void startServer() {
        if (instance != null) {
            return;
        }
        // Integer.getInteger falls back to 25580 when the property is absent or not an integer;
        // for example, -Dskydiao.nodegraph.port=30000 gives 30000.
        instance = new LocalhostWSServer(Integer.getInteger("skydiao.nodegraph.port", 25580));
        // The lambda reads the static field when an error arrives and broadcasts to whoever is
        // connected at that moment; with no clients it sends nothing.
        NodeGraphManager.INSTANCE.setErrorListener(err -> instance.broadcast(errorMessage(err)));
        instance.start();
    }

    public static LocalhostWSServer getInstance() {
        return instance;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        log.info("节点图编辑器已连接：" + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject reply = new JsonObject();
        try {
            // A request that is not a JSON object makes getAsJsonObject throw
            // IllegalStateException, which the generic handler turns into an E_RUNTIME reply.
            JsonObject req = JsonParser.parseString(message).getAsJsonObject();
            // A missing action makes get return null, so the NullPointerException lands in the
            // generic handler, and that reply has no action field.
            String action = req.get("action").getAsString();
            String name = req.has("name") ? req.get("name").getAsString() : null;
            // Set before dispatch, so failure replies also echo the action, including replies for
            // unknown actions.
            reply.addProperty("action", action);
            switch (action) {
                case "list" -> {
                    JsonArray names = new JsonArray();
                    // Only names ending in .json count, and dot-prefixed hidden files are skipped.
                    // listFiles returns null if the folder is missing or cannot be read.
                    File[] files = NodeGraphManager.graphsFolder.listFiles((dir, n) -> n.endsWith(".json") && !n.startsWith("."));
                    for (File f : files == null ? new File[0] : files) {
                        // Strips the extension, so arena.json is listed as arena.
                        names.add(f.getName().substring(0, f.getName().length() - ".json".length()));
                    }
                    reply.add("graphs", names);
                }
                case "types" -> {
                    JsonArray types = new JsonArray();
                    // Sorted so that the editor receives the same order on every request.
                    NodeGraphFactoryRegistry.types().stream().sorted().forEach(types::add);
                    reply.add("types", types);
                }
                // The file text is parsed again so that the graph is nested as a JSON object
                // rather than a string. A missing file throws NoSuchFileException and malformed
                // text throws JsonSyntaxException; both become ok=false replies.
                case "load" -> reply.add("graph", JsonParser.parseString(Files.readString(
                        NodeGraphManager.graphsFolder.toPath().resolve(name + ".json"), StandardCharsets.UTF_8)));
                // A successful save reply carries only action and ok.
                case "save" -> NodeGraphManager.INSTANCE.saveGraph(name, req.getAsJsonObject("graph"), NodeGraphManager.graphsFolder.toPath());
                // Whatever removeGraph returns is passed back to the editor as removed.
                case "remove" -> reply.addProperty("removed", NodeGraphManager.INSTANCE.removeGraph(name));
                // The thrown exception reaches the generic handler, so the editor gets ok=false
                // with code E_RUNTIME and its own action echoed.
                default -> throw new IllegalArgumentException("未知操作：" + action);
            }
            // Reached only when the chosen branch finished without throwing.
            reply.addProperty("ok", true);
        } catch (NodeExecException e) {
            reply.addProperty("ok", false);
            // toJson yields a string, which is parsed back into a tree so that error is a nested
            // object; the remaining fields are left null, 0 and empty.
            reply.add("error", JsonParser.parseString(new NodeGraphError(e.code, e.getMessage(), e.detail, null, 0, List.of()).toJson()));
        } catch (IOException | RuntimeException e) {
            reply.addProperty("ok", false);
            // String.valueOf turns a null exception message into the text "null".
            reply.add("error", JsonParser.parseString(new NodeGraphError("E_RUNTIME", String.valueOf(e.getMessage()), Map.of(), null, 0, List.of()).toJson()));
        }
        // Sent after the try so that success and failure replies go out the same way.
        conn.send(reply.toString());
    }

    /**
     * The action error marks an unsolicited broadcast, so editors can tell it apart from replies
     * to their own requests.
     */
    private static String errorMessage(NodeGraphError err) {
        JsonObject msg = new JsonObject();
        msg.addProperty("action", "error");
        msg.add("error", JsonParser.parseString(err.toJson()));
        return msg.toString();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log.warn("节点图编辑器服务器出错", ex);
    }

    /**
     * Runs once the server is listening; getPort reports the configured port.
     */
    @Override
    public void onStart() {
        log.info("节点图编辑器服务器已启动：ws://localhost:" + getPort());
    }
}
