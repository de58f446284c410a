package cn.draridex.framework.service.bpmworkflow;

/**
 *  BpmWebServiceImplServiceCallbackHandler Callback class, Users can extend this class and implement
 *  their own receiveResult and receiveError methods.
 */
public abstract class BpmWebServiceImplServiceCallbackHandler {
    /**
     * Every receiveResult and receiveError method in this class has an empty body. A subclass that
     * does not override one silently discards that operation's result, and also its error. An
     * exception delivered to an empty receiveError method is neither logged nor rethrown. Override
     * the error handler of each call you use. This field is protected and not final, so subclasses
     * can read or reassign it directly. It may be null when the no-arg constructor was used or
     * null was passed.
     */
    protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking
     * Web service call is finished and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public BpmWebServiceImplServiceCallbackHandler(Object clientData) {
        // Keeps the reference exactly as passed. Later changes the caller makes to that object are
        // visible through getClientData. Passing null behaves the same as the no-arg constructor.
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public BpmWebServiceImplServiceCallbackHandler() {
        // Explicit null, so getClientData returns null for handlers built this way.
        this.clientData = null;
    }

    /**
     * Get the client data
     * @return the client data
     */
    public Object getClientData() {
        // Returns whatever the field holds now, including a value a subclass reassigned after
        // construction.
        return clientData;
    }

    /**
     * call back method for findProcessTransactionByCode method
     * override this method for handling normal response from BpmWebServiceImplService#findProcessTransactionByCode
     */
    public void receiveResultfindProcessTransactionByCode(
        BpmWebServiceImplServiceStub.FindProcessTransactionByCodeResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#findProcessTransactionByCode
    */
    public void receiveErrorfindProcessTransactionByCode(Exception e) {
    }

    /**
     * call back method for executeDeleteTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeDeleteTask
     */
    public void receiveResultexecuteDeleteTask(
        BpmWebServiceImplServiceStub.ExecuteDeleteTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeDeleteTask
    */
    public void receiveErrorexecuteDeleteTask(Exception e) {
    }

    /**
     * call back method for executeModifyTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeModifyTask
     */
    public void receiveResultexecuteModifyTask(
        BpmWebServiceImplServiceStub.ExecuteModifyTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeModifyTask
    */
    public void receiveErrorexecuteModifyTask(Exception e) {
    }

    /**
     * call back method for showTask method
     * override this method for handling normal response from BpmWebServiceImplService#showTask
     */
    public void receiveResultshowTask(
        BpmWebServiceImplServiceStub.ShowTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#showTask
    */
    public void receiveErrorshowTask(Exception e) {
    }

    /**
     * call back method for suspend method
     * override this method for handling normal response from BpmWebServiceImplService#suspend
     */
    public void receiveResultsuspend(
        BpmWebServiceImplServiceStub.SuspendResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#suspend
    */
    public void receiveErrorsuspend(Exception e) {
    }

    /**
     * call back method for executeRollbackHistoryTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeRollbackHistoryTask
     */
    public void receiveResultexecuteRollbackHistoryTask(
        BpmWebServiceImplServiceStub.ExecuteRollbackHistoryTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeRollbackHistoryTask
    */
    public void receiveErrorexecuteRollbackHistoryTask(Exception e) {
    }

    /**
     * call back method for findLog method
     * override this method for handling normal response from BpmWebServiceImplService#findLog
     */
    public void receiveResultfindLog(
        BpmWebServiceImplServiceStub.FindLogResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#findLog
    */
    public void receiveErrorfindLog(Exception e) {
    }

    /**
     * call back method for executeRollbackTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeRollbackTask
     */
    public void receiveResultexecuteRollbackTask(
        BpmWebServiceImplServiceStub.ExecuteRollbackTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeRollbackTask
    */
    public void receiveErrorexecuteRollbackTask(Exception e) {
    }

    /**
     * call back method for executeClearTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeClearTask
     */
    public void receiveResultexecuteClearTask(
        BpmWebServiceImplServiceStub.ExecuteClearTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeClearTask
    */
    public void receiveErrorexecuteClearTask(Exception e) {
    }

    /**
     * call back method for executeUndoTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeUndoTask
     */
    public void receiveResultexecuteUndoTask(
        BpmWebServiceImplServiceStub.ExecuteUndoTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeUndoTask
    */
    public void receiveErrorexecuteUndoTask(Exception e) {
    }

    /**
     * call back method for executeDrawBack method
     * override this method for handling normal response from BpmWebServiceImplService#executeDrawBack
     */
    public void receiveResultexecuteDrawBack(
        BpmWebServiceImplServiceStub.ExecuteDrawBackResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeDrawBack
    */
    public void receiveErrorexecuteDrawBack(Exception e) {
    }

    /**
     * call back method for delete method
     * override this method for handling normal response from BpmWebServiceImplService#delete
     */
    public void receiveResultdelete(
        BpmWebServiceImplServiceStub.DeleteResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#delete
    */
    public void receiveErrordelete(Exception e) {
    }

    /**
     * call back method for getNodeProperty method
     * override this method for handling normal response from BpmWebServiceImplService#getNodeProperty
     */
    public void receiveResultgetNodeProperty(
        BpmWebServiceImplServiceStub.GetNodePropertyResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#getNodeProperty
    */
    public void receiveErrorgetNodeProperty(Exception e) {
    }

    /**
     * call back method for rollbackTransition method
     * override this method for handling normal response from BpmWebServiceImplService#rollbackTransition
     */
    public void receiveResultrollbackTransition(
        BpmWebServiceImplServiceStub.RollbackTransitionResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#rollbackTransition
    */
    public void receiveErrorrollbackTransition(Exception e) {
    }

    /**
     * call back method for executeEndFlow method
     * override this method for handling normal response from BpmWebServiceImplService#executeEndFlow
     */
    public void receiveResultexecuteEndFlow(
        BpmWebServiceImplServiceStub.ExecuteEndFlowResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeEndFlow
    */
    public void receiveErrorexecuteEndFlow(Exception e) {
    }

    /**
     * call back method for todo method
     * override this method for handling normal response from BpmWebServiceImplService#todo
     */
    public void receiveResulttodo(
        BpmWebServiceImplServiceStub.TodoResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#todo
    */
    public void receiveErrortodo(Exception e) {
    }

    /**
     * call back method for rollbackHistoryTransition method
     * override this method for handling normal response from BpmWebServiceImplService#rollbackHistoryTransition
     */
    public void receiveResultrollbackHistoryTransition(
        BpmWebServiceImplServiceStub.RollbackHistoryTransitionResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#rollbackHistoryTransition
    */
    public void receiveErrorrollbackHistoryTransition(Exception e) {
    }

    /**
     * call back method for executeAutoFlow method
     * override this method for handling normal response from BpmWebServiceImplService#executeAutoFlow
     */
    public void receiveResultexecuteAutoFlow(
        BpmWebServiceImplServiceStub.ExecuteAutoFlowResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeAutoFlow
    */
    public void receiveErrorexecuteAutoFlow(Exception e) {
    }

    /**
     * call back method for sign method
     * override this method for handling normal response from BpmWebServiceImplService#sign
     */
    public void receiveResultsign(
        BpmWebServiceImplServiceStub.SignResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#sign
    */
    public void receiveErrorsign(Exception e) {
    }

    /**
     * call back method for getProcessDefinitionNodes method
     * override this method for handling normal response from BpmWebServiceImplService#getProcessDefinitionNodes
     */
    public void receiveResultgetProcessDefinitionNodes(
        BpmWebServiceImplServiceStub.GetProcessDefinitionNodesResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#getProcessDefinitionNodes
    */
    public void receiveErrorgetProcessDefinitionNodes(Exception e) {
    }

    /**
     * call back method for executeHastenTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeHastenTask
     */
    public void receiveResultexecuteHastenTask(
        BpmWebServiceImplServiceStub.ExecuteHastenTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeHastenTask
    */
    public void receiveErrorexecuteHastenTask(Exception e) {
    }

    /**
     * call back method for ifBelongstoService method
     * override this method for handling normal response from BpmWebServiceImplService#ifBelongstoService
     */
    public void receiveResultifBelongstoService(
        BpmWebServiceImplServiceStub.IfBelongstoServiceResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#ifBelongstoService
    */
    public void receiveErrorifBelongstoService(Exception e) {
    }

    /**
     * call back method for executeDispatchTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeDispatchTask
     */
    public void receiveResultexecuteDispatchTask(
        BpmWebServiceImplServiceStub.ExecuteDispatchTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeDispatchTask
    */
    public void receiveErrorexecuteDispatchTask(Exception e) {
    }

    /**
     * call back method for transitions method
     * override this method for handling normal response from BpmWebServiceImplService#transitions
     */
    public void receiveResulttransitions(
        BpmWebServiceImplServiceStub.TransitionsResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#transitions
    */
    public void receiveErrortransitions(Exception e) {
    }

    /**
     * call back method for executeActivateTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeActivateTask
     */
    public void receiveResultexecuteActivateTask(
        BpmWebServiceImplServiceStub.ExecuteActivateTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeActivateTask
    */
    public void receiveErrorexecuteActivateTask(Exception e) {
    }

    /**
     * call back method for executeSignTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeSignTask
     */
    public void receiveResultexecuteSignTask(
        BpmWebServiceImplServiceStub.ExecuteSignTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeSignTask
    */
    public void receiveErrorexecuteSignTask(Exception e) {
    }

    /**
     * call back method for executeStartTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeStartTask
     */
    public void receiveResultexecuteStartTask(
        BpmWebServiceImplServiceStub.ExecuteStartTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeStartTask
    */
    public void receiveErrorexecuteStartTask(Exception e) {
    }

    /**
     * call back method for getKey method
     * override this method for handling normal response from BpmWebServiceImplService#getKey
     */
    public void receiveResultgetKey(
        BpmWebServiceImplServiceStub.GetKeyResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#getKey
    */
    public void receiveErrorgetKey(Exception e) {
    }

    /**
     * call back method for processed method
     * override this method for handling normal response from BpmWebServiceImplService#processed
     */
    public void receiveResultprocessed(
        BpmWebServiceImplServiceStub.ProcessedResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#processed
    */
    public void receiveErrorprocessed(Exception e) {
    }

    /**
     * call back method for getProcessTransactionById method
     * override this method for handling normal response from BpmWebServiceImplService#getProcessTransactionById
     */
    public void receiveResultgetProcessTransactionById(
        BpmWebServiceImplServiceStub.GetProcessTransactionByIdResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#getProcessTransactionById
    */
    public void receiveErrorgetProcessTransactionById(Exception e) {
    }

    /**
     * call back method for executeSuspendTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeSuspendTask
     */
    public void receiveResultexecuteSuspendTask(
        BpmWebServiceImplServiceStub.ExecuteSuspendTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeSuspendTask
    */
    public void receiveErrorexecuteSuspendTask(Exception e) {
    }

    /**
     * call back method for executeSignalTask method
     * override this method for handling normal response from BpmWebServiceImplService#executeSignalTask
     */
    public void receiveResultexecuteSignalTask(
        BpmWebServiceImplServiceStub.ExecuteSignalTaskResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#executeSignalTask
    */
    public void receiveErrorexecuteSignalTask(Exception e) {
    }

    /**
     * call back method for reminder method
     * override this method for handling normal response from BpmWebServiceImplService#reminder
     */
    public void receiveResultreminder(
        BpmWebServiceImplServiceStub.ReminderResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#reminder
    */
    public void receiveErrorreminder(Exception e) {
    }

    /**
     * call back method for isTimeOut method
     * override this method for handling normal response from BpmWebServiceImplService#isTimeOut
     */
    public void receiveResultisTimeOut(
        BpmWebServiceImplServiceStub.IsTimeOutResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#isTimeOut
    */
    public void receiveErrorisTimeOut(Exception e) {
    }

    /**
     * call back method for validateService method
     * override this method for handling normal response from BpmWebServiceImplService#validateService
     */
    public void receiveResultvalidateService(
        BpmWebServiceImplServiceStub.ValidateServiceResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#validateService
    */
    public void receiveErrorvalidateService(Exception e) {
    }

    /**
     * call back method for getAvailableDefinitionList method
     * override this method for handling normal response from BpmWebServiceImplService#getAvailableDefinitionList
     */
    public void receiveResultgetAvailableDefinitionList(
        BpmWebServiceImplServiceStub.GetAvailableDefinitionListResponse result) {
    }

    /**
     * Error handler
     * override this method for handling error response from BpmWebServiceImplService#getAvailableDefinitionList
    */
    public void receiveErrorgetAvailableDefinitionList(Exception e) {
    }
}
