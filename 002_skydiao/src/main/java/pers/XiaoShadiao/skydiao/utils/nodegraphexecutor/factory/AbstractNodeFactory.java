/*
 * Contract for one node type: getType gives its type string, and createNode builds that node from
 * an id and literals.
 */
package pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.factory;

import java.util.Map;

import pers.XiaoShadiao.skydiao.utils.nodegraphexecutor.node.AbstractNode;

/**
 * 节点工厂：按类型字符串创建节点类型，一种节点类型一个工厂。
 */
public abstract class AbstractNodeFactory<T extends AbstractNode> {
    public abstract String getType();
    public abstract T createNode(String id, Map<String, Object> literals);
}
