/*
 * Connects application code to a remote BPM workflow web service through a generated Axis2 stub,
 * and reads workflow history, permissions and operators from database tables and views through
 * Spring's JdbcTemplate. Each workflow call builds a context holding the configured key and OS
 * name plus the current operator's id, name, org and dept. It fills in request fields from a DTO's
 * data map and sends the context through one stub operation, chosen by an opType string. It then
 * logs the response, where response code 0 means success. getWorkFlowData chains two
 * getTransitions calls into a map that describes buttons and nodes. The stub and the JdbcTemplate
 * live in static fields that are created lazily and shared by every instance.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.BpmWorkflowContext;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.BpmWorkflowTransaction;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteActivateTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteAutoFlowResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteDeleteTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteDispatchTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteEndFlowResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteHastenTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteModifyTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteRollbackHistoryTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteRollbackTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteSignTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteSignalTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteStartTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteSuspendTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.ExecuteUndoTaskResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.GetNodePropertyResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.GetProcessDefinitionNodes;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.GetProcessDefinitionNodesResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.RecordParam_type0;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.RollbackHistoryTransitionResponse;
import cn.draridex.framework.service.bpmworkflow.BpmWebServiceImplServiceStub.TransitionsResponse;
import cn.draridex.framework.service.bpmworkflow.vo.BpmCurrentNodeProperty;
import cn.draridex.framework.service.bpmworkflow.vo.BpmRespContent;
import cn.draridex.framework.service.bpmworkflow.vo.IncludeParticipant;
import cn.draridex.framework.service.workflow.IWorkflow;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.beans.IntrospectionException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;

/**
 * 工作流处理类
 */
