package cn.draridex.framework.service.bpmworkflow.vo;

/**
 * Plain string holder. Every field is null until its setter is called, and no setter checks or
 * trims input.
 */
public class BpmRespContent {
    private String nodeProperty;
    private String text;
    private String to;
    private String roleid;
    private String backApprovalOrgan;
    private String backApprovalPerson;
    /**
     * @return the nodeProperty
     */
    public String getNodeProperty() {
        return nodeProperty;
    }
    /**
     * @param nodeProperty the nodeProperty to set
     */
    public void setNodeProperty(String nodeProperty) {
        this.nodeProperty = nodeProperty;
    }
    /**
     * @return the text
     */
    public String getText() {
        return text;
    }
    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }
    /**
     * @return the to
     */
    public String getTo() {
        return to;
    }
    /**
     * @param to the to to set
     */
    public void setTo(String to) {
        this.to = to;
    }
    /**
     * @return the roleid
     */
    public String getRoleid() {
        return roleid;
    }
    /**
     * @param roleid the roleid to set
     */
    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
    /**
     * @return the backApprovalPerson
     */
    public String getBackApprovalPerson() {
        return backApprovalPerson;
    }
    /**
     * @param backApprovalPerson the backApprovalPerson to set
     */
    public void setBackApprovalPerson(String backApprovalPerson) {
        this.backApprovalPerson = backApprovalPerson;
    }
    /**
     * @return the backApprovalOrgan
     */
    public String getBackApprovalOrgan() {
        return backApprovalOrgan;
    }
    /**
     * @param backApprovalOrgan the backApprovalOrgan to set
     */
    public void setBackApprovalOrgan(String backApprovalOrgan) {
        this.backApprovalOrgan = backApprovalOrgan;
    }
}
