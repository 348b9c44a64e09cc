/*
 * Base for graph nodes. Each node holds an id, a type string and a read-only copy of its literal
 * port values, and execute returns the port id of the outgoing edge taken.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 节点抽象类。每种节点的"工作逻辑"由 {@link #execute(NodeContext)} 实现。
 */
public abstract class AbstractNode {

    public final String id;
    public final String type;
    protected final Map<String, Object> literals;

    protected AbstractNode(String id, String type, Map<String, Object> literals) {
        this.id = id;
        this.type = type;
        // Null literals become an empty map; otherwise the entries are copied, so later changes to
        // the caller's map do not reach the node.
        this.literals = literals == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(literals));
    }

    public Object literal(String portId) {
        return literals.get(portId);
    }

    public Object literal(String portId, Object def) {
        Object v = literals.get(portId);
        // A key mapped to null is treated like a missing key and yields def.
        return v == null ? def : v;
    }
    /**
     * 节点显示名；默认返回节点类型。
     */
    public String label() {
        return type;
    }

    /**
     * 执行节点。
     *
     * @return 本次执行所走的出边 portId（如 {@code "out"} / {@code "true"} / {@code "false"}）
     */
    public abstract String execute(NodeContext ctx);

    public boolean isEntry() {
        return false;
    }
}
