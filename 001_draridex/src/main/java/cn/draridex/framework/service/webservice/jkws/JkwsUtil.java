/*
 * Converts interface messages between text and IMsgModel. msg2model chooses JSON or XML and fills
 * a JkwsModel from XML through DOM. createMsg and model2Msg go the other way through the model's
 * own toJson or toXml. The format is chosen on each call, so one bean serves both formats.
 */
package cn.draridex.framework.service.webservice.jkws;

import cn.draridex.framework.comm.msg.model.IMsgModel;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.webservice.IWebServiceUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 接口报文处理：JSON报文经JkwsJsonMsgBuilder解析，XML报文为JkwsModel.toXml的结构
 * （HashParams/HashParam的Name、Value，DataPackage/DataSet的DSName、Row、Col的ColName、ColValue）；
 * 未指定格式时按报文首字符判断（{为JSON，否则为XML）
 */
@Service("jkwsUtil")
public class JkwsUtil implements IWebServiceUtil {

	private static final String JSON = "JSON";

	@Override
	public IMsgModel msg2model(String msg, String msgType) throws Exception {
		// An empty msgType falls back to inspecting the text. Leading whitespace is trimmed, so "
		// {...}" counts as JSON, and anything else, including "[...]", goes to the XML parser.
		String format = Util.isEmpty(msgType) ? (msg.trim().startsWith("{") ? JSON : "XML") : msgType;
		// The comparison ignores case, so "json" also selects JSON; any other non-empty type, such
		// as "TXT", is parsed as XML.
		if (JSON.equalsIgnoreCase(format)) {
			return new JkwsJsonMsgBuilder().build(msg);
		}
		return xml2model(msg);
	}

	/**
	 * 返回报文：FHZ为header，MSG为body
	 */
	@Override
	public String createMsg(String header, String body, String msgType) throws Exception {
		// The reply is a new model whose parameter map holds only the FHZ and MSG entries.
		IMsgModel model = new JkwsModel();
		model.getMapParams().put("FHZ", header);
		model.getMapParams().put("MSG", body);
		return model2Msg(model, msgType);
	}

	/**
	 * JSON格式为toJson，其他为toXml
	 */
	@Override
	public String model2Msg(IMsgModel model, String msgType) throws Exception {
		// Only a case-insensitive "JSON" gives JSON, so a null or empty msgType gives XML.
		// msg2model inspects the text in that case instead.
		return JSON.equalsIgnoreCase(msgType) ? model.toJson() : model.toXml();
	}

	private IMsgModel xml2model(String msg) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The factory defaults are not namespace aware, so elements are matched by their literal
		// tag names.
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(msg)));
		IMsgModel model = new JkwsModel();
		// The search covers the whole document. A missing attribute reads as an empty string, and
		// when a Name repeats, the last value is kept.
		NodeList params = doc.getElementsByTagName("HashParam");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			model.getMapParams().put(param.getAttribute("Name"), param.getAttribute("Value"));
		}
		NodeList dataSets = doc.getElementsByTagName("DataSet");
		for (int i = 0; i < dataSets.getLength(); i++) {
			Element dataSet = (Element) dataSets.item(i);
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// Rows are searched only inside this DataSet, so rows of different sets do not mix. A
			// Col without ColName stores its value under the empty key.
			NodeList rowList = dataSet.getElementsByTagName("Row");
			for (int j = 0; j < rowList.getLength(); j++) {
				HashMap<String, String> row = new HashMap<String, String>();
				NodeList cols = ((Element) rowList.item(j)).getElementsByTagName("Col");
				for (int k = 0; k < cols.getLength(); k++) {
					Element col = (Element) cols.item(k);
					row.put(col.getAttribute("ColName"), col.getAttribute("ColValue"));
				}
				rows.add(row);
			}
			// When two DataSet elements share a DSName, only the later one's rows remain.
			model.getMapDataPackage().put(dataSet.getAttribute("DSName"), rows);
		}
		return model;
	}
}
