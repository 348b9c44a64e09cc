/*
 * Action node that reads its "msg" input as a string and shows it through
 * ToolList.printChatMessage, wrapped as a literal Component. It is not an entry node. It returns
 * "out" whether or not anything was printed, so the graph continues in both cases.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc;

import java.util.Map;

import net.minecraft.network.chat.Component;

import pers.XiaoShadiao.skydiao.utils.ToolList;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

public class PrintChatMessageNode extends AbstractNode {

    public static final AbstractNodeFactory<PrintChatMessageNode> FACTORY = new AbstractNodeFactory<>() {
        @Override
        public String getType() {
            return "print_chat_message";
        }

        @Override
        public PrintChatMessageNode createNode(String id, Map<String, Object> literals) {
            return new PrintChatMessageNode(id, literals);
        }
    };

    protected PrintChatMessageNode(String id, Map<String, Object> literals) {
        super(id, FACTORY.getType(), literals);
    }

    @Override
    public String execute(NodeContext ctx) {
        // A null default lets a missing input be told apart from an empty one. An empty string is
        // still passed on to printChatMessage; only a null result skips the call.
        String msg = ctx.inputString(this, "msg", null);
        if (msg != null) {
            // Component.literal uses the text as it is, without a translation-key lookup.
            ToolList.printChatMessage(Component.literal(msg));
        }
        return "out";
    }
}
