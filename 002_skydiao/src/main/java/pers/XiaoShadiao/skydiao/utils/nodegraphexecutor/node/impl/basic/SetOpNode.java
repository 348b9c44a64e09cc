/*
 * Implements six set node kinds in one class: each static factory binds a type string to an Op,
 * and execute dispatches on that Op. The set comes in through the "set" input and goes out through
 * "value". An incoming Set is the very instance that ADD, REMOVE and CLEAR change and pass on,
 * while any other collection is copied first. ADD, CONTAINS and REMOVE test membership with
 * ObjEqualsNode.looseEquals, not with the set's own equals.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 集合操作节点：统一实现 set_new/set_add/set_contains/set_remove/set_clear/set_to_list。
 */
public final class SetOpNode extends AbstractNode {

    public enum Op {
        NEW, ADD, CONTAINS, REMOVE, CLEAR, TO_LIST
    }

    /**
     * Builds an anonymous factory that captures type and op, so createNode gives every node of
     * that type the matching Op and passes the same type string to the base node.
     */
    private static AbstractNodeFactory<SetOpNode> factory(String type, Op op) {
        return new AbstractNodeFactory<>() {
            @Override public String getType() { return type; }
            @Override public SetOpNode createNode(String id, Map<String, Object> literals) {
                return new SetOpNode(id, type, literals, op);
            }
        };
    }

    /** 新建空集合。 */
    public static final AbstractNodeFactory<SetOpNode> NEW =
            factory("set_new", Op.NEW);

    /** 集合添加元素。 */
    public static final AbstractNodeFactory<SetOpNode> ADD =
            factory("set_add", Op.ADD);

    /** 集合是否包含元素。 */
    public static final AbstractNodeFactory<SetOpNode> CONTAINS =
            factory("set_contains", Op.CONTAINS);

    /** 集合移除元素。 */
    public static final AbstractNodeFactory<SetOpNode> REMOVE =
            factory("set_remove", Op.REMOVE);

    /** 集合清空所有元素。 */
    public static final AbstractNodeFactory<SetOpNode> CLEAR =
            factory("set_clear", Op.CLEAR);

    /** 集合转列表。 */
    public static final AbstractNodeFactory<SetOpNode> TO_LIST =
            factory("set_to_list", Op.TO_LIST);

    /**
     * Fixed at construction; it selects both the label and the behaviour of execute.
     */
    private final Op op;

    private SetOpNode(String id, String type, Map<String, Object> literals, Op op) {
        super(id, type, literals);
        this.op = op;
    }

    @Override
    public String label() {
        // A switch expression must cover every Op, so a new constant needs a label here.
        return switch (op) {
            case NEW      -> "创建空集合";
            case ADD      -> "添加集合元素";
            case CONTAINS -> "集合是否包含元素";
            case REMOVE   -> "移除集合元素";
            case CLEAR    -> "移除集合所有元素";
            case TO_LIST  -> "集合转列表";
        };
    }

    @Override
    public String execute(NodeContext ctx) {
        switch (op) {
            case NEW -> ctx.setOutput(id, "value", new LinkedHashSet<>());
            // The set's own add would test with equals, so a linear scan with looseEquals runs
            // first and skips a value that matches any existing element; each add costs O(n).
            case ADD -> {
                Set<Object> set = asSet(ctx.input(this, "set", null));
                Object value = ctx.input(this, "value", null);
                boolean exists = false;
                for (Object v : set) {
                    if (ObjEqualsNode.looseEquals(v, value)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    set.add(value);
                }
                ctx.setOutput(id, "value", set);
            }
            case CONTAINS -> {
                Set<Object> set = asSet(ctx.input(this, "set", null));
                Object target = ctx.input(this, "value", null);
                boolean found = false;
                for (Object v : set) {
                    if (ObjEqualsNode.looseEquals(v, target)) {
                        found = true;
                        break;
                    }
                }
                ctx.setOutput(id, "value", found);
            }
            case REMOVE -> {
                Set<Object> set = asSet(ctx.input(this, "set", null));
                Object target = ctx.input(this, "value", null);
                // Iterating a snapshot lets set.remove run without a
                // ConcurrentModificationException, and every matching element is removed, not only
                // the first.
                for (Object v : new ArrayList<>(set)) {
                    if (ObjEqualsNode.looseEquals(v, target)) {
                        set.remove(v);
                    }
                }
                ctx.setOutput(id, "value", set);
            }
            case CLEAR -> {
                Set<Object> set = asSet(ctx.input(this, "set", null));
                set.clear();
                ctx.setOutput(id, "value", set);
            }
            // The list follows the set's iteration order, which is insertion order for a
            // LinkedHashSet built here.
            case TO_LIST -> ctx.setOutput(id, "value", new ArrayList<>(asSet(ctx.input(this, "set", null))));
        }
        return "out";
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> asSet(Object v) {
        // Returns the same instance, so callers change the upstream set. A List such as [1, 1, 2]
        // becomes a new set {1, 2} by equals, and null or any other value yields a fresh empty
        // set.
        if (v instanceof Set<?> s) return (Set<Object>) s;
        if (v instanceof Collection<?> c) return new LinkedHashSet<>(c);
        return new LinkedHashSet<>();
    }
}
