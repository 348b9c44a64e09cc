/*
 * Compares two untyped inputs loosely, writes the boolean to "value" and continues on "out".
 * FACTORY registers the type "obj_equals". looseEquals settles nulls first, then tries numeric
 * equality through numOrNull, and otherwise compares the text produced by structText, which
 * serializes non-scalar values with the shared Gson instance.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.impl.basic;

import com.google.gson.Gson;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory.AbstractNodeFactory;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;
import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.NodeContext;

/**
 * 对象相等?（{@code obj_equals}）：无类型健壮相等比较，三层策略：
 *
 * <ol>
 *   <li>任一为 null → {@code a == b}
 *   <li>双方都可解析成数字 → 数值相等
 *   <li>兜底：标量取文本、结构体转 JSON，再比较文本
 * </ol>
 */
public final class ObjEqualsNode extends AbstractNode {
    /**
     * A single Gson instance is shared by every node of this type and is used only by structText
     * to turn structured values into JSON text.
     */
    private static final Gson GSON = new Gson();

    public static final AbstractNodeFactory<ObjEqualsNode> FACTORY =
            new AbstractNodeFactory<ObjEqualsNode>() {
                @Override
                public String getType() {
                    return "obj_equals";
                }

                @Override
                public ObjEqualsNode createNode(String id, Map<String, Object> literals) {
                    return new ObjEqualsNode(id, literals);
                }
            };

    private ObjEqualsNode(String id, Map<String, Object> literals) {
        super(id, "obj_equals", literals);
    }

    @Override
    public String label() {
        return "对象相等";
    }

    @Override
    public String execute(NodeContext ctx) {
        Object a = ctx.input(this, "a", null);
        Object b = ctx.input(this, "b", null);
        ctx.setOutput(id, "value", looseEquals(a, b));
        return "out";
    }

    /** null 判断 → 数值相等 → 文本相等，三层弱类型相等。结构体值走兜底字符串比较。 */
    static boolean looseEquals(Object a, Object b) {
        // Null equals only null: (null, null) is true, while (null, "") and (null, "null") are
        // false, even though structText would render null as "null".
        if (a == null || b == null) return a == b;          // null 只能用 == 判
        Double x = numOrNull(a), y = numOrNull(b);          // 两边都能数字就数值相等
        // Numbers and numeric text compare by value, so the Integer 1 and the string "1.0" both
        // become 1.0 and are equal. NaN never equals NaN, so "NaN" against "NaN" returns false
        // here without reaching the text comparison.
        if (x != null && y != null) return x.doubleValue() == y.doubleValue();
        // Mixed pairs end up here. "abc" against "abc" is true. Boolean true against "true" is
        // true because both render as "true". The list [1,2] becomes the JSON text "[1,2]" and so
        // equals the string "[1,2]".
        return structText(a).equals(structText(b));         // 最终兜底：文本
    }

    /** 统一 toString 转换：标量直接 valueOf，结构体走 JSON。让 JSON vs JSON 也能字符串比对。 */
    private static String structText(Object v) {
        if (v == null) return "null";
        if (v instanceof CharSequence || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        return GSON.toJson(v);
    }

    /** Number→double；文本尝试 parseDouble；解析失败返回 null。 */
    private static Double numOrNull(Object v) {
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof CharSequence cs) {
            // parseDouble also accepts forms like "1e3", "Infinity" and a trailing d or f, so
            // "1e3" equals the number 1000. The trim lets " 42 " equal 42.
            try { return Double.parseDouble(cs.toString().trim()); }
            catch (NumberFormatException e) { return null; }
        }
        return null;
    }

}
