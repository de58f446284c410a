/*
 * Answers a grid's paging request with one JSON reply. It builds a where clause from the request:
 * the sent clause, decrypted when encryption is on, or one rebuilt from a query service plus JSON
 * filters, then narrowed by the grid's one-field search. It then fetches a page of rows through a
 * named data-service bean or through GltService, and adds totals, a page count and a fresh token.
 * execute leaves the text in inputStream for getInputStream, and any exception becomes a reply
 * with FHZ "-1" instead of being thrown.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IDictWhereService;
import cn.draridex.framework.comm.iface.IGltDataService;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.dao.DynDictWhere;
import cn.draridex.framework.security.SecurityDes;
import cn.draridex.framework.service.json.JSONUtilities;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.service.tags.GtService;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JqGltPageAction extends BaseActionSupport {
	private final static Logger LOGGER = LoggerFactory.getLogger(AjaxAdapterAction.class);
	/**
	 * Read once when the instance is built, so later logger level changes do not affect it.
	 */
	private final boolean isDebugEnabled = LOGGER.isDebugEnabled();
	private static final long serialVersionUID = 1L;
	@Autowired
	GltService gltService;
	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	@SuppressWarnings("unchecked")
	public String execute() throws Exception {
		StringBuffer rst = new StringBuffer("");
		Map<String, Object> jsonMap = null;
		try {
			String dataService = (String) getValue("dataService");
			String queryService = (String) getValue("queryService");
			String confid = ((String) getValue("confid")).trim();
			String whereCls = ((String) getValue("whereCls")).trim();
			String whereJson = (String) getValue("whereJsonSTR");
			
			// With encryption on and a clause sent, the clause arrives hex-encoded and is turned
			// back into text with the DES key held in the session under whereCls_key. The safety
			// check then runs on that text; in the other branch it runs on the clause as sent.
			if(Environment.isEncryptWhere()&!"".equals(whereCls)){
				String wherekey=(String)request.getSession(true).getAttribute("whereCls_key");
				if(Util.isEmpty(wherekey)){
					throw new AppException("无法获取where条件加密密钥");
				}
				try{
					SecurityDes de=new SecurityDes();
					whereCls=de.des(wherekey, de.HexTostring(whereCls), false);
					LOGGER.debug("whereCls1："+whereCls);
					de=null;
				}catch(Exception e){
					throw new AppException("解密where条件出错",e.getLocalizedMessage());
				}
				//如果是非法条件拒绝
				cn.draridex.framework.util.Util.validateQueryStringSafty(whereCls);
			}else{
				//未加密的条件同样校验，非法条件拒绝
				cn.draridex.framework.util.Util.validateQueryStringSafty(whereCls);
			}
			
			//通过queryService获取查询条件
			if(queryService !=null && !"".equals(queryService)){
				// 开放了服务权限验证时，同ajaxAdapter，所调服务须有fw_service2right的ajax配置
				String serviceId = queryService.split("\\.")[0];
				// queryService has the form "serviceId.method": the part before the dot is checked
				// against the user's rights and, with the part after it, names the call that
				// supplies the business condition. A value without a dot fails on index 1 and ends
				// in the error reply.
				if(!AthorityFilterHelper.checkServiceRight(dto.getUserInfo(), serviceId)){
					throw new AppException("没有找到id为"+serviceId+"的fw_service2right ajax配置");
				}
				// The clause from the request is dropped; here the where clause comes only from
				// fnJsonWhere and the service result.
				whereCls = "";
				String fnJsonWhere = "";
				String ywWherecls = "";
                //1、解析whereJson中的fnJsonWhere查询条件
				if(whereJson!=null && whereJson.length()>0){
					 JsonElement je = new JsonParser().parse(whereJson);   
					 if(je.getAsJsonObject().get("fnJsonWhere") != null){
						JsonArray jsonArray = je.getAsJsonObject().get("fnJsonWhere").getAsJsonArray();  //数组作为方法入参
						fnJsonWhere = gltService.getWhereByJson(jsonArray);
						LOGGER.debug("fnJsonWhere："+fnJsonWhere);
					 }
				}
                //2、通过queryService获取业务查询条件
				ywWherecls = (String)gltService.getDataByService(queryService.split("\\.")[0], queryService.split("\\.")[1],dto);
				LOGGER.debug("ywWherecls："+ywWherecls);
				//3、拼接whereCls
                if(fnJsonWhere.length()>0 && ywWherecls.length()==0){
                    whereCls = fnJsonWhere;	
                }
                if(fnJsonWhere.length()==0 && ywWherecls.length()>0){
                    whereCls = ywWherecls;	
                }
                if(fnJsonWhere.length()>0 && ywWherecls.length()>0){
                    whereCls = fnJsonWhere + " and " + ywWherecls;	
                }
				LOGGER.debug("new whereCls："+whereCls);
			}
			
			
			String searchFlag = getValue("_search") == null? "" : (String) getValue("_search");  //是否查询
			String jqWhere = "";
			if("true".equals(searchFlag)){
				String searchOper = (String) getValue("searchOper");   //条件类型
				String searchString = (String) getValue("searchString"); //条件内容
				String searchField = (String) getValue("searchField");  //查询字段名
				// eq and ne place the value unquoted. like and notlike wrap it in single quotes
				// after doubling any quote inside, so O'Brien becomes 'O''Brien'.
				if("eq".equals(searchOper)){
					jqWhere = searchField + " = " + searchString;
				}else if("ne".equals(searchOper)){
					jqWhere = searchField + " != " + searchString;
				}else if("like".equals(searchOper)){
					jqWhere = searchField + " like '" + (searchString == null ? null : searchString.replace("'", "''")) + "'";
				}else if("notlike".equals(searchOper)){
					jqWhere = searchField + " not like '" + (searchString == null ? null : searchString.replace("'", "''")) + "'";
				}
				//如果是非法条件拒绝
				cn.draridex.framework.util.Util.validateQueryStringSafty(jqWhere);
				// An existing clause is parenthesized before the search condition is appended. For
				// example, "a=1 or b=2" with "c = 3" gives "(a=1 or b=2) and c = 3", so the or
				// cannot escape the and.
				whereCls = (whereCls.length() > 0 ? "(" + whereCls + ") and " : "") + jqWhere;
				LOGGER.debug("whereCls2："+whereCls);
			}
			
			String dsId = ((String) getValue("dsId")).trim();
			String query = (String) getValue("query");
			String dyndictWhereCls = (String) getValue("dynDictWhereCls");
			// rowstart counts from 1 and defaults to 1, and pageSize defaults to 20. A non-numeric
			// value throws NumberFormatException and ends in the error reply.
			int rowstart = Integer.parseInt(dto.getValue("rowstart") == null ? "1" : (String) dto.getValue("rowstart"));
			int pagesize = Integer.parseInt(dto.getValue("pageSize") == null ? "20" : (String) dto.getValue("pageSize")); 			
			Map<String, String> dyndictWhereClsMap = null;

			if (query.length() > 0) {
				if (isDebugEnabled) {
					LOGGER.debug("分页查询条件，替换前是：" + whereCls);
				}
				// A non-empty query rewrites the clause before any data is read; a missing query
				// value throws on length() and leads to the error reply.
				whereCls = GtService.parseWhereCls(whereCls, query);
				if (isDebugEnabled) {
					LOGGER.debug("分页查询条件，替换后是：" + whereCls);
				}
			}

			if (dyndictWhereCls.length() > 0) {
				dyndictWhereClsMap = (Map<String, String>) JSONUtilities.parseJSON(dyndictWhereCls);
			}

			Glt glt = gltService.getGlt(confid, dsId);
			jsonMap = new HashMap<String, Object>(7);
			// A configured dataService bean takes over the whole fetch. It receives page size,
			// start row, clause and confid in a fresh DTO, and headers come from the Glt field
			// list rather than from the data.
			if(dataService != null && !"".equals(dataService)){
				IGltDataService service =  (IGltDataService) cn.draridex.framework.util.Util.getBean(dataService);
				if(service == null){
					throw new AppException("EFW0213",null,service);
				}
				IDTO newdto = new DTO();
				newdto.getData().put("pageSize", pagesize);
				newdto.getData().put("rowstart", rowstart);
				newdto.getData().put("whereCls", whereCls);
				newdto.getData().put("confid", confid);
				List<Map<String,Object>> rows = service.getPageData(newdto);
				int totalcount = service.getCount(newdto);
				jsonMap.put("headers", glt.getFields());
				jsonMap.put("total",totalcount);
				jsonMap.put("rows", rows);
				jsonMap.put("FHZ", "1"); 
				
			}else{
    			long rowCount=0;
    			List<Map<String, String>> rows = null;
    			// Without a data service, the Glt attribute whereService picks the source. If it
    			// is set, its bean builds a DynDictWhere from the Glt id and query, and rows and
    			// count both use it; otherwise both use the string clause.
    			String whereService = cn.draridex.framework.util.Util.searchByKey("whereService", glt.getAttr());
    			if(whereService != null && !"".equals(whereService)){
    				IDictWhereService service = (IDictWhereService)cn.draridex.framework.util.Util.getBean(whereService);
    				if(service==null){
    					throw new AppException("EFW0213",null,service);
    				}
    				DynDictWhere whereVO = service.getWhereSql(glt.getId(),query);
    				//根据java定义的条件查询数据
    				rows = gltService.geRowData(glt,whereVO, dyndictWhereClsMap,rowstart,pagesize);
    				rowCount = gltService.getRowCount(glt,whereVO);
    			}else{
    				rows = gltService.getRowData(glt,whereCls, dyndictWhereClsMap,rowstart,pagesize);
    				rowCount = gltService.getRowCount(glt, whereCls);
    			}
    			
    			// The first row returned is the header row; removing it leaves only data in rows.
    			// An empty list throws here and yields the error reply.
    			jsonMap.put("headers", rows.remove(0).values());
    			// Subtotals use the string clause in either branch above.
    			jsonMap.put("subs", gltService.getSubTotal(glt, whereCls));
    			jsonMap.put("total",rowCount);
    			long pageCount=0;
                // Rounds up: 45 rows at 20 per page give 45/20+1 = 3 pages, and 40 rows give
                // exactly 2. A page size of 0 throws ArithmeticException and ends in the error
                // reply.
                if(rowCount%pagesize==0){
                    pageCount = rowCount/pagesize;
                }else{
                    pageCount = rowCount/pagesize+1;
                }
                jsonMap.put("totalPage", pageCount);
                jsonMap.put("records", rowCount);
    			jsonMap.put("rows", rows);
    			jsonMap.put("FHZ", "1"); 
			}	
			// Every successful reply carries a newly issued token under Environment.HEADER_TOKEN.
			HttpSession session = this.request.getSession(true);
			String token = this.genToken(this.response, session, false);
			jsonMap.put(Environment.HEADER_TOKEN, token);
			// 组装JSON串
			rst = new JSONUtilities(1).parseObject(jsonMap);
		} catch (Exception e) {
			if (isDebugEnabled) {
				LOGGER.error(e.getLocalizedMessage(), e);
			}
			jsonMap = new HashMap<String, Object>(2);
			jsonMap.put("FHZ", "-1");
			jsonMap.put("MSG", "请检查输入的查询条件是否正确!");
			// 组装JSON串
			rst = new JSONUtilities(1).parseObject(jsonMap);
		}

		// Both outcomes end here with the platform default charset and result "success", so
		// clients tell failure apart only by FHZ.
		inputStream = new ByteArrayInputStream(rst.toString().getBytes());
		return "success";
	}
	
	//该方法将页面点击保存按钮进行处理
	public void save(){
		String oper = ((String) getValue("operate")).trim();
		System.out.println("-----------------------------------------"+oper);
    	if(oper.equals("edit")||oper.equals("add")){
    		System.out.println("----------------------save-------------------");
    	}
    	
	}
}
