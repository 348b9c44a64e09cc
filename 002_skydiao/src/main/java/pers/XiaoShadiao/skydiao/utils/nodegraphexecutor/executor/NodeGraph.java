/*
 * Turns a Gson JsonObject into a runtime graph of nodes and edges that GraphRunner walks. fromJson
 * builds each node through NodeGraphFactoryRegistry by its "type" and keeps an edge only when both
 * of its end nodes exist. Edges sit in one flat list: nextExec follows the first "exec" edge out
 * of a node's port, and valueEdgeInto finds the first "value" edge into a data input. runNode is
 * the one place nodes execute, so every failure leaves it as a NodeExecException carrying a node
 * id. The vars map is shared by everything holding the graph.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 节点图运行时模型，从纯 JSON 数据加载。
 * nextExec / valueEdgeInto 都是对边列表的查询，服务于沿 exec 线性走与数据拉取；
 * 多个入口时全部收集，可按 type 筛选。
 */
public final class NodeGraph {

    /**
     * kind is matched against "exec" by nextExec and "value" by valueEdgeInto, so an edge of any
     * other kind is stored but never found by those queries; any field is null when its JSON
     * member is missing or null.
     */
    public static final class Edge {
        public final String kind;
        public final String fromNode, fromPort, toNode, toPort;
        public Edge(String kind, String fromNode, String fromPort, String toNode, String toPort) {
            this.kind = kind; this.fromNode = fromNode; this.fromPort = fromPort;
            this.toNode = toNode; this.toPort = toPort;
        }
    }

    /**
     * Insertion order is JSON order, which is what entries() and entry() return; a repeated id
     * replaces the earlier node but keeps its original position.
     */
    private final Map<String, AbstractNode> nodes = new LinkedHashMap<>();
    /**
     * Queries scan this list in JSON order and stop at the first match, so of two exec edges
     * leaving the same port only the earlier one is ever followed.
     */
    private final List<Edge> edges = new ArrayList<>();
    /** 图级共享变量 */
    private final Map<String, Object> vars = new ConcurrentHashMap<>();

    /**
     * Keyed by n.id, so adding a node with an existing id replaces the old one.
     */
    public void addNode(AbstractNode n) { nodes.put(n.id, n); }
    public void addEdge(Edge e) { edges.add(e); }

    /* ----------------- 从 JSON 加载 ----------------- */

    public static NodeGraph fromJson(JsonObject root) {
        NodeGraph g = new NodeGraph();

        // A missing "nodes" member gives null here, and the loop is skipped, leaving a graph with
        // no nodes.
        JsonArray nodeArr = root.getAsJsonArray("nodes");
        if (nodeArr != null) {
            for (JsonElement e : nodeArr) {
                JsonObject o = e.getAsJsonObject();
                String id = asString(o.get("id"));
                String type = asString(o.get("type"));
                // Literal values go through toJava, e.g. {"n":3,"b":true,"s":"x","o":{"k":1}}
                // becomes a Number, a Boolean, the String "x" and the String {"k":1}.
                Map<String, Object> literals = new LinkedHashMap<>();
                JsonObject lit = o.getAsJsonObject("literals");
                if (lit != null) {
                    for (Map.Entry<String, JsonElement> en : lit.entrySet()) {
                        literals.put(en.getKey(), toJava(en.getValue()));
                    }
                }
                // An unknown type throws straight out of fromJson, so no graph is returned at all,
                // not one with that node missing.
                g.addNode(NodeGraphFactoryRegistry.create(type, id, literals)); // 未注册 → NodeExecException(E_UNKNOWN_TYPE)
            }
        }

        JsonArray edgeArr = root.getAsJsonArray("edges");
        if (edgeArr != null) {
            for (JsonElement e : edgeArr) {
                JsonObject o = e.getAsJsonObject();
                JsonObject from = o.getAsJsonObject("from");
                JsonObject to = o.getAsJsonObject("to");
                // An edge lacking "from" or "to" is dropped without any error.
                if (from == null || to == null) continue;
                String fromNode = asString(from.get("node"));
                String toNode = asString(to.get("node"));
                // Nodes are all loaded first, so this check can accept edges in any order; edges
                // naming an id not among the loaded nodes are dropped, so nodes.get in nextExec
                // finds the target for every loaded edge.
                if (!g.nodes.containsKey(fromNode) || !g.nodes.containsKey(toNode)) continue;
                g.addEdge(new Edge(asString(o.get("kind")), fromNode, asString(from.get("port")),
                        toNode, asString(to.get("port"))));
            }
        }
        return g;
    }

