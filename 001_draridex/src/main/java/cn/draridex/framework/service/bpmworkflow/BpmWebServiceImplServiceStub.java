/*
 * Calls the remote workflow service over SOAP with Axis2. Each public operation method hands its
 * request and a fresh typed response to call. call wraps the request's BpmWorkflowContext in an
 * element named after the operation and sends it through the single ServiceClient built in the
 * constructor. It then deserializes the reply's return child back into a BpmWorkflowContext. The
 * nested classes are the data types: the context with its transaction entries, and
 * request/response pairs that add nothing to their base classes.
 */
package cn.draridex.framework.service.bpmworkflow;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.databinding.utils.BeanUtil;
import org.apache.axis2.engine.DefaultObjectSupplier;

/**
 * 工作流服务BpmWebServiceImplService的客户端：经Axis2向端点发SOAP请求，
 * 请求元素内为流程上下文context，应答元素内的return为结果上下文
 */
public class BpmWebServiceImplServiceStub {

    /** 服务的命名空间 */
    private static final String NAMESPACE = "http://impl.webService.workflow.vendor.example/";

    /**
     * One client per stub; the endpoint and cleanup options are set once in the constructor and
     * reused by every call.
     */
    private final ServiceClient serviceClient;

    /**
     * @param targetEndpoint 服务端点
     */
    public BpmWebServiceImplServiceStub(String targetEndpoint) throws AxisFault {
        // Uses a ServiceClient with default configuration; creating it can throw AxisFault.
        serviceClient = new ServiceClient();
        // targetEndpoint is the only source of the service address.
        serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
        // 读完应答即释放连接
        serviceClient.getOptions().setCallTransportCleanup(true);
    }

    /**
     * 调用操作operation（首字母小写的请求类名），结果放入response
     */
    private synchronized <T extends ContextResponse> T call(String operation, ContextRequest request, T response) throws RemoteException {
        // call is synchronized, so calls through one stub run one at a time on its single
        // ServiceClient. The request element is the operation name in NAMESPACE with prefix ns,
        // and the context is its single child element, named context.
        OMElement payload = BeanUtil.getOMElement(new QName(NAMESPACE, operation, "ns"), new Object[] { request.context },
                new QName("context"), false, null);
        // sendReceive blocks until the reply arrives; the reply element's child named return, with
        // no namespace, holds the result context.
        OMElement result = serviceClient.sendReceive(payload).getFirstChildWithName(new QName("return"));
        ((ContextResponse) response)._return = (BpmWorkflowContext) BeanUtil.deserialize(BpmWorkflowContext.class, result,
                new DefaultObjectSupplier(), null);
        // The same response object that was passed in is returned, now holding the result in
        // _return.
        return response;
    }

    /**
     * The operation string becomes the request element's local name, so it must match the
     * service's operation exactly. Every method below follows the same pattern with its own name
     * and response type.
     */
    public ExecuteStartTaskResponse executeStartTask(ExecuteStartTask request) throws RemoteException {
        // A fresh response per call means a later call never overwrites an earlier result.
        return call("executeStartTask", request, new ExecuteStartTaskResponse());
    }

    public ExecuteSuspendTaskResponse executeSuspendTask(ExecuteSuspendTask request) throws RemoteException {
        return call("executeSuspendTask", request, new ExecuteSuspendTaskResponse());
    }

    public ExecuteActivateTaskResponse executeActivateTask(ExecuteActivateTask request) throws RemoteException {
        return call("executeActivateTask", request, new ExecuteActivateTaskResponse());
    }

    public ExecuteSignTaskResponse executeSignTask(ExecuteSignTask request) throws RemoteException {
        return call("executeSignTask", request, new ExecuteSignTaskResponse());
    }

    public ExecuteHastenTaskResponse executeHastenTask(ExecuteHastenTask request) throws RemoteException {
        return call("executeHastenTask", request, new ExecuteHastenTaskResponse());
    }

