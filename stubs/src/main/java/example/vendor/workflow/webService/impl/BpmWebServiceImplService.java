/*
 * Stand-in (stubs/): the BPM workflow server behind BpmWebServiceImplServiceStub is a whole engine
 * that no registry serves. This is a plain SOAP server on loopback (the JDK's HTTP server and DOM)
 * that answers the operations the client sends: it checks the calling system's name and key,
 * keeps process instances in memory and follows one small process definition, "zsjy":
 * 开始 -启动-> 受理 -提交-> 审核 -通过-> 审批 -同意-> 结束, and 审核 -办结-> 结束; the roles of the
 * task nodes are the rights WF01, WF02, WF03; 审核 decides by the record parameter "result".
 * Start: java -cp stubs/target/classes example.vendor.workflow.webService.impl.BpmWebServiceImplService PORT OSNAME KEY
 */
package example.vendor.workflow.webService.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The workflow service: one SOAP operation per request, the context in, the context out.
 */
public class BpmWebServiceImplService {

	private static final String NAMESPACE = "http://impl.webService.workflow.vendor.example/";

	/** The definition: node, type, role id, role name, decision script, then "transition>target"... */
	private static final String[][] ZSJY = {
			{ "开始", "start", "", "", "", "启动>受理" },
			{ "受理", "task", "WF01", "受理", "", "提交>审核" },
			{ "审核", "task", "WF02", "审核", "${result}", "通过>审批", "办结>结束" },
			{ "审批", "task", "WF03", "审批", "", "同意>结束" },
			{ "结束", "end", "", "", "" } };

	private static final Map<String, String[][]> DEFINITIONS = new HashMap<String, String[][]>();

	static {
		DEFINITIONS.put("zsjy", ZSJY);
	}

	/** One handled step of an instance: node, operator id, operator's organisation. */
	private static class Step {
		final String node;
		final String user;
		final String org;

		Step(String node, String user, String org) {
			this.node = node;
			this.user = user;
			this.org = org;
		}
	}

	/** A process instance. */
	private static class Instance {
		long id;
		String definition;
		String recordId;
		String recordName;
		String node;
		String state = "running";
		String signedBy;
		/** The receiver of the current task: assignment type ("1" person, "3" organisation) and value. */
		String[] assignment;
		int hastened;
		List<Step> history = new ArrayList<Step>();
	}

	private final Map<Long, Instance> instances = new HashMap<Long, Instance>();

	private long nextId = 1;

	private final String osName;

	private final String key;

	public BpmWebServiceImplService(String osName, String key) {
		this.osName = osName;
		this.key = key;
	}