@Service
@Repository(value = "bpmService")
public class BpmService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BpmService.class);

    private static final QName SERVICE_NAME = new QName("http://impl.webService.workflow.vendor.example/", "BpmWebServiceImplService");

    /**
     * Shared by all instances and set on the first successful getBpmWebService call. The public
     * workflow methods reach it only after getBpmWebContext, so it is non-null by the time they
     * call it.
     */
    private static BpmWebServiceImplServiceStub workflowservice = null;

    /**
     * Filled lazily by getBpmWebService or queryWithParams, whichever runs first, from the bean
     * named "jdbcTemplate".
     */
    private static JdbcTemplate jdbcTemplate;

    /**
     * Builds the stub once and keeps it in a static field. It also fetches jdbcTemplate on first
     * use.
     */
    private static BpmWebServiceImplServiceStub getBpmWebService() throws IntrospectionException {
        // The URL is read on every call, but only the first successful build uses it, so a later
        // change to Environment does not reach an existing stub.
        String webServiceUrl = Environment.BPM_WORKFLOW_WSDL_LOCATION;

        // If building the stub fails, the AxisFault is wrapped in AppException EFW0116 and the
        // field stays null, so the next call tries again.
        if (workflowservice == null) {
            try {
                workflowservice = new BpmWebServiceImplServiceStub(webServiceUrl);
            } catch (AxisFault e) {
                e.printStackTrace();
                throw new AppException("EFW0116", e, "");
            }
        }
        if (jdbcTemplate == null) {
            jdbcTemplate = Util.getBean("jdbcTemplate", JdbcTemplate.class);
        }
        return workflowservice;
    }

    private static BpmWorkflowContext getBpmWebContext() throws IntrospectionException {
        // Called only for its side effect: it makes sure the static stub and JdbcTemplate exist
        // before callers use workflowservice directly.
        getBpmWebService();

        BpmWorkflowContext bpmContext = new BpmWebServiceImplServiceStub.BpmWorkflowContext();
        bpmContext.setKey(Environment.BPM_WORKFLOW_KEY);
        bpmContext.setOsName(Environment.BPM_WORKFLOW_OSNAME);
        // Each getter reads the current operator from DTOUtil. The operator's BAE001 value becomes
        // the context's orgId and OperUnitID becomes deptId.
        bpmContext.setUserId(DTOUtil.getUserInfo().getOperID());
        bpmContext.setUserName(DTOUtil.getUserInfo().getOperName());
        bpmContext.setOrgId(DTOUtil.getUserInfo().getBAE001());
        bpmContext.setDeptId(DTOUtil.getUserInfo().getOperUnitID());
        return bpmContext;
    }

    /**
     * 功能：获取数字字符串
     */
    private String getYwlsStr() {
        List<Map<String, Object>> rst = null;
        // Takes the next value of the SEQ_BPM_WORKFLOW sequence as a single row. Concatenating
        // with "" turns the number into text, so 1024 becomes "1024".
        String sql = "select SEQ_BPM_WORKFLOW.nextval AS YWID from DUAL";
        try {
            rst = getParamsBySQL(sql);
            return rst.get(0).get("YWID") + "";
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException("EFW0116", null, "");
        }
    }

    /**
     * 启动流程
     *
     * @param processDefinitionName
     * @param recordName
     * @param content
     * @param jsonParam
     * @return
     * @throws Exception
     */
    public BpmWorkflowContext startTask(String processDefinitionName, String recordName, String content, String jsonParam)
            throws Exception {
        // 产生数字流水号
        String recordId = getYwlsStr();
        LOGGER.debug("BPMWF-executeStartTask start recordId::" + recordId);

        // Getting the context first also builds the stub, so the workflowservice call below does
        // not hit a null field.
        BpmWorkflowContext paramContext = getBpmWebContext();
        paramContext.setProcessDefinitionName(processDefinitionName);
        paramContext.setRecordId(recordId);
        paramContext.setRecordName(recordName);
        paramContext.setContent(content);
        paramContext.setRecordParamJson(jsonParam);
        // An empty RecordParam_type0 is attached, and the record parameters travel only as the
        // JSON string set just above.
        paramContext.setRecordParam(new RecordParam_type0());

        // 调用BPM服务
        BpmWebServiceImplServiceStub.ExecuteStartTask executeStartTask = new BpmWebServiceImplServiceStub.ExecuteStartTask();
        executeStartTask.setContext(paramContext);
        BpmWebServiceImplServiceStub.ExecuteStartTaskResponse response = workflowservice.executeStartTask(executeStartTask);
        BpmWorkflowContext returnContext = response.get_return();

        // A non-zero response code is only logged, not thrown, so callers must check getRespCode
        // on the returned context themselves.
        if (returnContext.getRespCode() == 0) {
            LOGGER.info("executeStart success:" + parseObjectToGson(returnContext));
        } else {
            LOGGER.info("executeStart error:" + returnContext.getRespCode() + "：" + returnContext.getRespContent());
        }
        return returnContext;
    }

    /**
     * 按opType执行流程操作
     *
     * @param dto
     * @return
     * @throws Exception
     */
    public BpmWorkflowContext executeTask(IDTO dto) throws Exception {
        // Every value is cast to String, so a non-String value under any of these keys throws
        // ClassCastException before any remote call.
        Map<String, Object> args = dto.getData();

        String pid = (String) args.get("pid");
        String wid = (String) args.get("wid");
        String opType = (String) args.get("opType");
        String comment = (String) args.get("comment");
        String transition = (String) args.get("transition");
        String nodeName = (String) args.get("nodeName");
        String jsonParam = (String) args.get("jsonParam");
        String accepter = (String) args.get("accepter");// 接收人
        String accepterorgCode = (String) args.get("accepterOrg");// 接收人机构
        String accepterUnitId = (String) args.get("accepterUnitId"); // 接收人所在的部门ID
        LOGGER.debug("BPMWF-executeTask start opType：" + opType);

        BpmWorkflowContext paramContext = getBpmWebContext();

        // pid is required and must be numeric: a missing or non-numeric value makes Long.valueOf
        // throw NumberFormatException here.
        Long processInstancefId = Long.valueOf(pid);// 流程实例id
        paramContext.setProcessInstanceId(processInstancefId);
        // The free-text comment travels in the recordName slot, and wid becomes the recordId. The
        // modify branch overrides both.
        paramContext.setRecordName(comment);// 备注
        paramContext.setRecordParamJson(jsonParam);
        paramContext.setRecordParam(new RecordParam_type0());
        paramContext.setRecordId(wid);
        // transition and nodeName are set only when present, so absent keys leave the context's
        // own values untouched.
        if (transition != null) {
            paramContext.setTransition(transition);
        }
        if (nodeName != null) {
            paramContext.setNodeName(nodeName);
        }
        // 当接收人ID/机构id不为空时
        if (accepter != null && !"".equals(accepter)) {
            if ("-1".equals(accepter)) { // -1格式情况，使用机构人员取
                BpmWorkflowTransaction trans = new BpmWebServiceImplServiceStub.BpmWorkflowTransaction();
                trans.setAssignmentType("3");
                trans.setAssignment(accepterorgCode);
                paramContext.addTransactionList(trans);

            } else { // 具体人员选择
                // 设置下一环节接收人
                BpmWorkflowTransaction trans = new BpmWebServiceImplServiceStub.BpmWorkflowTransaction();
                trans.setAssignmentType("1");
                trans.setAssignment(accepter);
                paramContext.addTransactionList(trans);
            }
        }

        BpmWorkflowContext returnContext = null;
        // Each branch wraps the same prepared context in its own request type and calls the
        // matching stub operation. The first equal opType wins.
        if ("suspend".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteSuspendTask task = new BpmWebServiceImplServiceStub.ExecuteSuspendTask();
            task.setContext(paramContext);
            ExecuteSuspendTaskResponse response = workflowservice.executeSuspendTask(task);

            returnContext = response.get_return();
        } else if ("activate".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteActivateTask task = new BpmWebServiceImplServiceStub.ExecuteActivateTask();
            task.setContext(paramContext);
            ExecuteActivateTaskResponse response = workflowservice.executeActivateTask(task);

            returnContext = response.get_return();
        } else if ("sign".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteSignTask task = new BpmWebServiceImplServiceStub.ExecuteSignTask();
            task.setContext(paramContext);
            ExecuteSignTaskResponse response = workflowservice.executeSignTask(task);

            returnContext = response.get_return();
        } else if ("hasten".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteHastenTask task = new BpmWebServiceImplServiceStub.ExecuteHastenTask();
            task.setContext(paramContext);
            ExecuteHastenTaskResponse response = workflowservice.executeHastenTask(task);

            returnContext = response.get_return();
        } else if ("modify".equals(opType)) {
            // modify takes recordId and recordName from their own keys, replacing the wid and
            // comment set above. Missing keys set them to null.
            paramContext.setRecordId((String) args.get("recordId"));
            paramContext.setRecordName((String) args.get("recordName"));

            BpmWebServiceImplServiceStub.ExecuteModifyTask task = new BpmWebServiceImplServiceStub.ExecuteModifyTask();
            task.setContext(paramContext);
            ExecuteModifyTaskResponse response = workflowservice.executeModifyTask(task);

            returnContext = response.get_return();
        } else if ("delete".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteDeleteTask task = new BpmWebServiceImplServiceStub.ExecuteDeleteTask();
            task.setContext(paramContext);
            ExecuteDeleteTaskResponse response = workflowservice.executeDeleteTask(task);

            returnContext = response.get_return();
        } else if ("undo".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteUndoTask task = new BpmWebServiceImplServiceStub.ExecuteUndoTask();
            task.setContext(paramContext);
            ExecuteUndoTaskResponse response = workflowservice.executeUndoTask(task);

            returnContext = response.get_return();
        } else if ("end".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteEndFlow task = new BpmWebServiceImplServiceStub.ExecuteEndFlow();
            task.setContext(paramContext);
            ExecuteEndFlowResponse response = workflowservice.executeEndFlow(task);

            returnContext = response.get_return();
        } else if ("signal".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteSignalTask task = new BpmWebServiceImplServiceStub.ExecuteSignalTask();
            task.setContext(paramContext);
            ExecuteSignalTaskResponse response = workflowservice.executeSignalTask(task);
            returnContext = response.get_return();
        } else if ("autoFlow".equals(opType)) {
            // autoFlow, rollbackHis and dispatch set the transition without the null check used
            // above, so a missing transition is passed on as null.
            paramContext.setTransition(transition);

            BpmWebServiceImplServiceStub.ExecuteAutoFlow task = new BpmWebServiceImplServiceStub.ExecuteAutoFlow();
            task.setContext(paramContext);
            ExecuteAutoFlowResponse response = workflowservice.executeAutoFlow(task);
            returnContext = response.get_return();
        } else if ("rollback".equals(opType)) {
            BpmWebServiceImplServiceStub.ExecuteRollbackTask task = new BpmWebServiceImplServiceStub.ExecuteRollbackTask();
            task.setContext(paramContext);
            ExecuteRollbackTaskResponse response = workflowservice.executeRollbackTask(task);

            returnContext = response.get_return();
        } else if ("rollbackHis".equals(opType)) {
            paramContext.setTransition(transition);

            BpmWebServiceImplServiceStub.ExecuteRollbackHistoryTask task = new BpmWebServiceImplServiceStub.ExecuteRollbackHistoryTask();
            task.setContext(paramContext);
            ExecuteRollbackHistoryTaskResponse response = workflowservice.executeRollbackHistoryTask(task);

            returnContext = response.get_return();
        } else if ("dispatch".equals(opType)) {
            // transition定义：下一节点名称
            paramContext.setTransition(transition);
            BpmWebServiceImplServiceStub.ExecuteDispatchTask task = new BpmWebServiceImplServiceStub.ExecuteDispatchTask();
            task.setContext(paramContext);
            ExecuteDispatchTaskResponse response = workflowservice.executeDispatchTask(task);

            returnContext = response.get_return();
        } else {
            // Any opType not listed above, including null, falls through to start task with the
            // already prepared context, which includes the process instance id.
            BpmWebServiceImplServiceStub.ExecuteStartTask task = new BpmWebServiceImplServiceStub.ExecuteStartTask();
            task.setContext(paramContext);
            ExecuteStartTaskResponse response = workflowservice.executeStartTask(task);

            returnContext = response.get_return();
        }

        // The response is logged the same way for every opType, and the context is returned
        // whether or not the code is 0.
        if (returnContext.getRespCode() == 0) {
            LOGGER.info("executeTask success :" + parseObjectToGson(returnContext));
        } else {
            LOGGER.info("executeTask error :" + returnContext.getRespCode() + "：" + returnContext.getRespContent());
        }

        return returnContext;
    }

    /**
     * 获取流程的走向
     *
     * @param dto
     * @return
     * @throws Exception
     */
    public BpmWorkflowContext getTransitions(IDTO dto) throws Exception {
        Map<String, Object> args = dto.getData();

        // A missing pid or wid becomes "", so the Long conversion below is skipped for new flows.
        // wid is only used in the log line.
        String pid = (String) (args.get("pid") == null ? "" : args.get("pid"));
        String wid = (String) (args.get("wid") == null ? "" : args.get("wid"));
        String opType = (String) args.get("opType");
        String jsonParam = (String) args.get("jsonParam");
        String transition = (String) args.get("transition");
        String nodeName = (String) args.get("nodeName");

        String processDefinitionName = (String) args.get("processDefinitionName");
        LOGGER.debug("BPMWF-getTransitions start [pid=" + pid + "   wid=" + wid + "   opType=" + opType + "   nodeName=" + nodeName + "]");

        BpmWorkflowContext paramContext = getBpmWebContext();
        // A non-empty pid must be numeric, or Long.valueOf throws NumberFormatException.
        if (!"".equals(pid)) {
            Long processInstancefId = Long.valueOf(pid);
            paramContext.setProcessInstanceId(processInstancefId);
        }
        // The process definition name is set even when null, so a lookup by pid alone sends a null
        // name.
        paramContext.setProcessDefinitionName(processDefinitionName);
        paramContext.setRecordParamJson(jsonParam);
        paramContext.setRecordParam(new RecordParam_type0());
        if (transition != null) {
            paramContext.setTransition(transition);
        }
        if (nodeName != null) {
            paramContext.setNodeName(nodeName);
        }

        BpmWorkflowContext returnContext = null;
        // "rollbackHistory" and "rollback" both call rollbackHistoryTransition. Any other value,
        // including null, gets the same transitions call as "currentTransi".
        if ("currentTransi".equals(opType)) {
            BpmWebServiceImplServiceStub.Transitions transitionsVo = new BpmWebServiceImplServiceStub.Transitions();
            transitionsVo.setContext(paramContext);
            TransitionsResponse response = workflowservice.transitions(transitionsVo);
            returnContext = response.get_return();
        } else if ("all".equals(opType)) {
            GetProcessDefinitionNodes transitionsVo = new GetProcessDefinitionNodes();
            transitionsVo.setContext(paramContext);
            GetProcessDefinitionNodesResponse response = workflowservice.getProcessDefinitionNodes(transitionsVo);
            returnContext = response.get_return();
        } else if ("nodeProperty".equals(opType)) {
            BpmWebServiceImplServiceStub.GetNodeProperty transitionsVo = new BpmWebServiceImplServiceStub.GetNodeProperty();
            transitionsVo.setContext(paramContext);
            GetNodePropertyResponse response = workflowservice.getNodeProperty(transitionsVo);
            returnContext = response.get_return();
        } else if ("rollbackHistory".equals(opType)) {
            BpmWebServiceImplServiceStub.RollbackHistoryTransition transitionsVo = new BpmWebServiceImplServiceStub.RollbackHistoryTransition();
            transitionsVo.setContext(paramContext);
            RollbackHistoryTransitionResponse response = workflowservice.rollbackHistoryTransition(transitionsVo);
            returnContext = response.get_return();
        } else if ("rollback".equals(opType)) {
            BpmWebServiceImplServiceStub.RollbackHistoryTransition transitionsVo = new BpmWebServiceImplServiceStub.RollbackHistoryTransition();
            transitionsVo.setContext(paramContext);
            RollbackHistoryTransitionResponse response = workflowservice.rollbackHistoryTransition(transitionsVo);
            returnContext = response.get_return();
        } else {
            BpmWebServiceImplServiceStub.Transitions transitionsVo = new BpmWebServiceImplServiceStub.Transitions();
            transitionsVo.setContext(paramContext);
            TransitionsResponse response = workflowservice.transitions(transitionsVo);
            returnContext = response.get_return();
        }

        if (returnContext.getRespCode() == 0) {
            LOGGER.info("getTransitions success:(" + opType + ")" + parseObjectToGson(returnContext));
        } else {
            LOGGER.info("getTransitions error:(" + opType + ")" + returnContext.getRespCode() + "：" + returnContext.getRespContent());
        }

        return returnContext;
    }

    /**
     * 功能:获取当前节点和下一个节点的相关信息 返回值：Map中包含以下信息 "btnlist"，当前节点可操作的流向集合；"showBackBtn"，是否显示退回按钮；
     * "curNodeRoles"/"curNodeName"，当前节点的角色ID和名称；"previousNodeName"/"previousNodeRoles"/"previousAssigment"/"previousAssigmentType"，
     * 退回节点的信息；"isEnd"，当前流程是否结束；"pid"，流程实例ID
     */
    public Map getWorkFlowData(IDTO dto) throws AppException, IntrospectionException {
        Map returnMap = new HashMap();
        // Missing pid and wid become "". These values are then copied into the DTO that DTOUtil
        // returns, not read from there.
        String pid = (String) (dto.getData().get("pid") == null ? "" : dto.getData().get("pid"));
        String wid = (String) (dto.getData().get("wid") == null ? "" : dto.getData().get("wid"));
        String ProcessDefinitionName = (String) dto.getData().get("processDefinitionName");
        BpmCurrentNodeProperty previousnode = null;
        LOGGER.debug("BPMWF-getWorkFlowData start:[pid=" + pid + ";wid=" + wid + "]");

        try {
            // The keys are written into the DTO returned by DTOUtil.getDTO(), not into the dto
            // argument. Its existing opType, pid, wid and processDefinitionName are overwritten
            // and stay changed after this method returns.
            DTOUtil.getDTO().getData().put("opType", "currentTransi");
            DTOUtil.getDTO().getData().put("pid", pid);
            DTOUtil.getDTO().getData().put("wid", wid);
            DTOUtil.getDTO().getData().put("processDefinitionName", ProcessDefinitionName);
            BpmWorkflowContext currentContext = getTransitions(DTOUtil.getDTO());// 获取当前和下一节点的信息

            LOGGER.debug("BPMWF-IsStart:" + currentContext.getIsStart());
            LOGGER.debug("BPMWF-IsEnd:" + currentContext.getIsEnd());

            String jsonRespContent = currentContext.getRespContent();
            List<BpmRespContent> btnlist = new ArrayList();
            // The response content is a JSON array of outgoing transitions. Null or empty content
            // gives an empty list and so no buttons.
            List<BpmRespContent> nodelist = parseJsonArrayWithGson(jsonRespContent, BpmRespContent.class);
            for (BpmRespContent bpm : nodelist) {

                // A transition whose target has node properties gets its participant ids joined,
                // such as "3,7". One without properties gets the marker roleid "END".
                if (bpm.getNodeProperty() != null) {
                    BpmCurrentNodeProperty nodeproperty = parseJsonWithGson(bpm.getNodeProperty(), BpmCurrentNodeProperty.class);
                    bpm.setRoleid(this.getRoleIdByIncludeParticipants(nodeproperty.getIncludeParticipants()));
                } else {
                    bpm.setRoleid("END");
                }
                btnlist.add(bpm);
                LOGGER.debug("BPMWF-transn1:" + bpm.getTo());
            }
            String showBackBtn = "true";
            // Concatenating with "" lets the flag compare as text whatever its type; only "1"
            // hides the back button.
            if ("1".equals(currentContext.getIsStart() + "")) {// 开始节点，不显示退回
                showBackBtn = "false";
            }
            if ("1".equals(currentContext.getIsEnd() + "")) {// 结束节点，不显示退回
                showBackBtn = "false";
            }

            // Without a pid there is no running instance, so there is no back button and no
            // current node roles or name. Otherwise the current node's properties JSON must be
            // present to parse.
            if (pid == null || "".equals(pid)) {// 不是打开流程的情况，用默认，
                showBackBtn = "false";
            } else {
                String jsonCurrentNodeProperty = currentContext.getCurrentNodeProperty();
                BpmCurrentNodeProperty nodeProperty = parseJsonWithGson(jsonCurrentNodeProperty, BpmCurrentNodeProperty.class);
                List<IncludeParticipant> rolelist = nodeProperty.getIncludeParticipants();
                String rolesids = this.getRoleIdByIncludeParticipants(rolelist);
                returnMap.put("curNodeRoles", rolesids);
                returnMap.put("curNodeName", nodeProperty.getNodeName());
            }
            if ("true".equals(showBackBtn)) { // 需要显示退回按钮

                // This reuses the pid, wid and definition name written above and only switches
                // opType, so the second getTransitions call looks up the node to return to.
                DTOUtil.getDTO().getData().put("opType", "rollback");

                BpmWorkflowContext previousContext = getTransitions(DTOUtil.getDTO());// 获取上一节点的信息
                List<BpmRespContent> previounodeList = parseJsonArrayWithGson(previousContext.getRespContent(), BpmRespContent.class);
                // Only the first returned node is used. An empty list makes get(0) throw, and the
                // catch below turns that into AppException.
                BpmRespContent bpmRespContent = previounodeList.get(0);

                String previousNodeJson = bpmRespContent.getNodeProperty();

                previousnode = parseJsonWithGson(previousNodeJson, BpmCurrentNodeProperty.class);
                returnMap.put("previousNodeName", previousnode.getNodeName());
                returnMap.put("previousNodeRoles", this.getRoleIdByIncludeParticipants(previousnode.getIncludeParticipants()));
                returnMap.put("previousAssigment", bpmRespContent.getBackApprovalPerson());// 上一节点中，办理该
                                                                                           // 节点的人员
                returnMap.put("previousAssigmentType", bpmRespContent.getBackApprovalOrgan());// 上一节点中，办理该节点的的组织
            }

            LOGGER.debug("BPMWF-showBackBtn:" + showBackBtn);
            returnMap.put("showBackBtn", showBackBtn);
            returnMap.put("btnlist", btnlist);
            // pid is taken from the response, not from the input, so the map carries the instance
            // id the service reports.
            returnMap.put("pid", currentContext.getProcessInstanceId());
            returnMap.put("isEnd", currentContext.getIsEnd() + "");

            return returnMap;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException("EFW0116", null, "出现异常：请联系管理员！");
        }
    }

    /**
     * 功能：获取具体流向记录
     *
     * @param pid
     * @return
     */
    public List getHistoryBypid(String pid) {
        List historylist = new ArrayList();
        String sql = "";
        try {
            // Maps state codes to labels: 0 pending, 1 done, 2 hastened, 3 suspended, 8 signed, 9
            // returned, and anything else "other". rownum numbers the rows, and content is always
            // an empty string.
            StringBuffer wheresb = new StringBuffer("select rownum,node_name,");
            wheresb.append(
                    "(CASE state  WHEN '0' THEN '待办' WHEN '1' THEN '已办'  WHEN '2' THEN '催办'  WHEN '3' THEN '挂起' WHEN '8' THEN '签收' WHEN '9' THEN '退回' ELSE '其他' END) state_name,");
            wheresb.append("APPROVAL_PERSON,APPROVAL_ORGAN,  create_time,'' content");
            wheresb.append(" from V_BPM_PROCESS_TRANSACTION  t where processinstance_id = ?");
            sql = wheresb.toString();

            LOGGER.info("getHistoryBypid start sql:" + sql);
            // pid is bound as a parameter. Any query failure becomes AppException EFW0116.
            historylist = queryWithParams(sql, pid);
            return historylist;
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException("EFW0116", null, "");
        }
    }

    /**
     * 功能：判断当前人是否有某一个Button按钮的的权限
     *
     * @param rolelist
     * @param pid
     * @param node_name
     * @return
     */
    public boolean haveSignalRight(List<IncludeParticipant> rolelist, String pid, String node_name) throws AppException, IntrospectionException {
        boolean result = false;
        String sql = "";
        String rolesids = "";
        List<Object> roleIds = new ArrayList<Object>();
        // Builds one placeholder per role. Roles with ids 3 and 7 give "?,?" and the bind values
        // "3" and "7".
        if (rolelist.size() > 0) {
            for (IncludeParticipant includerole : rolelist) {
                rolesids += "?,";
                roleIds.add(String.valueOf(includerole.getId()));
            }
            rolesids = rolesids.substring(0, rolesids.length() - 1);
        } else {
            // No roles: the role condition matches nothing, as "in(null)" is never true.
            rolesids = "null";
        }
        try {
            // Only rows in state 0, 2 or 8 count. A row matches if it is assigned to the operator
            // directly (type 1), to a right the operator holds (type 2), or to the operator's
            // BAE001 value (type 3).
            StringBuffer wheresb = new StringBuffer("select id from V_BPM_PROCESS_TRANSACTION  t where state in('0','2','8')");
            wheresb.append(" and node_name=?");
            wheresb.append(" and processinstance_id=?");
            wheresb.append(" and ( ( ASSIGNMENTTYPE='1' and  ASSIGNMENT=?) ");

            wheresb.append("or ( ASSIGNMENTTYPE='2' and exists ");
            wheresb.append(" (select 1 from fw_operator2right b where b.OPERID=?  and b.rightid in(")
                    .append(rolesids).append(" ) ) )");
            wheresb.append(" or ( ASSIGNMENTTYPE='3' and ASSIGNMENT=?) )");
            sql = wheresb.toString();
            // 绑定参数顺序与语句中的占位符一致
            List<Object> params = new ArrayList<Object>();
            params.add(node_name);
            params.add(pid);
            // The operator id is bound twice: first for the type 1 assignment, then for the
            // fw_operator2right lookup. The role ids follow them because their placeholders come
            // next in the statement.
            params.add(DTOUtil.getUserInfo().getOperID());
            params.add(DTOUtil.getUserInfo().getOperID());
            params.addAll(roleIds);
            params.add(DTOUtil.getUserInfo().getBAE001());
            LOGGER.debug("BPMWF-haveSignalRight sql:" + sql);
            List<Map<String, Object>> rst = null;
            rst = queryWithParams(sql, params.toArray());
            // A single matching row is enough to grant the right.
            if (!rst.isEmpty()) {
                result = true;
            }
        } catch (Exception e) {
            // Errors are only printed, so any failure makes the method return false.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据当前节点名称获取该节点的权限信息
     *
     * @param nodeName 当前节点名称
     * @param procssDefID 流程ID
     * @return FW_RIGHT中对应的记录（RIGHTID、URL、BUSSFUNCID、RIGHTNAME、ACTION_DEF_ID），无记录时返回空Map
     */
    public Map<String, String> getWorkUrl(String nodeName, String procssDefID) throws Exception {
        String sql = "select RIGHTID,URL,BUSSFUNCID,RIGHTNAME,ACTION_DEF_ID from FW_RIGHT where ACTION_DEF_ID =? AND RIGHTNAME=?";
        LOGGER.debug("BPMWF-getWorkUrl:" + sql);
        List<Map<String, Object>> rst = null;
        try {
            // The bind order is the process definition id, then the node name, matching
            // ACTION_DEF_ID and then RIGHTNAME in the statement.
            rst = queryWithParams(sql, procssDefID, nodeName);
            if (rst.isEmpty()) {
                return new HashMap();
            }
            // When several rows match, only the first is returned.
            return (Map) rst.get(0);
        } catch (Exception e) {
            // Query errors are only printed, and the caller gets an empty map, the same as when no
            // row matches.
            e.printStackTrace();
        }
        return new HashMap();
    }

    /**
     * 根据所提供的角色和所有信息，查询出具有该角色的人员（含有子机构）
     *
     * @param dto 包含参数:
     *            <li>"roleid" 角色ID，多个角色用"," 分开</li> <li>"orgCode" 机构id</li> <li>"cascade" 是否包含路径地区</li>
     *            <li>"unitId" 部门ID</li>
     * @return 返回值：Map,其中包含属性: <li>"opList" 具有该角色的人员的列表</li> <li>单个角色时还包含"toApplyOpr"、"toUnitOpr"、"getItemOpr"</li>
     */
    public Map<String, Object> getOperators(IDTO dto) throws AppException, IntrospectionException, Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        String cascade = (String) dto.getData().get("cascade");
        String orgCode = (String) dto.getData().get("orgCode");
        String unitId = (String) dto.getData().get("unitId");
        String rolesids = (String) dto.getData().get("roleid");
        List<Map<String, Object>> rst = null;

        // roleid must be present, since indexOf is called on it directly. A value with no comma
        // counts as one role and also gets the three attribute values read from that role's ATTR1.
        if (rolesids.indexOf(",") == -1) {
            String attr = this.getBpmInitAttr(rolesids);// 单个角色，取角色的属性
            LOGGER.debug("BPMWF-getBpmInitAttr:" + attr);
            String toApplyOpr = search(IWorkflow.Attr.TOAPPLYOPR.toString(), attr);// 上报人
            String toUnitOpr = search(IWorkflow.Attr.TOUNITOPR.toString(), attr);// 报送人
            String getItemOpr = search(IWorkflow.Attr.GETITEMOPR.toString(), attr);// 收件人
            result.put("toApplyOpr", toApplyOpr);
            result.put("toUnitOpr", toUnitOpr);
            result.put("getItemOpr", getItemOpr);
        }
        // 每个角色对应一个绑定参数
        String[] roleIds = rolesids.split(",", -1);
        List<Object> params = new ArrayList<Object>();
        StringBuilder rolePlaceholders = new StringBuilder();
        for (int i = 0; i < roleIds.length; i++) {
            rolePlaceholders.append(i == 0 ? "?" : ",?");
            params.add(roleIds[i]);
        }
        String sql = " select A.OPERID, A.OPERNAME,A.BAE001,A.OPERUNITID,A.OPERTYPE2 from FW_OPERATOR A WHERE A.OPERID IN( SELECT DISTINCT(OPERID) FROM  fw_operator2right B WHERE B.RIGHTID in ("
                + rolePlaceholders + ") ) ";

        StringBuffer orgWhere = new StringBuffer(sql);
        // cascade "true" in any case matches the org code anywhere in BAE001: "3201" binds
        // "%3201%". A code ending in "00" also accepts the code without that suffix: "320100"
        // binds "320100" and "3201". Other codes must match exactly.
        if (orgCode != null && !"".equals(orgCode)) {// 判断是否有置定机构
            orgWhere.append(" and BAE001 ");
            if ("true".equalsIgnoreCase(cascade)) {// 模糊匹配机构
                orgWhere.append(" LIKE ?");
                params.add("%" + orgCode + "%");
            } else {
                if (orgCode.endsWith("00")) {
                    orgWhere.append(" IN (?,?)");
                    params.add(orgCode);
                    params.add(orgCode.substring(0, orgCode.length() - 2));
                } else {
                    orgWhere.append(" = ?");
                    params.add(orgCode);
                }
            }
        }
        // The unit filter is added only for a non-empty unitId, and its bind value comes last,
        // after the role and org values.
        if (unitId != null && !"".equals(unitId)) {// 判断是否有置定部门
            orgWhere.append(" and operunitId= ?");
            params.add(unitId);
        }
        LOGGER.debug("BPMWF-getOperators sql:" + orgWhere.toString());
        rst = null;
        try {
            // A query failure becomes AppException EFW0116. On success, opList is the list of
            // matching rows.
            rst = queryWithParams(orgWhere.toString(), params.toArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppException("EFW0116", null, "");
        }
        result.put("opList", rst);
        return result;
    }

    /**
     * 功能：获取角色的属性
     *
     * @param roleId 角色ID
     * @return 角色的属性
     */
    public String getBpmInitAttr(String roleId) {
        String sql = "select ATTR1 from FW_RIGHT where RIGHTID =?";
        List<Map<String, Object>> rst = null;
        try {
            // Returns ATTR1 of the first matching right. No row or a query error both return "".
            rst = queryWithParams(sql, roleId);
            if (rst.isEmpty()) {
                return "";
            }
            return (String) rst.get(0).get("ATTR1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins participant ids with commas: ids 3 and 7 give "3,7", and an empty list gives "". The
     * list itself must not be null.
     */
    public String getRoleIdByIncludeParticipants(List<IncludeParticipant> rolelist) {
        String result = "";
        if (rolelist.size() > 0) {
            for (IncludeParticipant includerole : rolelist) {
                result += (includerole.getId() + ",");
            }
            result = result.substring(0, result.length() - 1);
            return result;
        } else {
            return result;
        }
    }

    /**
     * 功能：获取json数组
     */
    public static <T> List<T> parseJsonArrayWithGson(String jsonData, Class<T> type) {
        List<T> result = new ArrayList<T>();
        // Null or empty input gives an empty list. Otherwise the top-level JSON must be an array,
        // or getAsJsonArray throws IllegalStateException.
        if (jsonData == null || "".equals(jsonData)) {
            return result;
        } else {
            JsonArray array = new JsonParser().parse(jsonData).getAsJsonArray();
            // Each element is converted on its own into the requested type with default Gson
            // settings.
            for (final JsonElement elem : array) {
                result.add(new Gson().fromJson(elem, type));
            }
            return result;
        }
    }

    /**
     * 功能：json字符串转换为普通的java对象
     */
    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        // Unlike the array helper, there is no empty check here, so the input must be a JSON value
        // that Gson can map onto the type.
        JsonElement elem = new JsonParser().parse(jsonData);
        return new Gson().fromJson(elem, type);
    }

    /**
     * 功能：普通对象转换为json字符串
     */
    public static String parseObjectToGson(Object obj) {
        // Uses default settings, so fields holding null are left out of the output.
        Gson gson = new GsonBuilder().create();
        String result = gson.toJson(obj);
        return result;
    }

    /**
     * 将json字符串转成map对象
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Null or empty input gives an empty map. Otherwise the top-level JSON must be an object.
        if (json == null || "".equals(json)) {
            return map;
        }
        JsonParser parser = new JsonParser();
        JsonObject jsonObj = parser.parse(json).getAsJsonObject();

        Set<Map.Entry<String, JsonElement>> entrySet = jsonObj.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, JsonElement> entry = iter.next();
            String key = entry.getKey();
            // Values stay as Gson JsonElement objects and are not unwrapped: {"a":1} maps "a" to a
            // JsonPrimitive holding 1, not to an Integer.
            Object value = entry.getValue();
            map.put(key, value);
        }
        return map;
    }

    /**
     * map对象转成json字符串
     */
    public static <T> String parseMapToJson(Map<String, T> map) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        return jsonStr;
    }

    /**
     * 功能：根据传入的Select语句查询出List.
     *
     * @param sql 查询的数据库语句
     * @return 返回数据List
     */
    public List<Map<String, Object>> getParamsBySQL(String sql) {
        // Passes no bind values, so it suits fixed statements such as the sequence query.
        List<Map<String, Object>> outParamList = queryWithParams(sql);
        return outParamList;
    }

    /**
     * 功能：根据带"?"占位符的Select语句和绑定参数查询出List.
     */
    private List<Map<String, Object>> queryWithParams(String sql, Object... params) {
        // Fetched here too, because a query can run before any workflow call has set the field.
        if (jdbcTemplate == null) {
            jdbcTemplate = Util.getBean("jdbcTemplate", JdbcTemplate.class);
        }
        // Each row comes back as a map keyed by column label, which is why callers read keys such
        // as "YWID" and "ATTR1".
        return jdbcTemplate.queryForList(sql, params);
    }

    private String search(String attr, String attrs) {
        // attrs holds pairs in the form "key=value|key=value". Empty input gives "".
        if (Util.isEmpty(attrs)) {
            return "";
        }
        String[] attrStr = attrs.split("\\|");
        for (int i = 0; i < attrStr.length; i++) {
            String[] keyValue = attrStr[i].split("=");
            // Keys compare without regard to case: "A=1|B=2" searched for "b" returns "2". No
            // matching key returns "".
            if (attr.equalsIgnoreCase(keyValue[0])) {
                return keyValue[1];
            }
        }
        return "";
    }

    public static void main(String[] args) throws Exception {
        try {
            BpmService bpmService = new BpmService();
            // Starts one flow with a sample definition name, record name and content and an empty
            // JSON parameter, then prints the response code and content.
            BpmWorkflowContext returnContext = bpmService.startTask("zsjy", "zhangsan", "zhagnsanxiangceshi", "");
            System.out.println("executeStart:" + returnContext.getRespCode() + "：" + returnContext.getRespContent());
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }
}
