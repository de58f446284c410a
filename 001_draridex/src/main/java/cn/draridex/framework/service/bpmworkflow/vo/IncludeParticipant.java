/*
 * Holds a participant's id and name; only the id has a getter.
 */
package cn.draridex.framework.service.bpmworkflow.vo;

/**
 * 节点的参与者（角色），id为权限表FW_RIGHT的RIGHTID
 */
public class IncludeParticipant {
    private String id;
    private String name;

    public String getId() {
        return id;
    }
}