    /* ----------------- 查询 ----------------- */

    public AbstractNode node(String id) { return nodes.get(id); }
    public Collection<AbstractNode> nodes() { return nodes.values(); }
    public Map<String, Object> vars() { return vars; }

    /** 第一个入口节点，无入口时为 null */
    public AbstractNode entry() {
        // With several entry nodes the first in JSON order wins; callers wanting a specific
        // trigger use entries(type).
        List<AbstractNode> list = entries();
        return list.isEmpty() ? null : list.get(0);
    }

    /** 全部入口节点，按 JSON 中出现顺序 */
    public List<AbstractNode> entries() {
        // Recomputed on every call by scanning all nodes; nothing is cached.
        List<AbstractNode> list = new ArrayList<>();
        for (AbstractNode n : nodes.values()) {
            if (n.isEntry()) list.add(n);
        }
        return list;
    }

    /** 指定 type 的入口节点 */
    public List<AbstractNode> entries(String type) {
        List<AbstractNode> list = new ArrayList<>();
        for (AbstractNode n : nodes.values()) {
            if (n.isEntry() && n.type.equals(type)) list.add(n);
        }
        return list;
    }

    /** 由 (nodeId, useExecPort) 沿 exec 边求后继 */
    public AbstractNode nextExec(String nodeId, String useExecPort) {
        // A null result means the node has no exec successor on that port, which GraphRunner
        // treats as the normal end of the run.
        for (Edge e : edges) {
            if ("exec".equals(e.kind) && e.fromNode.equals(nodeId) && e.fromPort.equals(useExecPort)) {
                return nodes.get(e.toNode);
            }
        }
        return null;
    }

    /** 找指向 (nodeId, dataInputKey) 的 value 边 */
    public Edge valueEdgeInto(String nodeId, String dataInputKey) {
        for (Edge e : edges) {
            // Returns the first matching edge, so if two value edges feed the same input the
            // earlier one in JSON wins.
            if ("value".equals(e.kind) && e.toNode.equals(nodeId) && e.toPort.equals(dataInputKey)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 统一节点执行入口。节点抛出的 {@link NodeExecException} 若尚未戳印，则在此戳上
     * 当前执行节点的 id；其它运行期异常包装为 E_RUNTIME 的 {@link NodeExecException}。
     */
    public String runNode(AbstractNode n, NodeContext ctx) {
        try {
            // The returned string names the exec output port to follow next; null ends the run in
            // GraphRunner.
            return n.execute(ctx);
        } catch (NodeExecException e) {
            // stampNode only sets an unset id, so an exception already stamped keeps its first
            // node id and is rethrown unchanged.
            e.stampNode(n.id);
            throw e;
        } catch (RuntimeException e) {
            // Only the message survives; the original exception is not attached, and a null
            // message becomes the text "null" through String.valueOf.
            NodeExecException wrapped = new NodeExecException("E_RUNTIME",
                    String.valueOf(e.getMessage()), Map.of());
            wrapped.stampNode(n.id);
            throw wrapped;
        }
    }

    /* ----------------- JSON 工具 ----------------- */

    private static Object toJava(JsonElement v) {
        // Both a missing value and JSON null become Java null.
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonPrimitive()) {
            JsonPrimitive p = v.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            // Returned as a generic Number, not a specific boxed type such as Integer or Double.
            if (p.isNumber()) return p.getAsNumber();
            return p.getAsString();
        }
        // Arrays and objects are kept as their compact JSON text, e.g. [1,2] becomes the String
        // "[1,2]".
        return v.toString();
    }

    private static String asString(JsonElement e) {
        // A missing member and JSON null both give null; a number gives its text.
        return (e == null || e.isJsonNull()) ? null : e.getAsString();
    }
}
