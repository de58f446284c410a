/*
 * Plain data holder for one workflow node's properties: flags, a decision script, participant
 * include and exclude lists, extension properties, names, a mode and a term, plus an open-ended
 * map for extra named values.
 */
package cn.draridex.framework.service.bpmworkflow.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BpmCurrentNodeProperty {
    /**
     * The boxed Boolean and Integer fields stay null when unset, so callers must check them before
     * unboxing.
     */
    private Boolean bindingLate;
    private DecisionScript decisionScript;
    /**
     * The three list fields start as empty lists, so their getters return non-null until a setter
     * replaces them, possibly with null.
     */
    private List<ExcludeParticipant> excludeParticipants = new ArrayList<ExcludeParticipant>();
    private List<ExtendProperty> extendProperties = new ArrayList<ExtendProperty>();
    private List<IncludeParticipant> includeParticipants = new ArrayList<IncludeParticipant>();
    private Boolean joinSign;
    private String nodeName;
    private String nodeType;
    private String participateMode;
    private String taskName;
    private Integer term;
    /**
     * Catch-all for properties without a dedicated field, filled one entry at a time.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Boolean getBindingLate() {
        return bindingLate;
    }

    public void setBindingLate(Boolean bindingLate) {
        this.bindingLate = bindingLate;
    }

    public DecisionScript getDecisionScript() {
        return decisionScript;
    }

    public void setDecisionScript(DecisionScript decisionScript) {
        this.decisionScript = decisionScript;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<ExcludeParticipant> getExcludeParticipants() {
        return excludeParticipants;
    }

    /**
     * Replaces the list reference outright rather than merging into the current contents.
     */
    public void setExcludeParticipants(
        List<ExcludeParticipant> excludeParticipants) {
        this.excludeParticipants = excludeParticipants;
    }

    public List<ExtendProperty> getExtendProperties() {
        return extendProperties;
    }

    public void setExtendProperties(List<ExtendProperty> extendProperties) {
        this.extendProperties = extendProperties;
    }

    public List<IncludeParticipant> getIncludeParticipants() {
        return includeParticipants;
    }

    public void setIncludeParticipants(
        List<IncludeParticipant> includeParticipants) {
        this.includeParticipants = includeParticipants;
    }

    public Boolean getJoinSign() {
        return joinSign;
    }

    public void setJoinSign(Boolean joinSign) {
        this.joinSign = joinSign;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getParticipateMode() {
        return participateMode;
    }

    public void setParticipateMode(String participateMode) {
        this.participateMode = participateMode;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Integer getTerm() {
        return term;
    }

    public void setTerm(Integer term) {
        this.term = term;
    }

    /**
     * Hands out the live map, so edits made through it show up in later reads.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Despite the setter name, this adds or overwrites a single key. Calling it twice with the
     * same name keeps only the second value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
