/*
 * Entry node whose isEntry returns true. It copies the "msg" parameter from the NodeContext into
 * its own "msg" output and then continues on "out". Its factory builds it under the type key
 * "on_chat_message".
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

public class OnChatMessageNode extends AbstractNode {

    /**
     * Key of the context parameter read in execute. The output key below is the literal "msg", so
     * changing only this constant would separate the parameter name from the output name.
     */
    public static final String PARAM_MSG = "msg";

    public static final AbstractNodeFactory<OnChatMessageNode> FACTORY = new AbstractNodeFactory<>() {

        @Override
        public String getType() {
            return "on_chat_message";
        }

        @Override
        public OnChatMessageNode createNode(String id, Map<String, Object> literals) {
            return new OnChatMessageNode(id,  literals);
        }
    };


    protected OnChatMessageNode(String id,
                                Map<String, Object> literals) {
        super(id, FACTORY.getType(), literals);
    }


    @Override
    public String label() {
        return "收到聊天";
    }

    @Override
    public boolean isEntry() {
        return true;
    }

    @Override
    public String execute(NodeContext ctx) {

        // The empty-string fallback is passed to param for use when no "msg" parameter is set.
        ctx.setOutput(id, "msg", ctx.param(PARAM_MSG, ""));

        return "out";
    }
}
