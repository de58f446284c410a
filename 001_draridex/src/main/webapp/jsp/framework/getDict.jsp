<%@ page contentType="text/plain;charset=UTF-8" trimDirectiveWhitespaces="true"
	import="java.util.*,cn.draridex.framework.util.*,cn.draridex.framework.comm.iface.IDataSourceDAO,
	cn.draridex.framework.comm.transcation.*,cn.draridex.framework.service.json.JSONUtilities" %><%--
  字典缓存小程序的字典查询：dictName=DICT_VERSION 返回字典版本；
  dictName=dyndict_* 返回动态字典（FW_QUERYSQL）的[代码, "", 名称]列表，条件whereCls，数据源dsId
--%><%
final String dictName = request.getParameter("dictName");
if ("DICT_VERSION".equals(dictName)) {
	out.print(ConfUtil.getSysParam("DICT_VERSION", "V1"));
} else if (dictName != null && dictName.startsWith("dyndict_")) {
	final String whereCls = request.getParameter("whereCls");
	final IDataSourceDAO dao = Util.getBean("gtGltDaoFactory");
	IDataSourceCallBack<Map<String, Map<String, String>>> query = new IDataSourceCallBack<Map<String, Map<String, String>>>() {
		public Map<String, Map<String, String>> doAction() {
			return dao.getDynDict(dictName, whereCls);
		}
	};
	String dsId = request.getParameter("dsId");
	Map<String, Map<String, String>> dict = Util.isEmpty(dsId) || "null".equals(dsId) ? query.doAction() : DataSourceCallBack.execute(dsId, query);
	List<String[]> items = new ArrayList<String[]>();
	if (dict != null) {
		for (Map.Entry<String, Map<String, String>> item : dict.entrySet()) {
			items.add(new String[] { item.getKey(), "", item.getValue().get("AAA103") });
		}
	}
	out.print(new JSONUtilities().parseObject(items));
}
%>
