/*
 * Reads a per-run variable by the name input and publishes it on the value port; graph and global
 * tables are not consulted, and control always continues along "out".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor.NodeExecException;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 从单次执行变量表按名读取，输出到 value。未命中变量不抛错，输出 null。 */
public final class GetVarNode extends AbstractNode {

    public static final AbstractNodeFactory<GetVarNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "get_var";
        }

        @Override
        public GetVarNode createNode(String id, Map<String, Object> literals) {
            return new GetVarNode(id, literals);
        }
    };

    private GetVarNode(String id, Map<String, Object> literals) {
        super(id, "get_var", literals);
    }

    @Override
    public String label() {
        return "读取变量";
    }

    @Override
    public String execute(NodeContext ctx) {
        // A null or blank name throws NodeExecException with code E_EMPTY_VAR_NAME instead of
        // reading a variable.
        String name = ctx.inputString(this, "name", null);
        if (name == null || name.isBlank()) {
            throw new NodeExecException("E_EMPTY_VAR_NAME", "变量名不得为空", Map.of("port", "name"));
        }
        // The stored object is passed on unchanged, so a variable set by inc_var comes out as a
        // Double such as 1.0.
        ctx.setOutput(id, "value", ctx.getVar(name));
        return "out";
    }
}
