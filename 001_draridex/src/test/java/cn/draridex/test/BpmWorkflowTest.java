/*
 * Drives BpmService over HTTP as one logged-in operator. Every helper ends in callJson, which
 * posts a method name and name/value pairs to call.jsp and fails the test unless the status is
 * 200; start and exec build on it to create an instance and run one operation on it. Most tests
 * chain start and exec and then read node names or response codes from the parsed JSON. A few also
 * reach the service bean or the JdbcTemplate directly to query or shape the tables the tags
 * render. All tests share the session and the database, so the sequence test compares relative
 * values rather than fixed ids.
 */
package cn.draridex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.service.BpmService;
import cn.draridex.framework.util.Util;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * BpmService against the BPM stand-in (started by WebApp on a free port), called in requests of a
 * logged-in operator through src/test/webapp/bpm/call.jsp; the wf and wfImg tags.
 */
public class BpmWorkflowTest {

	/**
	 * Client shared by every test of the class; assigned once in login and reused for each
	 * request.
	 */
	private static WebApp admin;

	@BeforeClass
	public static void login() throws Exception {
		// Grants role "01" the three pages before the session is opened, so the operator's
		// requests to them are allowed.
		WebApp.grant("01", "/bpm/call.jsp", "/bpm/wf.jsp", "/bpm/wfImg.jsp");
		admin = new WebApp().login("admin", "admin123");
	}

