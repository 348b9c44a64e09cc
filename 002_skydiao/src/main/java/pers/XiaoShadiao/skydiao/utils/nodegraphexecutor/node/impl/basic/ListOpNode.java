/*
 * Implements seven list node types in one class: each factory binds a type string to an Op, and
 * execute switches on that Op. Every operation except NEW reads its list from the list input
 * through asList, and every operation stores its result on the value port before continuing along
 * "out". Write operations output the same list object they received when it is already a List, so
 * a chain of nodes edits one list in place.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 列表操作节点：通过 {@code enum Op} 区分具体动作，同一份 {@link #execute} 分支实现。
 * list 要么来自 literal 默认值，要么由数据出边上游节点（如 list_new）注入。
 * 写类操作直接修改传入的列表（非 List 的集合先复制为新列表），输出仍然为 "value" 端口的值，便于连续链式操作。
 */
public final class ListOpNode extends AbstractNode {

    public enum Op {
        NEW, ADD, INDEX_OF, GET, REMOVE_AT, CLEAR, TO_SET
    }

    /**
     * Each call makes a factory whose nodes carry the given type string and Op; the constants
     * below are the only callers.
     */
    private static AbstractNodeFactory<ListOpNode> factory(String type, Op op) {
        return new AbstractNodeFactory<>() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public ListOpNode createNode(String id, Map<String, Object> literals) {
                return new ListOpNode(id, type, literals, op);
            }
        };
    }

    public static final AbstractNodeFactory<ListOpNode> NEW        = factory("list_new", Op.NEW);
    public static final AbstractNodeFactory<ListOpNode> ADD        = factory("list_add", Op.ADD);
    public static final AbstractNodeFactory<ListOpNode> INDEX_OF   = factory("list_index_of", Op.INDEX_OF);
    public static final AbstractNodeFactory<ListOpNode> GET        = factory("list_get", Op.GET);
    public static final AbstractNodeFactory<ListOpNode> REMOVE_AT  = factory("list_remove_at", Op.REMOVE_AT);
    public static final AbstractNodeFactory<ListOpNode> CLEAR      = factory("list_clear", Op.CLEAR);
    public static final AbstractNodeFactory<ListOpNode> TO_SET     = factory("list_to_set", Op.TO_SET);

    private final Op op;

    private ListOpNode(String id, String type, Map<String, Object> literals, Op op) {
        super(id, type, literals);
        this.op = op;
    }

    @Override
    public String label() {
        return switch (op) {
            case NEW        -> "创建空列表";
            case ADD        -> "添加列表元素";
            case INDEX_OF   -> "元素取列表索引";
            case GET        -> "索引取列表元素";
            case REMOVE_AT  -> "移除列表索引";
            case CLEAR      -> "移除列表所有元素";
            case TO_SET     -> "列表转集合";
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public String execute(NodeContext ctx) {
        switch (op) {
            case NEW -> ctx.setOutput(id, "value", new ArrayList<>());
            case ADD -> {
                // A missing list becomes a new empty list, so adding to an unconnected port
                // outputs a one-element list.
                List<Object> list = asList(ctx.input(this, "list", null));
                list.add(ctx.input(this, "value", null));
                ctx.setOutput(id, "value", list);
            }
            case INDEX_OF -> {
                List<Object> list = asList(ctx.input(this, "list", null));
                Object target = ctx.input(this, "value", null);
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    // The first match wins, and comparison uses ObjEqualsNode.looseEquals instead
                    // of equals; with no match the output stays -1.
                    if (ObjEqualsNode.looseEquals(list.get(i), target)) { index = i; break; }
                }
                ctx.setOutput(id, "value", index);
            }
            case GET -> {
                List<Object> list = asList(ctx.input(this, "list", null));
                int i = ctx.inputInt(this, "index", 0);
                // The index defaults to 0 and is truncated from numbers, so 1.7 reads element 1;
                // an out-of-range index outputs null instead of throwing.
                ctx.setOutput(id, "value", (i >= 0 && i < list.size()) ? list.get(i) : null);
            }
            case REMOVE_AT -> {
                List<Object> list = asList(ctx.input(this, "list", null));
                int i = ctx.inputInt(this, "index", 0);
                // An out-of-range index leaves the list unchanged; i is an int, so remove deletes
                // by position, not by value.
                if (i >= 0 && i < list.size()) list.remove(i);
                ctx.setOutput(id, "value", list);
            }
            case CLEAR -> {
                List<Object> list = asList(ctx.input(this, "list", null));
                list.clear();
                ctx.setOutput(id, "value", list);
            }
            case TO_SET -> {
                // Keeps first occurrences in input order, finding duplicates with looseEquals
                // against every element kept so far, so [a, b, a] gives {a, b}. The output is a
                // new set, and the input is not changed.
                Set<Object> set = new LinkedHashSet<>();
                for (Object v : asList(ctx.input(this, "list", null))) {
                    boolean exists = false;
                    for (Object s : set) if (ObjEqualsNode.looseEquals(s, v)) { exists = true; break; }
                    if (!exists) set.add(v);
                }
                ctx.setOutput(id, "value", set);
            }
        }
        return "out";
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object v) {
        // A List is returned as the same object, other collections are copied into a new
        // ArrayList, and anything else, null included, gives a new empty list.
        if (v instanceof List)        return (List<Object>) v;
        if (v instanceof Collection<?> c) return new ArrayList<>((Collection<Object>) c);
        return new ArrayList<>();
    }
}
