package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 节点执行期错误：由节点实现抛出，携带结构化 {@code code} + 人可读消息 + 详情字段。
 *
 * <p>不在节点内直接指定所属节点 id —— 由 {@link NodeGraph#runNode} 统一戳上，
 * 节点只管描述出了什么错误。
 */
public class NodeExecException extends RuntimeException {

    /** 结构化错误码，如 E_RUNTIME / E_UNKNOWN_TYPE */
    public final String code;
    /** 结构化详情，供日志与脚本消费 */
    public final Map<String, Object> detail;
    /**
     * Left unset by the constructors; only stampNode fills it in.
     */
    private String nodeId;

    public NodeExecException(String code, String message, Map<String, Object> detail) {
        super(message);
        this.code = code;
        // Copied into an insertion-ordered, unmodifiable map, so later changes to the caller's map
        // do not show. Null becomes an empty map.
        this.detail = (detail == null) ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(detail));
    }

    /** message 直接取 code 的便捷构造 */
    public NodeExecException(String code, Map<String, Object> detail) {
        this(code, code, detail);
    }

    /** 所属节点 id，尚未戳印时为 null */
    public String nodeId() {
        return nodeId;
    }

    /** 由引擎在捕获时设置所属节点 id（仅首次生效） */
    public void stampNode(String id) {
        // First stamp wins, so a stamp set closer to the throw is kept when the exception is
        // rethrown further out.
        if (nodeId == null) nodeId = id;
    }
}
