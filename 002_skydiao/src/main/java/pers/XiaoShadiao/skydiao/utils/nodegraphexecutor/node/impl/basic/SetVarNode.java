/*
 * Writes one context variable from the name and value inputs; it sets no output value and only
 * returns "out".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：对变量赋值。
 * 输入：name(string)、value(any，默认 "0")。
 * 副作用是写入上下文变量；变量名为空时抛出异常。
 */
public final class SetVarNode extends AbstractNode {

    /** 修改变量节点的工厂实例。 */
    public static final AbstractNodeFactory<SetVarNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "set_var"; }
        @Override public SetVarNode createNode(String id, Map<String, Object> literals) {
            return new SetVarNode(id, literals);
        }
    };

    private SetVarNode(String id, Map<String, Object> literals) {
        super(id, "set_var", literals);
    }

    @Override
    public String label() {
        return "修改变量";
    }

    @Override
    public String execute(NodeContext ctx) {
        String name = ctx.inputString(this, "name", null);
        // Blank counts as empty, so "  " fails like null. The exception carries code
        // E_EMPTY_VAR_NAME and names the name port in its details.
        if (name == null || name.isBlank()) {
            throw new NodeExecException("E_EMPTY_VAR_NAME", "变量名不得为空",
                    Map.of("port", "name"));
        }
        // An unconnected value stores the string "0", not a number and not null.
        Object value = ctx.input(this, "value", "0");
        // Runs only after the name check, so a failed node leaves the variables untouched.
        ctx.setVar(name, value);
        return "out";
    }
}
