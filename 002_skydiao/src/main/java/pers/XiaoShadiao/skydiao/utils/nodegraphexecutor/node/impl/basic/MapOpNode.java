/*
 * Implements six map node types with the same factory-per-Op layout as ListOpNode. Except for NEW,
 * execute reads the map input through asMap and the key input as a string; it stores its result on
 * the value port and continues along "out". PUT, REMOVE and CLEAR output the map object they
 * received when it is a Map.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import java.util.LinkedHashMap;
import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 映射(Map)操作节点：结构与 {@link ListOpNode} 相同，新建映射为 {@link LinkedHashMap} 保序。
 * 写类操作直接修改传入的映射；GET/HAS_KEY 只读。key 一律按字符串处理。
 */
public final class MapOpNode extends AbstractNode {

    public enum Op {
        NEW, PUT, GET, HAS_KEY, REMOVE, CLEAR
    }

    private static AbstractNodeFactory<MapOpNode> factory(String type, Op op) {
        return new AbstractNodeFactory<>() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public MapOpNode createNode(String id, Map<String, Object> literals) {
                return new MapOpNode(id, type, literals, op);
            }
        };
    }

    public static final AbstractNodeFactory<MapOpNode> NEW      = factory("map_new", Op.NEW);
    public static final AbstractNodeFactory<MapOpNode> PUT      = factory("map_put", Op.PUT);
    public static final AbstractNodeFactory<MapOpNode> GET      = factory("map_get", Op.GET);
    public static final AbstractNodeFactory<MapOpNode> HAS_KEY  = factory("map_has_key", Op.HAS_KEY);
    public static final AbstractNodeFactory<MapOpNode> REMOVE   = factory("map_remove", Op.REMOVE);
    public static final AbstractNodeFactory<MapOpNode> CLEAR    = factory("map_clear", Op.CLEAR);

    private final Op op;

    private MapOpNode(String id, String type, Map<String, Object> literals, Op op) {
        super(id, type, literals);
        this.op = op;
    }

    @Override
    public String label() {
        return switch (op) {
            case NEW     -> "创建空映射";
            case PUT     -> "设置映射键值";
            case GET     -> "键取映射值";
            case HAS_KEY -> "映射是否包含键";
            case REMOVE  -> "移除映射键";
            case CLEAR   -> "移除映射所有键值";
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public String execute(NodeContext ctx) {
        switch (op) {
            // New maps are LinkedHashMaps, so entries added by later PUTs keep insertion order
            // when iterated.
            case NEW -> ctx.setOutput(id, "value", new LinkedHashMap<String, Object>());
            case PUT -> {
                Map<String, Object> map = asMap(ctx.input(this, "map", null));
                // The key defaults to "" and other values become their String.valueOf text, so a
                // Double 1.0 key is stored as "1.0", not "1".
                map.put(ctx.inputString(this, "key", ""), ctx.input(this, "value", null));
                ctx.setOutput(id, "value", map);
            }
            // A missing key gives null, the same as a key stored with a null value.
            case GET -> ctx.setOutput(id, "value", asMap(ctx.input(this, "map", null)).get(ctx.inputString(this, "key", "")));
            // containsKey is true even when the key holds null, which tells that case apart from
            // GET's null.
            case HAS_KEY -> ctx.setOutput(id, "value", asMap(ctx.input(this, "map", null)).containsKey(ctx.inputString(this, "key", "")));
            case REMOVE -> {
                Map<String, Object> map = asMap(ctx.input(this, "map", null));
                // Removing an absent key leaves the map unchanged and still outputs it.
                map.remove(ctx.inputString(this, "key", ""));
                ctx.setOutput(id, "value", map);
            }
            case CLEAR -> {
                Map<String, Object> map = asMap(ctx.input(this, "map", null));
                map.clear();
                ctx.setOutput(id, "value", map);
            }
        }
        return "out";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object v) {
        // Any Map is returned as the same object through an unchecked cast, so its keys are not
        // checked to be strings; other values, null included, give a new empty LinkedHashMap.
        if (v instanceof Map) return (Map<String, Object>) v;
        return new LinkedHashMap<>();
    }
}
