/*
 * Holds one node's decision script text in a single private field.
 */
package cn.draridex.framework.service.bpmworkflow.vo;

/**
 * 节点的决策脚本：自动流转时由业务参数决定流向，如"${result}"取参数result的值为流向名
 */
public class DecisionScript {
    private String script;
}
