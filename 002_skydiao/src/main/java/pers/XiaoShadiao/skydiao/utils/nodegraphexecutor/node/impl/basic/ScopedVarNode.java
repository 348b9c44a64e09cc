/*
 * Implements get, set, increment and decrement of named variables in either the per-graph table or
 * the global table, with one class serving eight type ids. Each static factory fixes a scope and
 * an operation when it builds a node. execute checks the name, picks the table by scope, then
 * branches on the operation, and label builds the display name from the same pair. Graph variables
 * come from the context instance via graphVars(), while globals come from the static
 * NodeContext.globalVars().
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 变量家族节点（8 种类型，由一个类派生，消除样板）：做"读取 / 修改 / 自增 / 自减"四种操作获取 / 设置键
 * 值表中的变量。 用户类型 id 一览：
 *
 * <ul>
 *   <li>{@code graph_get_var / graph_set_var / graph_inc_var / graph_dec_var} —— 节点图作用域
 *   <li>{@code global_get_var / global_set_var / global_inc_var / global_dec_var} —— 全局作用域
 * </ul>
 *
 * <p>作用域与数据来源：节点图作用域从 {@link NodeContext#graphVars()} 读写；全局作用域从
 * {@link NodeContext#globalVars()} 读写。
 *
 * <p>数据输入：{@code name}（变量名，必填，非空）、{@code value}（仅 set 用，默认 "0"）。
 * 输出 {@code value}：get 输出读取值，inc/dec 输出新值。 结果始终从 {@code out} 单分支放行。
 */
public final class ScopedVarNode extends AbstractNode {

    /** 变量作用域：节点图或全局。 */
    public enum Scope {
        GRAPH,
        GLOBAL
    }

    /** 操作：读取 / 修改 / 自增 / 自减。 */
    public enum Op {
        GET,
        SET,
        INC,
        DEC
    }

    /**
     * Both values are set by the factory and final, so a node's behaviour cannot change after it
     * is created.
     */
    private final Scope scope;
    private final Op op;

    private ScopedVarNode(String id, String type, Map<String, Object> literals, Scope scope,
                          Op op) {
        super(id, type, literals);
        this.scope = scope;
        this.op = op;
    }

    @Override
    public String label() {
        String s = scope == Scope.GRAPH ? "节点图变量" : "全局变量";
        // This is an exhaustive switch expression over Op with no default, so adding an Op
        // constant stops this from compiling until a label is added for it.
        return switch (op) {
            case GET -> "读取" + s;
            case SET -> "修改" + s;
            case INC -> s + "自增";
            case DEC -> s + "自减";
        };
    }

    @Override
    public String execute(NodeContext ctx) {
        String name = ctx.inputString(this, "name", null);
        // Null and whitespace-only names such as " " are rejected before either table is touched,
        // so on this error nothing is read or written.
        if (name == null || name.isBlank()) {
            throw new NodeExecException("E_EMPTY_VAR_NAME", "变量名不得为空",
                    Map.of("port", "name"));
        }
        Map<String, Object> table = scope == Scope.GRAPH ? ctx.graphVars() :
                NodeContext.globalVars();
        switch (op) {
            // A missing variable yields null from Map.get. GET passes on whatever object is
            // stored, without converting it to a number.
            case GET -> ctx.setOutput(id, "value", table.get(name));
            // SET stores the raw input object, with the text "0" as its fallback, and writes no
            // output for this node.
            case SET -> table.put(name, ctx.input(this, "value", "0"));
            case INC -> {
                // INC stores the result back as a boxed Double, so after an increment the variable
                // holds a number whatever type was there before; for example, 2.0 becomes 3.0.
                double n = NodeContext.numOf(table, name) + 1;
                table.put(name, n);
                ctx.setOutput(id, "value", n);
            }
            case DEC -> {
                // DEC mirrors INC with -1: it writes the new Double both into the table and to the
                // node's "value" output.
                double n = NodeContext.numOf(table, name) - 1;
                table.put(name, n);
                ctx.setOutput(id, "value", n);
            }
        }
        return "out";
    }

    // ===== 工厂：8 种 type =====

    private static AbstractNodeFactory<ScopedVarNode> factory(String type, Scope scope, Op op) {
        // Each call builds an anonymous factory that captures type, scope and op. The same type
        // string is returned by getType and handed to every node it creates, so the two always
        // agree.
        return new AbstractNodeFactory<ScopedVarNode>() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public ScopedVarNode createNode(String id, Map<String, Object> literals) {
                return new ScopedVarNode(id, type, literals, scope, op);
            }
        };
    }

    /**
     * The eight constants cover every Scope × Op pair, and each type id is the scope prefix, the
     * operation and "_var".
     */
    public static final AbstractNodeFactory<ScopedVarNode> GRAPH_GET =
            factory("graph_get_var", Scope.GRAPH, Op.GET);
    public static final AbstractNodeFactory<ScopedVarNode> GRAPH_SET =
            factory("graph_set_var", Scope.GRAPH, Op.SET);
    public static final AbstractNodeFactory<ScopedVarNode> GRAPH_INC =
            factory("graph_inc_var", Scope.GRAPH, Op.INC);
    public static final AbstractNodeFactory<ScopedVarNode> GRAPH_DEC =
            factory("graph_dec_var", Scope.GRAPH, Op.DEC);
    public static final AbstractNodeFactory<ScopedVarNode> GLOBAL_GET =
            factory("global_get_var", Scope.GLOBAL, Op.GET);
    public static final AbstractNodeFactory<ScopedVarNode> GLOBAL_SET =
            factory("global_set_var", Scope.GLOBAL, Op.SET);
    public static final AbstractNodeFactory<ScopedVarNode> GLOBAL_INC =
            factory("global_inc_var", Scope.GLOBAL, Op.INC);
    public static final AbstractNodeFactory<ScopedVarNode> GLOBAL_DEC =
            factory("global_dec_var", Scope.GLOBAL, Op.DEC);
}
