/*
 * Holds one extended property of a node as a name/value string pair.
 */
package cn.draridex.framework.service.bpmworkflow.vo;

/**
 * 节点的扩展属性
 */
public class ExtendProperty {
    private String name;
    private String value;
}
