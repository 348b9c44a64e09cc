/*
 * Immutable result of a failed graph run that Gson turns into JSON for scripts, with code, detail
 * and node for machines and message for people.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

/**
 * 节点图执行错误的结构化对象，可序列化为 JSON 供脚本消费。
 *
 * <p>{@code code}/{@code detail}/{@code node} 是机读字段，{@code message} 是给人看的消息。
 */
public final class NodeGraphError {

    /** 错误所在节点的引用（id 给脚本精确定位用） */
    public static final class NodeRef {
        public final String id;
        public final String type;
        public final String label;
        public NodeRef(String id, String type, String label) {
            this.id = id; this.type = type; this.label = label;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final String code;
    /** 人可读消息 */
    public final String message;
    public final Map<String, Object> detail;
    public final NodeRef node;
    /**
     * The number of the step that failed, counted from 1 by GraphRunner; it is 0 for E_NO_ENTRY,
     * where no node ran.
     */
    public final int step;
    public final List<String> trace;

    public NodeGraphError(String code, String message, Map<String, Object> detail,
                          NodeRef node, int step, List<String> trace) {
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.node = node;
        this.step = step;
        this.trace = trace;
    }

    /** 序列化为 JSON 字符串，供脚本解析消费 */
    public String toJson() {
        // Gson omits null fields by default, so an error with no node reference has no "node" key
        // at all.
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