	/** The JSON of bpmService.method(...); fields are name, value pairs. */
	private static String callJson(String method, String... fields) throws Exception {
		// The form is flat name, value, name, value: the first two slots carry the method and the
		// caller's pairs follow unchanged, so callJson("x", "a", "1") posts [method, x, a, 1].
		String[] form = new String[fields.length + 2];
		form[0] = "method";
		form[1] = method;
		System.arraycopy(fields, 0, form, 2, fields.length);
		WebApp.Response r = admin.post("/bpm/call.jsp", form);
		// With the body as the assertion message, a failing call shows the server's answer instead
		// of a parse error further on.
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	/**
	 * Numbers in the parsed map are doubles, which is why respCode is compared with 0.0 and 1.0.
	 */
	private static Map<String, Object> call(String method, String... fields) throws Exception {
		return Json.parse(callJson(method, fields));
	}

	/**
	 * Returns the raw body, because the answer is compared as the text "true" or "false".
	 */
	private static String signalRight(String roles, String pid, String nodeName) throws Exception {
		return callJson("haveSignalRight", "roles", roles, "pid", pid, "nodeName", nodeName);
	}

	private static String start() throws Exception {
		Map<String, Object> ctx = call("startTask", "processDefinitionName", "zsjy", "recordName", "张三", "content", "申请");
		assertEquals(0.0, ctx.get("respCode"));
		// Going through Number and longValue turns a parsed 9001.0 into "9001", the form exec
		// sends back as pid.
		return String.valueOf(((Number) ctx.get("processInstanceId")).longValue());
	}

	private static Map<String, Object> exec(String pid, String opType, String... fields) throws Exception {
		// Puts pid and opType ahead of the caller's pairs, so exec(p, "signal", "accepter",
		// "1002") posts pid, opType, accepter in that order.
		String[] form = new String[fields.length + 4];
		form[0] = "pid";
		form[1] = pid;
		form[2] = "opType";
		form[3] = opType;
		System.arraycopy(fields, 0, form, 4, fields.length);
		return call("executeTask", form);
	}

	@Test
	public void startTaskTakesARecordIdFromTheSequence() throws Exception {
		Map<String, Object> first = call("startTask", "processDefinitionName", "zsjy", "recordName", "张三");
		Map<String, Object> second = call("startTask", "processDefinitionName", "zsjy", "recordName", "李四");
		assertEquals(0.0, first.get("respCode"));
		assertEquals("受理", first.get("nodeName"));
		assertEquals("1", first.get("isStart"));
		// The second record id must be exactly one more than the first, which shows both were
		// drawn from the same sequence.
		assertEquals(Long.parseLong((String) first.get("recordId")) + 1, Long.parseLong((String) second.get("recordId")));
		assertTrue(((Number) second.get("processInstanceId")).longValue() > ((Number) first.get("processInstanceId")).longValue());

		// An unknown definition does not throw; it answers respCode 1 with the name inside
		// respContent.
		Map<String, Object> none = call("startTask", "processDefinitionName", "no_such");
		assertEquals(1.0, none.get("respCode"));
		assertTrue((String) none.get("respContent"), ((String) none.get("respContent")).contains("no_such"));
	}

	@Test
	public void executeTaskReachesEachOperation() throws Exception {
		// One instance is walked through every opType in turn, and each expected node depends on
		// where the step before left it, so the calls cannot be reordered.
		String pid = start();
		assertEquals("审核", exec(pid, "signal").get("nodeName"));
		exec(pid, "suspend");
		// While suspended, signal is answered with a message and the node does not move; activate
		// re-enables the later operations.
		assertEquals("流程已挂起", exec(pid, "signal").get("respContent"));
		assertEquals(0.0, exec(pid, "activate").get("respCode"));
		assertEquals("已签收：1001", exec(pid, "sign").get("respContent"));
		assertEquals("已催办1次", exec(pid, "hasten").get("respContent"));
		assertEquals("王五", exec(pid, "modify", "recordId", "R1", "recordName", "王五").get("recordName"));
		// dispatch names the node; rollback goes one step back, rollbackHis to the named node
		assertEquals("审批", exec(pid, "dispatch", "transition", "审批").get("nodeName"));
		assertEquals("审核", exec(pid, "rollback").get("nodeName"));
		assertEquals("受理", exec(pid, "rollbackHis", "transition", "受理").get("nodeName"));
		assertEquals("审核", exec(pid, "signal", "transition", "提交").get("nodeName"));
		assertEquals("受理", exec(pid, "undo").get("nodeName"));
		// Moves the instance forward again so that autoFlow runs from the node whose decision
		// script reads "result".
		exec(pid, "signal");
		// autoFlow: the node's decision script takes the record parameter "result"
		Map<String, Object> ended = exec(pid, "autoFlow", "jsonParam", "{\"result\":\"办结\"}");
		assertEquals("结束", ended.get("nodeName"));
		assertEquals("1", ended.get("isEnd"));
		// After the end node, a further signal is answered in respContent rather than by a failing
		// status.
		assertEquals("流程已结束", exec(pid, "signal").get("respContent"));

		// A second instance covers end and delete, because both leave an instance on which no
		// later operation works.
		String other = start();
		assertEquals("1", exec(other, "end").get("isEnd"));
		assertEquals(0.0, exec(other, "delete").get("respCode"));
		assertEquals("流程实例不存在：" + other, exec(other, "signal").get("respContent"));
		// A pid that was never started gives respCode 1 as well.
		assertEquals(1.0, exec("999999", "hasten").get("respCode"));
	}

	@Test
	public void accepterIsSentAsTheReceiverOfTheNextNode() throws Exception {
		// a person (assignment type 1): the task is his alone
		String pid = start();
		// The person named as accepter receives the next node, so the operator's sign is turned
		// away with the assignee named in the message.
		exec(pid, "signal", "accepter", "1002");
		assertEquals("任务已指派给1002", exec(pid, "sign").get("respContent"));
		// "-1": the organisation accepterOrg (type 3)
		pid = start();
		// With accepter "-1" the receiver is the organisation in accepterOrg, and the operator's
		// sign then succeeds.
		exec(pid, "signal", "accepter", "-1", "accepterOrg", "440000");
		assertEquals(0.0, exec(pid, "sign").get("respCode"));
	}

	@Test
	public void transitionsAndWorkFlowData() throws Exception {
		String pid = start();
		// Before the first signal there is no back button, and the first button leads out of the
		// first node and carries the role of its target.
		Map<String, Object> data = call("getWorkFlowData", "pid", pid, "processDefinitionName", "zsjy");
		assertEquals("false", data.get("showBackBtn"));
		assertEquals("WF01", data.get("curNodeRoles"));
		assertEquals("提交", Json.at(data, "btnlist.0.text"));
		assertEquals("WF02", Json.at(data, "btnlist.0.roleid"));
		exec(pid, "signal");

		Map<String, Object> cur = call("getTransitions", "pid", pid, "opType", "currentTransi");
		// respContent holds a bare JSON array; wrapping it as {"l": ...} lets Json.parse, which
		// returns a map, read it.
		List<?> next = (List<?>) Json.parse("{\"l\":" + cur.get("respContent") + "}").get("l");
		assertEquals(2, next.size());
		assertEquals("审批", Json.at(next, "0.to"));
		assertEquals("结束", Json.at(next, "1.to"));
		assertNull(Json.at(next, "1.nodeProperty"));
		assertEquals("0", cur.get("isStart"));
		Map<String, Object> all = call("getTransitions", "pid", pid, "opType", "all");
		// "all" lists every transition of the definition, five for zsjy.
		assertEquals(5, ((List<?>) Json.parse("{\"l\":" + all.get("respContent") + "}").get("l")).size());
		Map<String, Object> prop = call("getTransitions", "pid", pid, "opType", "nodeProperty", "nodeName", "审批");
		assertEquals("WF03", Json.at(prop.get("currentNodeProperty"), "includeParticipants.0.id"));
		Map<String, Object> back = call("getTransitions", "pid", pid, "opType", "rollbackHistory");
		// The rollback history names the operator who completed the first node.
		assertTrue((String) back.get("respContent"), ((String) back.get("respContent")).contains("\"backApprovalPerson\":\"1001\""));

		data = call("getWorkFlowData", "pid", pid, "processDefinitionName", "zsjy");
		// After one signal the same call shows the back button and fills the previous-node fields
		// from the step just done.
		assertEquals("true", data.get("showBackBtn"));
		assertEquals("审核", data.get("curNodeName"));
		assertEquals("WF02", data.get("curNodeRoles"));
		assertEquals("WF03", Json.at(data, "btnlist.0.roleid"));
		assertEquals("END", Json.at(data, "btnlist.1.roleid"));
		assertEquals("受理", data.get("previousNodeName"));
		assertEquals("WF01", data.get("previousNodeRoles"));
		assertEquals("1001", data.get("previousAssigment"));
		assertEquals("440000", data.get("previousAssigmentType"));

		// no instance yet: the start node's transitions, no back button
		data = call("getWorkFlowData", "processDefinitionName", "zsjy");
		assertEquals("false", data.get("showBackBtn"));
		assertEquals("受理", Json.at(data, "btnlist.0.to"));
	}

	@Test
	public void tableQueriesAnswerFromTheSeededTables() throws Exception {
		// Its return value is unused; the call only ensures the application, and with it the bean
		// context, is up before getBean.
		WebApp.port();
		BpmService bpm = Util.getBean("bpmService");
		List<?> history = bpm.getHistoryBypid("9001");
		// Instance 9001 has two seeded work items, and the first carries its state by name.
		assertEquals(2, history.size());
		assertEquals("已办", ((Map<?, ?>) history.get(0)).get("STATE_NAME"));
		assertEquals("/jsp/zsjy/check.jsp", bpm.getWorkUrl("审核", "zsjy").get("URL"));
		// An unknown definition gives an empty map, not null.
		assertTrue(bpm.getWorkUrl("审核", "other").isEmpty());
		assertEquals("toApplyOpr=1|toUnitOpr=0|getItemOpr=1", bpm.getBpmInitAttr("WF01"));
		// An unknown role yields an empty string rather than null.
		assertEquals("", bpm.getBpmInitAttr("NO_SUCH"));

	}

	@Test
	public void signalRightNeedsAnOpenItemOfTheOperatorHisRoleOrHisOrganisation() throws Exception {
		// Same instance and node with different roles: only WF02 holds the open item there.
		assertEquals("true", signalRight("[{\"id\":\"WF02\"}]", "9001", "审核"));
		assertEquals("false", signalRight("[{\"id\":\"WF03\"}]", "9001", "审核"));
		assertEquals("true", signalRight("[{\"id\":\"WF01\"}]", "9003", "受理"));
		// no roles: the operator's organisation still counts
		assertEquals("true", signalRight("[]", "9003", "受理"));
		// done (state 1), or assigned to another operator
		assertEquals("false", signalRight("[{\"id\":\"WF01\"}]", "9001", "受理"));
		// Instance 9002's item at this node belongs to another operator, so even the matching role
		// is refused.
		assertEquals("false", signalRight("[{\"id\":\"WF03\"}]", "9002", "审批"));
	}

	@Test
	public void getOperatorsByRoleOrganisationAndUnit() throws Exception {
		Map<String, Object> r = call("getOperators", "roleid", "WF02");
		// A single role lists both of its operators and returns the toUnitOpr and toApplyOpr flags
		// with them.
		assertEquals(2, ((List<?>) r.get("opList")).size());
		assertEquals("1", r.get("toUnitOpr"));
		assertEquals("0", r.get("toApplyOpr"));
		r = call("getOperators", "roleid", "WF01,WF03", "orgCode", "440000", "unitId", "1");
		assertEquals(2, ((List<?>) r.get("opList")).size());
		// Queried with several roles, an organisation and a unit, the answer carries no toUnitOpr
		// flag.
		assertFalse(r.containsKey("toUnitOpr"));
		// a code ending in 00 also matches its parent; cascade matches by part
		assertEquals(0, ((List<?>) call("getOperators", "roleid", "WF02", "orgCode", "4400").get("opList")).size());
		assertEquals(2, ((List<?>) call("getOperators", "roleid", "WF02", "orgCode", "4400", "cascade", "true").get("opList")).size());
	}

	@Test
	public void wfTagRendersTheButtonBar() throws Exception {
		String pid = start();
		// Signalled once so that the page has both forward buttons and a back button to the first
		// node.
		exec(pid, "signal");
		String page = admin.get("/bpm/wf.jsp?pid=" + pid).body;
		assertTrue(page, page.contains("<form id=\"zsjyForm\" name=\"zsjyForm\" method=\"post\" action=\"zsjy.do\">"));
		assertTrue(page, page.contains("<input name=\"title\" value=\"申请\"/>"));
		assertTrue(page, page.contains("to=\"审批\" roleid=\"WF03\" onclick=\"this.form.opType.value='signal';this.form.transition.value='通过'\">通过</button>"));
		assertTrue(page, page.contains("roleid=\"END\""));
		assertTrue(page, page.contains("class=\"wf-back\" to=\"受理\" roleid=\"WF01\""));
		// No save button is rendered for this node.
		assertFalse(page, page.contains("wf-save"));

		// the engine's record of the instance, as it writes it to the shared database
		Util.getBean("jdbcTemplate", JdbcTemplate.class).update("insert into WF_WORK_ITEM (ID, PROCESSINSTANCE_ID, ACTION_DEF_NAME, STATE,"
				+ " APPROVAL_PERSON, APPROVAL_ORGAN, CREATE_TIME) values (?, ?, '受理', '1', '系统管理员', '440000', TIMESTAMP '2024-03-01 09:00:00')",
				100000 + Long.parseLong(pid), pid);
		// history=1 switches the tag to the table of work items, which now shows the inserted row
		// with its state by name and its time formatted.
		page = admin.get("/bpm/wf.jsp?history=1&pid=" + pid).body;
		assertTrue(page, page.contains("<td>受理</td><td>已办</td><td>系统管理员</td><td>440000</td><td>2024-03-01 09:00:00</td>"));
	}

	@Test
	public void wfImgTagOutlinesTheCurrentNode() throws Exception {
		// wi selects the work item whose node is outlined on the diagram.
		String page = admin.get("/bpm/wfImg.jsp?pid=9001&wi=2").body;
		assertTrue(page, page.contains("流程状态：进行中　当前环节：审核"));
		assertTrue(page, page.contains("<img src=\"/draridex/template/wftemplate/zsjy.png\" width=\"640\" height=\"200\""));
		// the box is moved back by the border width and is higher by it
		assertTrue(page, page.contains("left:256px;top:76px;width:80px;height:44px;border:4px solid red"));
		// no work item: the start node
		assertTrue(admin.get("/bpm/wfImg.jsp?pid=9001").body.contains("left:16px;top:76px"));
		// An unknown def gives an error message in the page in place of the diagram.
		assertTrue(admin.get("/bpm/wfImg.jsp?pid=9001&def=none").body.contains("流程图解析出错"));
		// a node that the layout does not have: the diagram without a box
		JdbcTemplate db = Util.getBean("jdbcTemplate", JdbcTemplate.class);
		// Instance 9009 gets an open item at a node name the layout does not contain.
		db.update("insert into WF_PROCESS_INSTANCE (ID, PROCESS_DEF_ID, STATUS) values (9009, 'zsjy', '2')");
		db.update("insert into WF_WORK_ITEM (ID, PROCESSINSTANCE_ID, ACTION_DEF_NAME, STATE) values (9019, 9009, '补正', '0')");
		page = admin.get("/bpm/wfImg.jsp?pid=9009&wi=9019").body;
		assertTrue(page, page.contains("当前环节：补正") && page.contains("zsjy.png\" width=\"640\"") && !page.contains("wf-img-box"));
		// The image the page refers to is also served by the application.
		assertEquals(200, admin.get("/template/wftemplate/zsjy.png").status);
	}
}
