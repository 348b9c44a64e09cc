/*
 * Holds the state of one graph run: per-run variables, computed port outputs and read-only
 * parameters, plus access to the graph's variables and a static table shared by every context.
 * Nodes read inputs through input, which follows a value edge to an upstream output or falls back
 * to the node's literal. Outputs not yet stored are computed on demand by running the upstream
 * node, with nesting capped by a depth counter.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeGraph;

/** 节点执行上下文，区分单次变量、图变量与全局表。 */
public final class NodeContext {

    /**
     * Limit on nested lazy evaluations in output; because the check is depth >= 40, at most 40
     * upstream runs can be nested before reads return null.
     */
    private static final int MAX_DEPTH = 40;

    /** 全局持久变量表：跨次调用数据共享通道。 */
    private static final Map<String, Object> GLOBAL_VARS = new ConcurrentHashMap<>();

    private final NodeGraph graph;
    private final Consumer<String> printer;
    /** 单次执行的瞬时变量：自增 / 自减 / 读变量 / 写变量。不跨次调用。 */
    private final Map<String, Object> vars = new HashMap<>();
    /**
     * Computed port values keyed as "nodeId:portId"; a stored null still counts as evaluated,
     * because output checks containsKey.
     */
    private final Map<String, Object> outputs = new HashMap<>();
    /** 本次执行的传入参数，只读。 */
    private final Map<String, Object> params;
    /**
     * Current nesting of lazy evaluations in output, raised before running an upstream node and
     * restored in a finally block even if that run throws.
     */
    private int depth;

    public NodeContext(NodeGraph graph, Consumer<String> printer) {
        this(graph, printer, Map.of());
    }

    public NodeContext(NodeGraph graph, Consumer<String> printer, Map<String, Object> params) {
        this.graph = graph;
        this.printer = printer;
        this.params = params == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public Object param(String name, Object def) {
        Object v = params.get(name);
        return v == null ? def : v;
    }

    public NodeGraph graph() {
        return graph;
    }

    // ---- 单次瞬时变量 ----

    public Object getVar(String name) {
        return vars.get(name);
    }

    public void setVar(String name, Object value) {
        vars.put(name, value);
    }

    public double numVar(String name) {
        return asDouble(vars.get(name), 0.0D);
    }

    // ---- 图内持久变量 ----

    public Map<String, Object> graphVars() {
        return graph.vars();
    }

    // ---- 全局持久变量 ----

    /** 全局持久表，跨次调用共享。 */
    public static Map<String, Object> globalVars() {
        return GLOBAL_VARS;
    }

    /** 从任意变量表按名取 double。null 表或缺失 → 0。 */
    public static double numOf(Map<String, Object> table, String name) {
        return asDouble(table == null ? null : table.get(name), 0.0D);
    }

    // ---- 输入读取 ----

    public Object input(AbstractNode node, String portId, Object def) {
        NodeGraph.Edge e = graph.valueEdgeInto(node.id, portId);
        // The edge wins over the literal: if the port is connected, a null upstream value yields
        // def, not the literal.
        if (e != null) {
            Object v = output(e.fromNode, e.fromPort);
            return v == null ? def : v;
        }
        Object raw = node.literal(portId);
        return raw == null ? def : raw;
    }

    public double inputNumber(AbstractNode node, String portId, double def) {
        return asDouble(input(node, portId, def), def);
    }

    public int inputInt(AbstractNode node, String portId, int def) {
        // The cast truncates toward zero, so "3.9" gives 3 and -2.5 gives -2.
        return (int) asDouble(input(node, portId, def), def);
    }

    public String inputString(AbstractNode node, String portId, String def) {
        Object v = input(node, portId, def);
        return v == null ? def : String.valueOf(v);
    }

    public boolean inputBool(AbstractNode node, String portId, boolean def) {
        Object v = input(node, portId, def);
        if (v instanceof Boolean b) {
            return b;
        }
        if (v == null) {
            return def;
        }
        // Non-Boolean values are true only if their text is exactly "true", so "TRUE" or 1 give
        // false.
        return "true".equals(String.valueOf(v));
    }

    public void setOutput(String nodeId, String portId, Object value) {
        outputs.put(nodeId + ":" + portId, value);
    }

    /**
     * 读取数据出边的值。若该输出尚未求值，惰性执行上游数据节点。
     * 深度上限防止图中错连的数据环死循环。
     */
    public Object output(String nodeId, String portId) {
        String key = nodeId + ":" + portId;
        if (outputs.containsKey(key)) {
            return outputs.get(key);
        }
        // Past the cap the read yields null without running anything, so input falls back to the
        // caller's def.
        if (depth >= MAX_DEPTH) {
            return null;
        }
        AbstractNode n = graph.node(nodeId);
        if (n == null) {
            return null;
        }
        depth++;
        try {
            graph.runNode(n, this);
        } finally {
            depth--;
        }
        // After the run the key is read again; if the node stored nothing under this port, the
        // result is null.
        return outputs.get(key);
    }

    public void print(Object value) {
        // Null is printed as the text "null"; with no printer the value is dropped.
        if (printer != null) {
            printer.accept(value == null ? "null" : String.valueOf(value));
        }
    }

    /**
     * Numbers convert directly and null gives def; other values are parsed from their trimmed
     * text, so " 2.5 " gives 2.5 while "abc" or true give def.
     */
    private static double asDouble(Object v, double def) {
        if (v instanceof Number n) {
            return n.doubleValue();
        }
        if (v == null) {
            return def;
        }
        try {
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
