/*
 * Decrements the per-run variable named by the name input, writes the new double back, publishes
 * it on the value port and always continues along "out".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 按名把变量减 1，并把新值输出到 value 供后续节点消费。 */
public final class DecVarNode extends AbstractNode {

    public static final AbstractNodeFactory<DecVarNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "dec_var";
        }

        @Override
        public DecVarNode createNode(String id, Map<String, Object> literals) {
            return new DecVarNode(id, literals);
        }
    };

    private DecVarNode(String id, Map<String, Object> literals) {
        super(id, "dec_var", literals);
    }

    @Override
    public String label() {
        return "变量自减";
    }

    @Override
    public String execute(NodeContext ctx) {
        // The name comes from an edge or the name literal; a null or blank name throws
        // NodeExecException with code E_EMPTY_VAR_NAME and the port in its details.
        String name = ctx.inputString(this, "name", null);
        if (name == null || name.isBlank()) {
            throw new NodeExecException("E_EMPTY_VAR_NAME", "变量名不得为空", Map.of("port", "name"));
        }
        // A missing or non-numeric variable counts as 0, so the first decrement of a new name
        // gives -1.0.
        double n = ctx.numVar(name) - 1D;
        ctx.setVar(name, n);
        ctx.setOutput(id, "value", n);
        return "out";
    }
}
