/*
 * Holds an excluded participant's id and name as private strings.
 */
package cn.draridex.framework.service.bpmworkflow.vo;

/**
 * 节点排除的参与者
 */
public class ExcludeParticipant {
    private String id;
    private String name;
}
