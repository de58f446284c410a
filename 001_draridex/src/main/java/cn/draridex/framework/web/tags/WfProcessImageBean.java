/*
 * Renders a workflow diagram through the "wfImg" template. evaluateExtraParams loads the process
 * instance and current work item through WfProcessImageService and reads the "<processDefId>.wf"
 * layout XML from template/wftemplate. It passes the image URL, the image size and the current
 * node's box, shifted by the border width, to the template. Failed lookups are logged and replaced
 * by empty objects, while a missing layout file becomes an AppException. end() catches any error
 * while rendering and writes a fixed HTML message in place of the diagram.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.dao.workflow.WfProcessInstance;
import cn.draridex.framework.dao.workflow.WfWorkItem;
import cn.draridex.framework.service.workflow.WfProcessImageService;
import cn.draridex.framework.util.Util;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.xpath.DefaultXPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@StrutsTag(name = "wfImg", tldTagClass = "cn.draridex.framework.web.tags.WfProcessImageTag", description = "工作流流程图")
public class WfProcessImageBean extends UIBean {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(WfProcessImageBean.class);

	private WfProcessImageService imageService;

	private String ctx;

	/**
	 * Tag attributes. An empty processDefId means it is taken from the loaded process instance.
	 */
	String processInstanceId = "";
	String processDefId = "";
	String currentWiId = "";
	String borderColor = "red";
	/**
	 * Border thickness, also used to offset the highlight box from the node.
	 */
	int borderWidth = 4;

	public static final String TEMPLATE_FILE = "wfImg";

	private WfWorkItem curWorkItem = null;

	private WfProcessInstance processInstance;  //流程实例对象

	/**
	 * Raw bytes of the .wf layout file, filled by initializeProcess and parsed as UTF-8 XML.
	 */
	private byte[] gpdBytes = null;

	/**
	 * Browser path of the diagram PNG, set by initializeProcess.
	 */
	private String imagePath = "";

	public WfProcessImageBean(ValueStack stack, HttpServletRequest request,
			HttpServletResponse response) {
		super(stack, request, response);
	}

	protected String getDefaultTemplate() {
		return TEMPLATE_FILE;
	}

	protected void evaluateExtraParams() {
		super.evaluateExtraParams();

		try {
			// 流程，当前环节运行信息初始化
			initializeProcess();

			// 未获取到时使用空对象
			if (processInstance == null)
				processInstance = new WfProcessInstance();
			if (curWorkItem == null)
				curWorkItem = new WfWorkItem();

			// 解析wf文件并生成一个Element对象（见dom4j）
			int[] imageDimension = null;
			int[] boxConstraint = null;
			// The root element carries the image width and height; each node element carries the
			// position and size of one step.
			Element rootDiagramElement = DocumentHelper.parseText(
					new String(gpdBytes, "UTF-8")).getRootElement();

			// 找到当前节点映射
			imageDimension = extractImageDimension(rootDiagramElement);
			// The current step is found by the work item's ACTION_DEF_NAME; a null or empty name
			// falls back to the default node in extractBoxConstraint.
			boxConstraint = extractBoxConstraint(rootDiagramElement,
					curWorkItem.getACTION_DEF_NAME());

			// 添加标签参数
			addParameter("processInstance", processInstance);
			addParameter("curWorkItem", curWorkItem);
			addParameter("borderColor", borderColor);
			addParameter("borderWidth", borderWidth);
			addParameter("imgPath", imagePath);
			addParameter("imgWidth", imageDimension[0]); // 记录图片width，height，以便生成图片Map
			addParameter("imgHeight", imageDimension[1]);
			// 布局中没有当前节点时只显示流程图，不画边框
			if (boxConstraint != null) {
			// The box is moved up and left by borderWidth and made taller by it, while its width
			// stays. A node at x=100, y=50, sized 80x40, with borderWidth 4 gives boxX 96, boxY
			// 46, boxWidth 80, boxHeight 44.
			addParameter("boxX", boxConstraint[0] - borderWidth); // 记录当前节点XY坐标，以备在流程图上标示

			addParameter("boxY", boxConstraint[1] - borderWidth);
			addParameter("boxWidth", boxConstraint[2]);
			addParameter("boxHeight", boxConstraint[3] + borderWidth);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a missing .wf file or unparseable XML, leaves here as an
			// AppException carrying the cause.
			throw new AppException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public boolean end(Writer writer, String body) {

		try {
			super.end(writer, body);
		} catch (Exception e) { // 对Freemaker.ftl模板的异常捕获
			// The fallback text goes to the same writer, so it appears where the diagram would
			// have been.
			try {
				StringBuilder sb = new StringBuilder();
				sb
						.append(
								"<br><br><br><br><p align=center><font size=5>")
						.append("流程图解析出错：流程图相关文件不存在。请联系管理员处理。")
						.append("</font></p>");
				writer.write(sb.toString());
			} catch (IOException e1) {
			}
		}

		return false; // DO NOT EVALUATE BODY
	}

	// ======================================================Parameter Setter
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getCurrentWiId() {
		return currentWiId;
	}

	public void setCurrentWiId(String currentWiId) {
		this.currentWiId = currentWiId;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setCtx(String ctx) {
		this.ctx = ctx;
	}

	// ====================================================== Helper
	private void initializeProcess() throws Exception {

		String errMsg = "";

		// The instance lookup and the work-item lookup sit in separate try blocks. A failure in
		// one is logged and the other is still attempted, and the failed field keeps its previous
		// value.
		try {

			imageService = Util
					.getBean("wfProcessImageService",WfProcessImageService.class);

			processInstance = imageService
					.getWfProcessInstanceById(processInstanceId);

			// The id is taken from the instance only when the tag gave none. That id names both
			// the .wf and the .png file.
			if ("".equals(processDefId)) {
				processDefId = processInstance.getPROCESS_DEF_ID();
			}

			// 将状态码转换为显示文字
			String status = processInstance.getSTATUS();
			// Numeric status codes 3, 5, 2 and 99 are replaced by display text, and other codes
			// keep their number. A non-numeric status throws and is caught below, leaving the
			// status unchanged.
			switch (Integer.parseInt(status)) {
			case 3:
				processInstance.setSTATUS("取消");
				break;
			case 5:
				processInstance.setSTATUS("结束");
				break;
			case 2:
				processInstance.setSTATUS("进行中");
				break;
			case 99:
				processInstance.setSTATUS("退单");
				break;
			}

		} catch (Exception e) {
			errMsg = "流程获取失败：processInstanceId=" + processInstanceId;
			LOGGER.info(errMsg);
			e.printStackTrace();
		}

		try {
			Long lWorkItemId = 0L;

			// An empty or non-numeric currentWiId fails here and leaves curWorkItem unset, so
			// evaluateExtraParams replaces it with an empty item.
			lWorkItemId = Long.parseLong(currentWiId);

			curWorkItem = imageService.getWorkItem(lWorkItemId);

		} catch (Exception e) {
			errMsg = "当前环节获取失败：currentWiId=" + currentWiId;
			LOGGER.info(errMsg);
			e.printStackTrace();
		}

		// URL for the browser, under the web context: ctx "/app" and processDefId "p1" give
		// "/app/template/wftemplate/p1.png".
		String path = ctx+"/template/wftemplate/";
		imagePath = path+processDefId + ".png";

		// 生成wf和png的路径
		String realpath = org.apache.struts2.ServletActionContext
		.getServletContext().getRealPath(
				"template/wftemplate");
		// Unlike the image URL, the .wf file is read from disk through the servlet context's real
		// path.
		String xmlFilePath = realpath + "/"
				+ processDefId + ".wf";

		LOGGER.info("xmlFilePath realpath:" + xmlFilePath);

		File file = new File(xmlFilePath);
		if (!file.exists()) {
			errMsg = "文件不存在，请先生成流程图相关文件：" + xmlFilePath;
			// Propagates to evaluateExtraParams, which wraps it in an AppException.
			throw new Exception(errMsg);
		} else {
			try (FileInputStream gpdXml = new FileInputStream(file)) {
				// The buffer is sized to the file length. A failed read is only printed and leaves
				// gpdBytes as set so far.
				gpdBytes = new byte[(int) file.length()];
				gpdXml.read(gpdBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the root's width and height as floats and truncates them to int, e.g. "640.7" gives
	 * 640.
	 */
	private int[] extractImageDimension(Element root) {
		int[] result = new int[2];

		result[0] = Float.valueOf(root.attribute("width").getValue()).intValue();
		result[1] = Float.valueOf(root.attribute("height").getValue()).intValue();

		return result;
	}

	/**
	 * Returns {x, y, width, height} of the node named nodeName, truncated to int, or null when the
	 * layout has no such node. An empty name selects the node "开始". The name is inserted into the
	 * XPath between single quotes as it stands.
	 */
	private int[] extractBoxConstraint(Element root, String nodeName)
			throws Exception {
		int[] result = new int[4];

		if (nodeName == null || "".equals(nodeName))
			nodeName = "开始";

		XPath xPath = new DefaultXPath("//node[@name='" + nodeName + "']");

		Element node = (Element) xPath.selectSingleNode(root);

		if (node == null) {
			LOGGER.debug("请检查流程图配置！！未找到节点nodeName=" + nodeName);
			return null;
		}

		result[0] = Float.valueOf(node.attribute("x").getValue()).intValue();
		result[1] = Float.valueOf(node.attribute("y").getValue()).intValue();
		result[2] = Float.valueOf(node.attribute("width").getValue()).intValue();
		result[3] = Float.valueOf(node.attribute("height").getValue()).intValue();

		return result;
	}

}