    public ExecuteModifyTaskResponse executeModifyTask(ExecuteModifyTask request) throws RemoteException {
        return call("executeModifyTask", request, new ExecuteModifyTaskResponse());
    }

    public ExecuteDeleteTaskResponse executeDeleteTask(ExecuteDeleteTask request) throws RemoteException {
        return call("executeDeleteTask", request, new ExecuteDeleteTaskResponse());
    }

    public ExecuteUndoTaskResponse executeUndoTask(ExecuteUndoTask request) throws RemoteException {
        return call("executeUndoTask", request, new ExecuteUndoTaskResponse());
    }

    public ExecuteEndFlowResponse executeEndFlow(ExecuteEndFlow request) throws RemoteException {
        return call("executeEndFlow", request, new ExecuteEndFlowResponse());
    }

    public ExecuteSignalTaskResponse executeSignalTask(ExecuteSignalTask request) throws RemoteException {
        return call("executeSignalTask", request, new ExecuteSignalTaskResponse());
    }

    public ExecuteAutoFlowResponse executeAutoFlow(ExecuteAutoFlow request) throws RemoteException {
        return call("executeAutoFlow", request, new ExecuteAutoFlowResponse());
    }

    public ExecuteRollbackTaskResponse executeRollbackTask(ExecuteRollbackTask request) throws RemoteException {
        return call("executeRollbackTask", request, new ExecuteRollbackTaskResponse());
    }

    public ExecuteRollbackHistoryTaskResponse executeRollbackHistoryTask(ExecuteRollbackHistoryTask request) throws RemoteException {
        return call("executeRollbackHistoryTask", request, new ExecuteRollbackHistoryTaskResponse());
    }

    public ExecuteDispatchTaskResponse executeDispatchTask(ExecuteDispatchTask request) throws RemoteException {
        return call("executeDispatchTask", request, new ExecuteDispatchTaskResponse());
    }

    public TransitionsResponse transitions(Transitions request) throws RemoteException {
        return call("transitions", request, new TransitionsResponse());
    }

    public GetProcessDefinitionNodesResponse getProcessDefinitionNodes(GetProcessDefinitionNodes request) throws RemoteException {
        return call("getProcessDefinitionNodes", request, new GetProcessDefinitionNodesResponse());
    }

    public GetNodePropertyResponse getNodeProperty(GetNodeProperty request) throws RemoteException {
        return call("getNodeProperty", request, new GetNodePropertyResponse());
    }

    public RollbackHistoryTransitionResponse rollbackHistoryTransition(RollbackHistoryTransition request) throws RemoteException {
        return call("rollbackHistoryTransition", request, new RollbackHistoryTransitionResponse());
    }

    /**
     * 流程上下文：调用方、流程及业务记录、流向、下一环节接收人；应答中另有respCode（0为成功）、respContent及节点信息
     */
    public static class BpmWorkflowContext {
        private String key;
        private String osName;
        private String userId;
        private String userName;
        private String orgId;
        private String deptId;
        private String processDefinitionName;
        /**
         * A boxed Long, so an unset instance ID stays null rather than 0.
         */
        private Long processInstanceId;
        private String recordId;
        private String recordName;
        private String content;
        private String recordParamJson;
        /**
         * RecordParam_type0 declares no fields, so business parameters have to travel in
         * recordParamJson.
         */
        private RecordParam_type0 recordParam;
        private String transition;
        private String nodeName;
        /**
         * Null until set or added to; addTransactionList creates the array on first use.
         */
        private BpmWorkflowTransaction[] transactionList;
        /**
         * A primitive int that defaults to 0, the value the class comment gives for success, so a
         * context never filled in also reads 0.
         */
        private int respCode;
        private String respContent;
        /**
         * isStart and isEnd are kept as strings, not booleans, holding whatever text the service
         * sends.
         */
        private String isStart;
        private String isEnd;
        private String currentNodeProperty;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getOsName() {
            return osName;
        }