	/** Starts the service on 127.0.0.1:port (0 = a free port) and returns its endpoint. */
	public static String start(int port, String osName, String key) throws IOException {
		final BpmWebServiceImplService service = new BpmWebServiceImplService(osName, key);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> service.handle(exchange));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/bpm/services/BpmWebServiceImplService";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("BPM stand-in: " + start(Integer.parseInt(args[0]), args[1], args[2]));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element operation = firstChild(firstChild(envelope, "Body"), null);
			Map<String, String> in = new HashMap<String, String>();
			List<String[]> transactions = new ArrayList<String[]>();
			for (Node n = firstChild(operation, "context").getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "transactionList".equals(n.getLocalName())) {
					Element t = (Element) n;
					transactions.add(new String[] { text(t, "assignmentType"), text(t, "assignment") });
				} else if (n instanceof Element && !"true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
					in.put(n.getLocalName(), n.getTextContent());
				}
			}
			Map<String, String> out;
			synchronized (this) {
				out = answer(operation.getLocalName(), in, transactions);
			}
			StringBuilder body = new StringBuilder("<ns:").append(operation.getLocalName()).append("Response xmlns:ns=\"")
					.append(NAMESPACE).append("\"><return>");
			for (Map.Entry<String, String> e : out.entrySet()) {
				if (e.getValue() != null) {
					body.append('<').append(e.getKey()).append('>').append(xml(e.getValue())).append("</").append(e.getKey()).append('>');
				}
			}
			answer = body.append("</return></ns:").append(operation.getLocalName()).append("Response>").toString();
		} catch (Exception e) {
			status = 500;
			answer = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + xml(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ answer + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Computes the answer of one operation from the request's context. */
	private Map<String, String> answer(String op, Map<String, String> in, List<String[]> transactions) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (!osName.equals(in.get("osName")) || !key.equals(in.get("key"))) {
			return error(out, "系统未注册或密钥不符：" + in.get("osName"));
		}
		String pid = in.get("processInstanceId");
		Instance inst = pid == null || pid.isEmpty() ? null : instances.get(Long.valueOf(pid));
		String[][] def = DEFINITIONS.get(inst != null ? inst.definition : in.get("processDefinitionName"));
		if ("executeStartTask".equals(op)) {
			if (def == null) {
				return error(out, "流程定义不存在：" + in.get("processDefinitionName"));
			}
			inst = new Instance();
			inst.id = nextId++;
			inst.definition = in.get("processDefinitionName");
			inst.recordId = in.get("recordId");
			inst.recordName = in.get("recordName");
			inst.node = target(def[0], null);
			inst.assignment = transactions.isEmpty() ? null : transactions.get(0);
			instances.put(inst.id, inst);
			return state(out, def, inst, "流程已启动");
		}
		if (pid != null && !pid.isEmpty() && inst == null) {
			return error(out, "流程实例不存在：" + pid);
		}
		if (def == null) {
			return error(out, "流程定义不存在：" + in.get("processDefinitionName"));
		}
		String transition = in.get("transition");
		if ("transitions".equals(op) || "getNodeProperty".equals(op) || "getProcessDefinitionNodes".equals(op)
				|| "rollbackHistoryTransition".equals(op)) {
			String[] node = node(def, inst == null ? def[0][0] : inst.node);
			StringBuilder list = new StringBuilder("[");
			if ("transitions".equals(op)) {
				for (int i = 5; i < node.length; i++) {
					String to = node[i].substring(node[i].indexOf('>') + 1);
					item(list, node[i].substring(0, node[i].indexOf('>')), to, node(def, to), null);
				}
			} else if ("getProcessDefinitionNodes".equals(op)) {
				for (String[] n : def) {
					item(list, n[0], n[0], n, null);
				}
			} else if ("rollbackHistoryTransition".equals(op)) {
				for (int i = inst == null ? -1 : inst.history.size() - 1; i >= 0; i--) {
					Step s = inst.history.get(i);
					item(list, s.node, s.node, node(def, s.node), s);
				}
			} else if (in.get("nodeName") != null) {
				node = node(def, in.get("nodeName"));
				if (node == null) {
					return error(out, "节点不存在：" + in.get("nodeName"));
				}
			}
			if (inst != null) {
				state(out, def, inst, null);
			} else {
				out.put("respCode", "0");
				out.put("isStart", "1");
				out.put("isEnd", "0");
			}
			out.put("currentNodeProperty", property(node));
			out.put("respContent", "getNodeProperty".equals(op) ? property(node) : list.append(']').toString());
			return out;
		}
		if (pid == null || pid.isEmpty()) {
			return error(out, "未指定流程实例");
		}
		if ("executeDeleteTask".equals(op)) {
			instances.remove(inst.id);
			out.put("processInstanceId", String.valueOf(inst.id));
			out.put("respCode", "0");
			out.put("respContent", "流程实例已删除");
			return out;
		}
		if ("executeModifyTask".equals(op)) {
			inst.recordId = in.get("recordId") == null ? inst.recordId : in.get("recordId");
			inst.recordName = in.get("recordName") == null ? inst.recordName : in.get("recordName");
			return state(out, def, inst, "业务记录已修改");
		}
		if ("executeActivateTask".equals(op)) {
			if (!"suspended".equals(inst.state)) {
				return error(out, "流程未挂起");
			}
			inst.state = "running";
			return state(out, def, inst, "流程已激活");
		}
		if (!"running".equals(inst.state)) {
			return error(out, "ended".equals(inst.state) ? "流程已结束" : "流程已挂起");
		}
		Step step = new Step(inst.node, in.get("userId"), in.get("orgId"));
		String[] node = node(def, inst.node);
		if ("executeSuspendTask".equals(op)) {
			inst.state = "suspended";
			return state(out, def, inst, "流程已挂起");
		} else if ("executeSignTask".equals(op)) {
			if (inst.signedBy != null && !inst.signedBy.equals(step.user)) {
				return error(out, "任务已由" + inst.signedBy + "签收");
			}
			if (inst.assignment != null && "1".equals(inst.assignment[0]) && !inst.assignment[1].equals(step.user)) {
				return error(out, "任务已指派给" + inst.assignment[1]);
			}
			inst.signedBy = step.user;
			return state(out, def, inst, "已签收：" + step.user);
		} else if ("executeHastenTask".equals(op)) {
			return state(out, def, inst, "已催办" + ++inst.hastened + "次");
		} else if ("executeSignalTask".equals(op) || "executeAutoFlow".equals(op)) {
			if ("executeAutoFlow".equals(op) && (transition == null || transition.isEmpty()) && !node[4].isEmpty()) {
				String name = node[4].substring(2, node[4].length() - 1);
				Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"?([^\",}]*)").matcher(String.valueOf(in.get("recordParamJson")));
				transition = m.find() ? m.group(1) : null;
			}
			String to = target(node, transition);
			if (to == null) {
				return error(out, "节点" + inst.node + "没有流向" + transition);
			}
			move(def, inst, step, to, transactions);
		} else if ("executeDispatchTask".equals(op)) {
			if (node(def, transition) == null || def[0][0].equals(transition)) {
				return error(out, "不能派发到节点" + transition);
			}
			move(def, inst, step, transition, transactions);
		} else if ("executeRollbackTask".equals(op) || "executeUndoTask".equals(op) || "executeRollbackHistoryTask".equals(op)) {
			int back = inst.history.size() - 1;
			if ("executeRollbackHistoryTask".equals(op)) {
				while (back >= 0 && !inst.history.get(back).node.equals(transition)) {
					back--;
				}
			}
			if (back < 0) {
				return error(out, "executeRollbackHistoryTask".equals(op) ? "没有办理过环节" + transition : "没有可退回的环节");
			}
			if ("executeUndoTask".equals(op) && !String.valueOf(step.user).equals(inst.history.get(back).user)) {
				return error(out, "只能收回本人办理的任务");
			}
			// the task goes back to the one who handled that node
			Step handled = inst.history.get(back);
			inst.node = handled.node;
			inst.assignment = handled.user == null ? null : new String[] { "1", handled.user };
			inst.history = new ArrayList<Step>(inst.history.subList(0, back));
			inst.signedBy = null;
		} else if ("executeEndFlow".equals(op)) {
			move(def, inst, step, def[def.length - 1][0], transactions);
		} else {
			return error(out, "不支持的操作：" + op);
		}
		return state(out, def, inst, "已流转到" + inst.node);
	}

	/** Leaves the current node (recorded as handled by the caller) for the node "to", assigned to the given receiver. */
	private static void move(String[][] def, Instance inst, Step step, String to, List<String[]> transactions) {
		inst.history.add(step);
		inst.node = to;
		inst.assignment = transactions.isEmpty() ? null : transactions.get(0);
		inst.signedBy = null;
		inst.hastened = 0;
		if ("end".equals(node(def, to)[1])) {
			inst.state = "ended";
		}
	}

	/** The instance's state in the answer. */
	private static Map<String, String> state(Map<String, String> out, String[][] def, Instance inst, String message) {
		out.put("processInstanceId", String.valueOf(inst.id));
		out.put("processDefinitionName", inst.definition);
		out.put("recordId", inst.recordId);
		out.put("recordName", inst.recordName);
		out.put("nodeName", inst.node);
		out.put("isStart", inst.history.isEmpty() ? "1" : "0");
		out.put("isEnd", "ended".equals(inst.state) ? "1" : "0");
		out.put("currentNodeProperty", property(node(def, inst.node)));
		out.put("respCode", "0");
		out.put("respContent", message);
		return out;
	}

	private static Map<String, String> error(Map<String, String> out, String message) {
		out.clear();
		out.put("respCode", "1");
		out.put("respContent", message);
		return out;
	}

	private static String[] node(String[][] def, String name) {
		for (String[] n : def) {
			if (n[0].equals(name)) {
				return n;
			}
		}
		return null;
	}

	/** The target of the named transition of a node; without a name, of its first transition. */
	private static String target(String[] node, String transition) {
		for (int i = 5; i < node.length; i++) {
			if (transition == null || transition.isEmpty() || node[i].startsWith(transition + ">")) {
				return node[i].substring(node[i].indexOf('>') + 1);
			}
		}
		return null;
	}

	/** A node's properties as JSON. */
	private static String property(String[] n) {
		return "{\"nodeName\":" + json(n[0]) + ",\"taskName\":" + json(n[0]) + ",\"nodeType\":" + json(n[1])
				+ ",\"includeParticipants\":[" + (n[2].isEmpty() ? "" : "{\"id\":" + json(n[2]) + ",\"name\":" + json(n[3]) + "}")
				+ "]" + (n[4].isEmpty() ? "" : ",\"decisionScript\":{\"script\":" + json(n[4]) + "}") + "}";
	}

	/** One entry of a transition list; the end node has no properties. */
	private static void item(StringBuilder list, String text, String to, String[] node, Step step) {
		list.append(list.length() > 1 ? "," : "").append("{\"text\":").append(json(text)).append(",\"to\":").append(json(to));
		if (!"end".equals(node[1])) {
			list.append(",\"nodeProperty\":").append(json(property(node)));
		}
		if (step != null) {
			list.append(",\"backApprovalPerson\":").append(json(step.user)).append(",\"backApprovalOrgan\":").append(json(step.org));
		}
		list.append('}');
	}

	private static String json(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
	}

	private static String text(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (localName.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}
