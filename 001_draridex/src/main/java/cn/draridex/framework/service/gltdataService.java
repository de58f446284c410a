/*
 * Serves fixed sample data for paged queries and builds SQL where clauses for dynamic
 * dictionaries. getPageData generates placeholder rows rather than querying anything, and getCount
 * always reports 5. getWhere turns a JSON filter into an hdid condition, with " 1=1 " as the
 * fallback. getWhereSql maps two known dictionary ids to parameterised conditions.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IDictWhereService;
import cn.draridex.framework.comm.iface.IGltDataService;
import cn.draridex.framework.dao.DynDictWhere;
import cn.draridex.framework.dao.DynDictWhereColumn;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class gltdataService implements IGltDataService,IDictWhereService {

	@Override
	public List<Map<String, Object>> getPageData(IDTO dto) {
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		System.out.println("-------------gltdataService--------------");
		try {
			String  whereCls =(String)dto.getValue("whereCls");
			String confid =(String)dto.getValue("confid");
			// A missing rowstart defaults to 0. A missing pageSize becomes the string "null", and
			// parseInt throws on it; the catch below then returns the still-empty list.
			int rowstart = Integer.parseInt(dto.getValue("rowstart") ==null ? "0" : dto.getValue("rowstart")+"");  
			int pagesize = Integer.parseInt(dto.getValue("pageSize")+"");  
			System.out.println("pagesize>>>>>"+pagesize);
			System.out.println("rowstart>>>>>"+rowstart);
			System.out.println("whereCls>>>>>"+whereCls);
			System.out.println("confid>>>>>"+confid);
			
			// Row numbers run from rowstart up to rowstart+pagesize-1, so rowstart 10 with
			// pageSize 5 yields rows tagged 10 through 14.
			for ( int  i=rowstart ;i < rowstart+pagesize ; i++ ){
				@SuppressWarnings("rawtypes")
				Map map = new HashMap();
				map.put("AAB069", "data BCA013-"+i);
				map.put("AAC003", "data AAC011-"+i);
				map.put("AAC004", "data BCB602-"+i); 
				map.put("BAC113", "data BCB609-"+i);
				map.put("BDCZ22", "data BCE136-"+i);
				result.add(map);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getWhere( IDTO dto){
		try {
			String  whereJson =(String)dto.getValue("whereJsonSTR");
			System.out.println("whereJson>>>>>"+whereJson);
	        System.out.println("whereJson>>>>>"+"".equals(whereJson));
			// An absent, empty or literal "null" filter matches everything. A JSON object missing
			// HDID, TESTJSON or TESTJSON.AAZ217 throws, and the catch also falls back to " 1=1 ".
			if (whereJson== null || whereJson.length() <= 0|| "".equals(whereJson) || "null".equals(whereJson)){
				return " 1=1 ";
			}else{
			JsonElement je = (new JsonParser()).parse(whereJson); 
			String hdid = je.getAsJsonObject().get("HDID").getAsString();
			System.out.println("hdid="+hdid);
			JsonElement TESTJSON = je.getAsJsonObject().get("TESTJSON").getAsJsonObject();
			String AAZ217 =TESTJSON.getAsJsonObject().get("AAZ217").getAsString(); 
			System.out.println("AAZ217="+AAZ217);//测试json，表示二级查询条件
			return " hdid="+toSqlLiteral(hdid) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return " 1=1 ";
	}
	/**
	 * Quotes the value as a SQL string literal by doubling each single quote, so O'Neil becomes
	 * 'O''Neil'.
	 */
	private static String toSqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	@Override
	public int getCount(IDTO dto) {
		return 5;
	}

	@Override
	public DynDictWhere getWhereSql(String id, String querystr) {
		// Each DynDictWhereColumn's first argument is its position among the ? placeholders, so 1
		// and 2 bind in order. Ids other than the two handled here return a DynDictWhere with
		// nothing set.
		DynDictWhere where = new DynDictWhere();
		if ("dyndict_hzb_jxqgz1".equals(id)){
			where.setSqlWhere("BCC245 like ? ");
			DynDictWhereColumn c1 = new DynDictWhereColumn(1,"BCC245","ALLLIKE",querystr);
			where.setCloumn(c1);
		}else if("fw_dict_operator".equals(id)){
			where.setSqlWhere("opername = ? or loginid like ?");
			DynDictWhereColumn c1 = new DynDictWhereColumn(1,"opername", "", querystr);
			DynDictWhereColumn c2 = new DynDictWhereColumn(2,"opername","ALLLIKE", querystr);
			where.setCloumn(c1);
			where.setCloumn(c2);
		}
		return where;
	}
}