        public void setOsName(String osName) {
            this.osName = osName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public String getProcessDefinitionName() {
            return processDefinitionName;
        }

        public void setProcessDefinitionName(String processDefinitionName) {
            this.processDefinitionName = processDefinitionName;
        }

        public Long getProcessInstanceId() {
            return processInstanceId;
        }

        public void setProcessInstanceId(Long processInstanceId) {
            this.processInstanceId = processInstanceId;
        }

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getRecordName() {
            return recordName;
        }

        public void setRecordName(String recordName) {
            this.recordName = recordName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getRecordParamJson() {
            return recordParamJson;
        }

        public void setRecordParamJson(String recordParamJson) {
            this.recordParamJson = recordParamJson;
        }

        public RecordParam_type0 getRecordParam() {
            return recordParam;
        }

        public void setRecordParam(RecordParam_type0 recordParam) {
            this.recordParam = recordParam;
        }

        public String getTransition() {
            return transition;
        }

        public void setTransition(String transition) {
            this.transition = transition;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public BpmWorkflowTransaction[] getTransactionList() {
            return transactionList;
        }

        public void setTransactionList(BpmWorkflowTransaction[] transactionList) {
            this.transactionList = transactionList;
        }

        public int getRespCode() {
            return respCode;
        }

        public void setRespCode(int respCode) {
            this.respCode = respCode;
        }

        public String getRespContent() {
            return respContent;
        }

        public void setRespContent(String respContent) {
            this.respContent = respContent;
        }

        public String getIsStart() {
            return isStart;
        }

        public void setIsStart(String isStart) {
            this.isStart = isStart;
        }

        public String getIsEnd() {
            return isEnd;
        }

        public void setIsEnd(String isEnd) {
            this.isEnd = isEnd;
        }

        public String getCurrentNodeProperty() {
            return currentNodeProperty;
        }

        public void setCurrentNodeProperty(String currentNodeProperty) {
            this.currentNodeProperty = currentNodeProperty;
        }

        /**
         * Grows the array by one on each call, copying the old entries. With 2 entries, the new
         * one lands at index 2 of a length-3 array; on a null list the result is a one-element
         * array.
         */
        public void addTransactionList(BpmWorkflowTransaction transaction) {
            BpmWorkflowTransaction[] list = new BpmWorkflowTransaction[transactionList == null ? 1 : transactionList.length + 1];
            if (transactionList != null) {
                System.arraycopy(transactionList, 0, list, 0, transactionList.length);
            }
            list[list.length - 1] = transaction;
            transactionList = list;
        }
    }

    /**
     * 下一环节的接收人：assignmentType为1时assignment是人员ID，为3时是机构
     */
    public static class BpmWorkflowTransaction {
        private String assignment;
        private String assignmentType;

        public String getAssignment() {
            return assignment;
        }

        public void setAssignment(String assignment) {
            this.assignment = assignment;
        }

        public String getAssignmentType() {
            return assignmentType;
        }

        public void setAssignmentType(String assignmentType) {
            this.assignmentType = assignmentType;
        }
    }

    /**
     * 业务参数（对象形式，参数以recordParamJson传递）
     */
    public static class RecordParam_type0 {
    }

    /**
     * 请求：以流程上下文为参数
     */
    public abstract static class ContextRequest {
        /**
         * Has only a setter; call reads the field directly, which the enclosing class is allowed
         * to do.
         */
        private BpmWorkflowContext context;

        public void setContext(BpmWorkflowContext context) {
            this.context = context;
        }
    }

    /**
     * 应答：结果上下文
     */
    public abstract static class ContextResponse {
        /**
         * Written only by call; there is no setter, so callers read it through get_return.
         */
        private BpmWorkflowContext _return;

        public BpmWorkflowContext get_return() {
            return _return;
        }
    }

    /**
     * Each request subclass adds nothing to ContextRequest; its type only pairs it with its
     * operation method.
     */
    public static class ExecuteStartTask extends ContextRequest {
    }

    /**
     * Each response subclass likewise only carries the typed _return inherited from
     * ContextResponse.
     */
    public static class ExecuteStartTaskResponse extends ContextResponse {
    }

    public static class ExecuteSuspendTask extends ContextRequest {
    }

    public static class ExecuteSuspendTaskResponse extends ContextResponse {
    }

    public static class ExecuteActivateTask extends ContextRequest {
    }

    public static class ExecuteActivateTaskResponse extends ContextResponse {
    }

    public static class ExecuteSignTask extends ContextRequest {
    }

    public static class ExecuteSignTaskResponse extends ContextResponse {
    }

    public static class ExecuteHastenTask extends ContextRequest {
    }

    public static class ExecuteHastenTaskResponse extends ContextResponse {
    }

    public static class ExecuteModifyTask extends ContextRequest {
    }

    public static class ExecuteModifyTaskResponse extends ContextResponse {
    }

    public static class ExecuteDeleteTask extends ContextRequest {
    }

    public static class ExecuteDeleteTaskResponse extends ContextResponse {
    }

    public static class ExecuteUndoTask extends ContextRequest {
    }

    public static class ExecuteUndoTaskResponse extends ContextResponse {
    }

    public static class ExecuteEndFlow extends ContextRequest {
    }

    public static class ExecuteEndFlowResponse extends ContextResponse {
    }

    public static class ExecuteSignalTask extends ContextRequest {
    }

    public static class ExecuteSignalTaskResponse extends ContextResponse {
    }

    public static class ExecuteAutoFlow extends ContextRequest {
    }

    public static class ExecuteAutoFlowResponse extends ContextResponse {
    }

    public static class ExecuteRollbackTask extends ContextRequest {
    }

    public static class ExecuteRollbackTaskResponse extends ContextResponse {
    }

    public static class ExecuteRollbackHistoryTask extends ContextRequest {
    }

    public static class ExecuteRollbackHistoryTaskResponse extends ContextResponse {
    }

    public static class ExecuteDispatchTask extends ContextRequest {
    }

    public static class ExecuteDispatchTaskResponse extends ContextResponse {
    }

    public static class Transitions extends ContextRequest {
    }

    public static class TransitionsResponse extends ContextResponse {
    }

    public static class GetProcessDefinitionNodes extends ContextRequest {
    }

    public static class GetProcessDefinitionNodesResponse extends ContextResponse {
    }

    public static class GetNodeProperty extends ContextRequest {
    }

    public static class GetNodePropertyResponse extends ContextResponse {
    }

    public static class RollbackHistoryTransition extends ContextRequest {
    }

    public static class RollbackHistoryTransitionResponse extends ContextResponse {
    }

    // 以下为回调类及异常类引用的其他操作的应答与故障消息，本项目不调用这些操作

    public static class FindProcessTransactionByCodeResponse {
    }

    public static class DeleteResponse {
    }

    public static class ExecuteClearTaskResponse {
    }

    public static class ExecuteDrawBackResponse {
    }

    public static class FindLogResponse {
    }

    public static class GetAvailableDefinitionListResponse {
    }

    public static class GetKeyResponse {
    }

    public static class GetProcessTransactionByIdResponse {
    }

    public static class IfBelongstoServiceResponse {
    }

    public static class IsTimeOutResponse {
    }

    public static class ProcessedResponse {
    }

    public static class ReminderResponse {
    }

    public static class RollbackTransitionResponse {
    }

    public static class ShowTaskResponse {
    }

    public static class SignResponse {
    }

    public static class SuspendResponse {
    }

    public static class TodoResponse {
    }

    public static class ValidateServiceResponse {
    }

    public static class BpmServiceExceptionE {
    }
}
