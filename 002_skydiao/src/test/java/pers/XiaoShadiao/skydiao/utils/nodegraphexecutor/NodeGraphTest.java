/*
 * Starts one example host over a temporary game directory, with a plugin graph written before the
 * start, and checks node graphs end to end: events reaching graphs, hot reload of graph files,
 * node results, error codes and the WebSocket editor server. graph() turns a compact text notation
 * into graph JSON, and chat(), lineBeforePing(), reply() and await() read the host's chat, pick
 * the server's replies and poll for changes that arrive later. All tests share the static host,
 * NodeGraphManager.INSTANCE and the global variables, so counts are read relative to a value taken
 * before, and graphs added by hand are removed again.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.ExampleHost;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeGraphError;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

class NodeGraphTest {
    /**
     * Static, so one directory serves the whole class and the host started in start().
     */
    @TempDir
    static Path gameDir;
    static Path plugins;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the editor server take a free port, which the WebSocket test waits to see
        // set.
        System.setProperty("skydiao.nodegraph.port", "0");
        plugins = Files.createDirectories(gameDir.resolve("config/skydiao/nodeGraphs/plugins"));
        // The file is written before the host starts so that it loads at startup. A chat message m
        // flows e.msg into c.b and c.value into p.msg, so "hi" prints "echo: hi"; the other start
        // nodes print on load and on level change and add one to the global "ticks" on each tick
        // start.
        Files.writeString(plugins.resolve("greet.json"), graph("e=on_chat_message; c=str_concat {'a':'echo: '}; p=print_chat_message;"
                + " l=on_nodegraph_load; lp=print_chat_message {'msg':'greet loaded'}; w=on_level_change; wp=print_chat_message {'msg':'level changed'};"
                + " t=on_tick_start; ti=global_inc_var {'name':'ticks'}", "e.out>p e.msg>c.b c.value>p.msg l.out>lp w.out>wp t.out>ti").toString());
        host = ExampleHost.start(gameDir);
    }

    @Test
    void droppedGraphRunsOnLoadChatLevelChangeAndTick() {
        assertTrue(chat().contains("greet loaded"));
        assertTrue(Files.exists(plugins.resolveSibling("extensions/skydiao_extensions.json")));
        host.input("chat hi");
        host.input("bar hidden");
        assertTrue(chat().contains("echo: hi"));
        assertFalse(chat().contains("echo: hidden"));
        // Counted before the change because the startup may already have printed the line.
        int levelChanges = Collections.frequency(chat(), "level changed");
        host.changeLevel(new ClientLevel());
        assertEquals(levelChanges + 1, Collections.frequency(chat(), "level changed"));
        // Read before ticking because the host may already have ticked, and the variable is global
        // to all tests.
        double ticks = NodeContext.numOf(NodeContext.globalVars(), "ticks");
        host.ticks(3);
        assertEquals(ticks + 3, NodeContext.numOf(NodeContext.globalVars(), "ticks"));
    }

    @Test
    void changedFileIsReloadedAndDeletedFileUnloaded() throws Exception {
        Path file = plugins.resolve("hot.json");
        // Writing two versions into the same file checks that a change, not only a new file, is
        // picked up.
        for (String version : List.of("hot v1", "hot v2")) {
            Files.writeString(file, graph("e=on_chat_message; p=print_chat_message {'msg':'" + version + "'}", "e.out>p").toString());
            // Reload happens in the background, so this polls until the new text appears.
            await(() -> lineBeforePing().equals(version));
        }
        Files.delete(file);
        // With the file gone, greet's echo is again the last line the graphs print for "chat
        // ping".
        await(() -> lineBeforePing().equals("echo: ping"));
    }

    @Test
    void mathStringListSetMapAndVariableNodesGiveTheirResults() {
        // upsert runs the load start node, so the variables are set when it returns. Tracing the
        // chain: sum = 2 + 3 = 5.0; "a,b,c" split on ',' gives index 1 "b"; a new set with "x"
        // added contains "x"; a map with k -> 7 gives 7; v is set to 4 and incremented to 5.0.
        NodeGraphManager.INSTANCE.upsert("library", graph("l=on_nodegraph_load; s1=global_set_var {'name':'sum'}; add=math_add {'a':2,'b':3};"
                + " s2=global_set_var {'name':'second'}; sp=str_split {'text':'a,b,c','sep':','}; g=list_get {'index':1};"
                + " s3=global_set_var {'name':'inSet'}; sn=set_new; sa=set_add {'value':'x'}; sc=set_contains {'value':'x'};"
                + " s4=global_set_var {'name':'mapped'}; mn=map_new; mp=map_put {'key':'k','value':7}; mg=map_get {'key':'k'};"
                + " v=set_var {'name':'v','value':4}; inc=inc_var {'name':'v'}; s5=global_set_var {'name':'v'}",
                "l.out>s1 s1.out>s2 s2.out>s3 s3.out>s4 s4.out>v v.out>inc inc.out>s5 add.value>s1.value sp.value>g.list g.value>s2.value"
                        + " sn.value>sa.set sa.value>sc.set sc.value>s3.value mn.value>mp.map mp.value>mg.map mg.value>s4.value inc.value>s5.value"));
        Map<String, Object> vars = NodeContext.globalVars();
        assertEquals(5.0, vars.get("sum"));
        assertEquals("b", vars.get("second"));
        assertEquals(true, vars.get("inSet"));
        // Compared as an int because the stored number type is not fixed by the assertion.
        assertEquals(7, ((Number) vars.get("mapped")).intValue());
        assertEquals(5.0, vars.get("v"));
    }

    @Test
    void unknownTypeAndBadOperatorGiveTheirCodesAndAFailedLoadKeepsTheOldGraph() {
        NodeExecException unknown = assertThrows(NodeExecException.class,
                () -> NodeGraphManager.INSTANCE.loadJson(graph("x=no_such_node").toString()));
        assertEquals("E_UNKNOWN_TYPE", unknown.code);
        // The bad operator is not caught here, because nothing runs the compare node until a level
        // change.
        NodeGraphManager.INSTANCE.upsert("cmp", graph("w=on_level_change; c=math_cmp {'op':'=>'}", "w.out>c"));
        int size = NodeGraphManager.INSTANCE.size();
        // This version runs the compare node on load, so the upsert throws; the size check and the
        // later trigger show that the previous "cmp" graph is still in place.
        assertThrows(NodeExecException.class, () -> NodeGraphManager.INSTANCE.upsert("cmp",
                graph("l=on_nodegraph_load; c=math_cmp {'op':'=>'}", "l.out>c")));
        assertEquals(size, NodeGraphManager.INSTANCE.size());
        NodeGraphError error = NodeGraphManager.INSTANCE.triggerAllStartNode("on_level_change").getFirst();
        assertEquals("E_BAD_OPERATOR", error.code);
        assertEquals("c", error.node.id);
        // The trace lists the nodes run before the failing one, here only the start node w.
        assertEquals(List.of("w"), error.trace);
        NodeGraphManager.INSTANCE.removeGraph("cmp");
        // i.out feeds back into i, so the increment repeats until the step limit stops it with a
        // 500-entry trace.
        NodeGraphManager.INSTANCE.upsert("loop", graph("w=on_level_change; i=inc_var {'name':'loops'}", "w.out>i i.out>i"));
        error = NodeGraphManager.INSTANCE.triggerAllStartNode("on_level_change").getFirst();
        assertEquals("E_MAX_STEPS", error.code);
        assertEquals(500, error.trace.size());
        // Removed so that later level changes in other tests do not hit the endless loop.
        NodeGraphManager.INSTANCE.removeGraph("loop");
    }

    @Test
    void editorServerSavesListsLoadsAndRemovesGraphsAndReportsErrors() throws Exception {
        // The server binds its port in the background; until then getPort() gives 0.
        await(() -> LocalhostWSServer.getInstance().getPort() != 0);
        BlockingQueue<JsonObject> in = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(URI.create("ws://localhost:" + LocalhostWSServer.getInstance().getPort())) {
            public void onOpen(ServerHandshake handshake) {}
            // Each text message is parsed into a JSON object and queued for reply() to pick out by
            // its action.
            public void onMessage(String message) { in.add(JsonParser.parseString(message).getAsJsonObject()); }
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception ex) {}
        };
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        JsonObject edited = graph("l=on_nodegraph_load; p=print_chat_message {'msg':'saved over ws'}", "l.out>p");
        client.send("{'action':'save','name':'edited','graph':" + edited + "}");
        assertTrue(reply(in, "save").get("ok").getAsBoolean());
        // Saving loads the graph at once, so its load node has already printed.
        assertTrue(chat().contains("saved over ws"));
        client.send("{'action':'list'}");
        assertTrue(reply(in, "list").getAsJsonArray("graphs").contains(JsonParser.parseString("edited")));
        client.send("{'action':'types'}");
        // The server reports 58 node types.
        assertEquals(58, reply(in, "types").getAsJsonArray("types").size());
        client.send("{'action':'load','name':'edited'}");
        assertEquals(edited, reply(in, "load").get("graph"));
        client.send("{'action':'save','name':'edited','graph':" + graph("l=on_nodegraph_load; c=math_cmp {'op':'=>'}", "l.out>c") + "}");
        // The failed save first sends an "error" message naming the failing node, then the "save"
        // reply with the code, so the two reply() calls must come in this order.
        assertEquals("c", reply(in, "error").getAsJsonObject("error").getAsJsonObject("node").get("id").getAsString());
        assertEquals("E_BAD_OPERATOR", reply(in, "save").getAsJsonObject("error").get("code").getAsString());
        client.send("{'action':'remove','name':'edited'}");
        assertTrue(reply(in, "remove").get("removed").getAsBoolean());
        // Removal also deletes the graph's file from the plugins folder.
        assertFalse(Files.exists(plugins.resolve("edited.json")));
        client.closeBlocking();
    }

    /** Nodes "id=type {literals}" split by ';'; edges "from.port>to" (exec) or "from.port>to.port" (value). */
    static JsonObject graph(String nodes, String... edges) {
        JsonObject graph = new JsonObject();
        JsonArray nodeArray = new JsonArray(), edgeArray = new JsonArray();
        for (String node : nodes.split(";")) {
            // Splits at most twice on '=' or a space, so literals may hold spaces: "c=str_concat
            // {'a':'echo: '}" gives ["c", "str_concat", "{'a':'echo: '}"].
            String[] p = node.trim().split("[= ]", 3);
            JsonObject o = new JsonObject();
            o.addProperty("id", p[0]);
            o.addProperty("type", p[1]);
            // Single quotes become double quotes, so literal text cannot hold an apostrophe.
            if (p.length > 2) o.add("literals", JsonParser.parseString(p[2].replace('\'', '"')));
            nodeArray.add(o);
        }
        // Each argument may hold several space-separated edges; empty pieces from doubled spaces
        // are skipped next.
        for (String edge : String.join(" ", edges).split(" ")) {
            if (edge.isEmpty()) continue;
            // "e.msg>c.b" splits into four parts and becomes a value edge, while "e.out>p" gives
            // three parts and becomes an exec edge into port "in".
            String[] p = edge.split("[.>]");
            JsonObject o = new JsonObject();
            o.addProperty("kind", p.length > 3 ? "value" : "exec");
            o.add("from", JsonParser.parseString("{'node':'" + p[0] + "','port':'" + p[1] + "'}"));
            o.add("to", JsonParser.parseString("{'node':'" + p[2] + "','port':'" + (p.length > 3 ? p[3] : "in") + "'}"));
            edgeArray.add(o);
        }
        graph.add("nodes", nodeArray);
        graph.add("edges", edgeArray);
        return graph;
    }

    static List<String> chat() {
        return host.mc.gui.chatLines.stream().map(Component::getString).toList();
    }

    /** The line the graphs printed for a chat line, which the host shows after them. */
    static String lineBeforePing() {
        host.input("chat ping");
        // The last line is the host's own showing of the chat line, so the one before it is the
        // last line a graph printed.
        return chat().get(chat().size() - 2);
    }

    static JsonObject reply(BlockingQueue<JsonObject> in, String action) throws InterruptedException {
        JsonObject message;
        // Each poll waits up to 5 seconds and skips replies to other actions; a timeout gives
        // null, ends the loop and fails the assertion.
        do message = in.poll(5, TimeUnit.SECONDS);
        while (message != null && !message.get("action").getAsString().equals(action));
        assertNotNull(message, "no " + action + " reply");
        return message;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times 100 ms apart, about 10 seconds, then asserts once more so a
        // timeout fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
