/*
 * Adds its a and b inputs, each taken from a value edge or a literal, and publishes the double sum
 * on the value port before continuing along "out".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/** 加法：value = a + b，a/b 由数据入边或字面值提供。 */
public final class MathAddNode extends AbstractNode {

    public static final AbstractNodeFactory<MathAddNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "math_add";
        }

        @Override
        public MathAddNode createNode(String id, Map<String, Object> literals) {
            return new MathAddNode(id, literals);
        }
    };

    private MathAddNode(String id, Map<String, Object> literals) {
        super(id, "math_add", literals);
    }

    @Override
    public String label() {
        return "加法";
    }

    @Override
    public String execute(NodeContext ctx) {
        // Missing or unparseable operands count as 0: a = "2" with b = 3 gives 5.0, and a = "2"
        // with b = "x" gives 2.0.
        double a = ctx.inputNumber(this, "a", 0D);
        double b = ctx.inputNumber(this, "b", 0D);
        ctx.setOutput(id, "value", a + b);
        return "out";
    }
}
