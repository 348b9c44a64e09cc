/*
 * Joins inputs a and b into one string on the value output.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 基础节点：拼接。
 * 输入：a(string)、b(string)。
 * 输出：value(string)。
 */
public final class StrConcatNode extends AbstractNode {

    /** 拼接节点的工厂实例。 */
    public static final AbstractNodeFactory<StrConcatNode> FACTORY = new AbstractNodeFactory<>() {
        @Override public String getType() { return "str_concat"; }
        @Override public StrConcatNode createNode(String id, Map<String, Object> literals) {
            return new StrConcatNode(id, literals);
        }
    };

    private StrConcatNode(String id, Map<String, Object> literals) {
        super(id, "str_concat", literals);
    }

    @Override
    public String label() {
        return "拼接";
    }

    @Override
    public String execute(NodeContext ctx) {
        // Missing inputs default to "", so "null" never appears in the result: a = "foo" with b
        // unset gives "foo".
        String a = ctx.inputString(this, "a", "");
        String b = ctx.inputString(this, "b", "");
        // Plain concatenation with no separator or trimming: "ab" and "cd" give "abcd", and "ab "
        // and " cd" keep both spaces.
        ctx.setOutput(id, "value", a + b);
        return "out";
    }
}
