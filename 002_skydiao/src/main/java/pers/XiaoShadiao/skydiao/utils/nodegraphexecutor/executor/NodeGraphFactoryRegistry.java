/*
 * Maps each node type name to its static factory so graph loading can build nodes without
 * reflection. The FACTORIES list is turned into an immutable lookup map once, when the class is
 * initialized, and that step fails if two factories report the same type. create is what
 * NodeGraph.fromJson calls for every node; it throws a NodeExecException with code E_UNKNOWN_TYPE
 * for a type that is not in the map. get and types expose the same map read-only.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.executor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.DecVarNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.GetVarNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.IfNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.IncVarNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.ListOpNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.LogicNotNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MapOpNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathAddNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathCmpNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathDivNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathIntTextNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathModNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathMulNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathRoundTextNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.MathSubNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.ObjContentEmptyNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.ObjEqualsNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.ObjNullNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.OnLoadGraphNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.PrintNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.ScopedVarNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.SetOpNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.SetVarNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrConcatNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrContainsNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrEndsWithNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrReplaceNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrSplitNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrStartsWithNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic.StrTrimNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.GetSelfOnlineInfoNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.OnChatMessageNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.OnClientTickStartNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.OnLevelChangeNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.mc.PrintChatMessageNode;

/**
 * 节点工厂注册表：把「类型名 → {@link AbstractNodeFactory} 静态实例」集中维护，
 * 由 JSON 加载按类型名直接取静态工厂创建节点（不用反射）。
 *
 * <p>一个节点类可注册多个工厂（如 {@link ListOpNode} 的各个静态实例）。
 * 新增节点后，在本类 {@link #FACTORIES} 加它的实例即可。
 */
public final class NodeGraphFactoryRegistry {

    /**
     * Order here only matters for which duplicate is reported; each factory's getType() must
     * differ from all others or class initialization fails.
     */
    private static final List<AbstractNodeFactory<?>> FACTORIES = List.of(
            // 流程
            IfNode.FACTORY,
            // 变量（局部）
            GetVarNode.FACTORY, SetVarNode.FACTORY, IncVarNode.FACTORY, DecVarNode.FACTORY,
            // 作用域变量（图 / 全局）
            ScopedVarNode.GRAPH_GET, ScopedVarNode.GRAPH_SET, ScopedVarNode.GRAPH_INC, ScopedVarNode.GRAPH_DEC,
            ScopedVarNode.GLOBAL_GET, ScopedVarNode.GLOBAL_SET, ScopedVarNode.GLOBAL_INC, ScopedVarNode.GLOBAL_DEC,
            // 数学
            MathAddNode.FACTORY, MathSubNode.FACTORY, MathMulNode.FACTORY, MathDivNode.FACTORY,
            MathModNode.FACTORY, MathCmpNode.FACTORY,
            MathIntTextNode.FACTORY, MathRoundTextNode.FACTORY,
            // 逻辑
            LogicNotNode.FACTORY,
            // 调试
            PrintNode.FACTORY,
            // 字符串
            StrTrimNode.FACTORY, StrConcatNode.FACTORY, StrContainsNode.FACTORY, StrReplaceNode.FACTORY,
            StrStartsWithNode.FACTORY, StrEndsWithNode.FACTORY, StrSplitNode.FACTORY,
            // 对象判定
            ObjEqualsNode.FACTORY, ObjNullNode.FACTORY, ObjContentEmptyNode.FACTORY,
            // 容器：列表 / 集合 / 字典
            ListOpNode.NEW, ListOpNode.ADD, ListOpNode.INDEX_OF, ListOpNode.GET,
            ListOpNode.REMOVE_AT, ListOpNode.CLEAR, ListOpNode.TO_SET,
            SetOpNode.NEW, SetOpNode.ADD, SetOpNode.CONTAINS, SetOpNode.REMOVE, SetOpNode.CLEAR, SetOpNode.TO_LIST,
            MapOpNode.NEW, MapOpNode.PUT, MapOpNode.GET, MapOpNode.HAS_KEY, MapOpNode.REMOVE, MapOpNode.CLEAR,
            // 事件入口与 MC 节点
            OnClientTickStartNode.FACTORY, OnChatMessageNode.FACTORY,
            PrintChatMessageNode.FACTORY, OnLoadGraphNode.FACTORY, OnLevelChangeNode.FACTORY,
            GetSelfOnlineInfoNode.FACTORY);

    /**
     * Filled once in the static block and immutable afterwards, so lookups need no locking.
     */
    private static final Map<String, AbstractNodeFactory<?>> TYPE_TO_FACTORY;

    static {
        // HashMap.put returns the previous value for the key, which is how a duplicate type is
        // caught on the second occurrence.
        Map<String, AbstractNodeFactory<?>> map = new HashMap<>();
        for (AbstractNodeFactory<?> f : FACTORIES) {
            AbstractNodeFactory<?> prev = map.put(f.getType(), f);
            if (prev != null) {
                // Thrown from a static initializer, this fails class initialization with
                // ExceptionInInitializerError, and any later use of the class gets
                // NoClassDefFoundError.
                throw new IllegalStateException("节点类型重复注册：" + f.getType());
            }
        }
        // Map.copyOf rejects null keys, so a factory whose getType() returns null also fails
        // initialization here.
        TYPE_TO_FACTORY = Map.copyOf(map);
    }

    /**
     * Holds static members only and is never instantiated.
     */
    private NodeGraphFactoryRegistry() {
    }

    /** 全部已注册的节点类型名 */
    public static Set<String> types() {
        // The key set of an immutable map, so callers cannot add or remove types through it.
        return TYPE_TO_FACTORY.keySet();
    }

    public static AbstractNodeFactory<?> get(String type) {
        // Returns null for an unknown type instead of throwing; a null type throws
        // NullPointerException, because Map.copyOf maps reject null lookups.
        return TYPE_TO_FACTORY.get(type);
    }

    /**
     * 按类型名创建节点。未注册 → {@link NodeExecException}（code=E_UNKNOWN_TYPE，
     * 人可读消息含类型名与节点 id，二者也放入 detail）。调用处（NodeGraph.fromJson）不包 try。
     */
    public static AbstractNode create(String type, String id, Map<String, Object> literals) {
        // A null type throws NullPointerException here, not E_UNKNOWN_TYPE, for the same reason as
        // in get.
        AbstractNodeFactory<?> f = TYPE_TO_FACTORY.get(type);
        if (f == null) {
            // Map.of also rejects nulls, so a null id reaching this branch raises
            // NullPointerException rather than this exception.
            throw new NodeExecException("E_UNKNOWN_TYPE",
                    "未知节点类型：「" + type + "」（节点 id=" + id + "），请确认对应扩展包已导入",
                    Map.of("type", type, "id", id));
        }
        // The node id and literal map go straight to the factory; what it does with them is up to
        // each factory.
        return f.createNode(id, literals);
    }
}
