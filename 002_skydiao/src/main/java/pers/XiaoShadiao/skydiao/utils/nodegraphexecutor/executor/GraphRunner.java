package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 执行引擎：从起点节点沿 exec 边线性前进 → 顺序执行节点 → 汇总 trace / 错误。
 *
 * <ul>
 *   <li>结束 / 无出边：某节点无 exec 后继即到达流程尽头
 *   <li>错误：捕获由 {@link NodeGraph#runNode} 戳印了节点 id 的 {@link NodeExecException}，
 *       转换为 {@link NodeGraphError}（含 code/detail/节点/步号/trace），不向上传播
 * </ul>
 */
public final class GraphRunner {

    /** 最大执行步数（防死循环） */
    public static final int MAX_STEPS = 500;

    /**
     * Nodes and edges are looked up through this graph on every step, so a runner only sees what
     * the graph held when each node was reached.
     */
    private final NodeGraph graph;
    private final Logger logger;
    /**
     * Shared by every run of this runner and reset at the start of each runFrom, so it only ever
     * describes the latest run.
     */
    private final List<String> trace = new ArrayList<>();

    public GraphRunner(NodeGraph graph, Logger logger) {
        this.graph = graph;
        this.logger = logger;
    }

    /** 本次运行经过的节点 id 序列 */
    public List<String> trace() {
        return List.copyOf(trace);
    }

    /** 从第一个入口节点开始执行直至到达结束 / 出错。返回 null 表示成功。 */
    public NodeGraphError run() {
        AbstractNode entry = graph.entry();
        if (entry == null) {
            logger.warn("没有入口节点（isEntry() 为 true 的节点），无法执行。");
            return new NodeGraphError("E_NO_ENTRY", "没有入口节点", Map.of(), null, 0, List.of());
        }
        return runFrom(entry);
    }

    /** 从指定节点开始执行直至到达结束 / 出错。返回 null 表示成功。 */
    public NodeGraphError runFrom(AbstractNode start) {
        return runFrom(start, Map.of());
    }

    /**
     * 从指定节点开始执行直至到达结束 / 出错，并把给定参数交给本次执行的 {@link NodeContext}。
     * 返回 null 表示成功。
     */
    public NodeGraphError runFrom(AbstractNode start, Map<String, Object> varsInit) {
        trace.clear();
        NodeContext ctx = new NodeContext(graph, logger::info, varsInit);
        AbstractNode cur = start;
        int step = 0;
        while (cur != null) {
            // The step is counted before the node runs, so with MAX_STEPS = 500 the 501st node is
            // never executed. Hitting the limit returns an E_MAX_STEPS error naming that node.
            if (++step > MAX_STEPS) {
                logger.warn("执行步数超过 {}，可能存在死循环，已中断。", MAX_STEPS);
                return new NodeGraphError("E_MAX_STEPS", "执行步数超过 " + MAX_STEPS + "，可能存在死循环，已中断",
                        Map.of("maxSteps", MAX_STEPS), ref(cur), step, List.copyOf(trace));
            }
            String next;
            try {
                next = graph.runNode(cur, ctx); // 已戳印 nodeId 的 NodeExecException 在此冒出
            } catch (NodeExecException e) {
                return buildError(e, cur, step);
            }
            // Recorded only after the node succeeds, so an error's trace lists the nodes completed
            // before the failing one.
            trace.add(cur.id);
            // A null port or a port with no exec edge both end the flow here.
            cur = (next == null) ? null : graph.nextExec(cur.id, next);
        }
        return null; // 成功
    }

    /* ---------------- 错误构建 ---------------- */

    private NodeGraphError buildError(NodeExecException e, AbstractNode fallback, int step) {
        // Prefer the stamped id, which may name a node other than the one being run. Fall back to
        // the current node when unstamped or when the id is not in this graph.
        AbstractNode origin = (e.nodeId() != null) ? graph.node(e.nodeId()) : null;
        if (origin == null) origin = fallback;
        NodeGraphError error = new NodeGraphError(
                e.code,
                e.getMessage(),
                e.detail,
                ref(origin),
                step,
                List.copyOf(trace));
        // With no node to name, the error code serves as the log label.
        String label = origin != null ? origin.label() : e.code;
        logger.error("[{}] {}", label, e.getMessage());
        logger.error("错误详情(JSON): {}", error.toJson());
        return error;
    }

    private static NodeGraphError.NodeRef ref(AbstractNode n) {
        return n == null ? null : new NodeGraphError.NodeRef(n.id, n.type, n.label());
    }
}
