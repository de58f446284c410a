/*
 * Builds a scrolling-message text by loading a template row by ID, gathering one or more maps of
 * values, and putting each value into the template wherever its key appears as #KEY#.
 * getMarqueenMsg drives the flow. It reads the CONTENT, HTYPE, IPARAMS, OPARAMS and HANDLE
 * columns, then parses the caller's JSON into a map. Based on HTYPE, the values come from a SQL
 * query, a reflectively called bean method, a stored procedure, or the JSON itself typed by the
 * IPARAMS spec. messageInstance then fills the template from the resulting list of maps. Failures
 * reach the caller as AppException.
 */
package cn.draridex.framework.service.tags;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.util.Util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MarqueeService {
	private static final Logger LOGGER = LoggerFactory.getLogger(MarqueeService.class);
	/**
	 * Runs the template lookup and supplies the DataSource that getParamsBySQL wraps in a
	 * JdbcTemplate.
	 */
	@Autowired
	CommDAO commDAO;
	/**
	 * 滚动条参数分格符，即表示N个滚动条的参数
	 */
	public static final char PARAM_SEPERATOR = 26;
	/**
	 * 参数分格符，表示某一个参数的子项分隔
	 */
	public static final char FIELD_SEPERATOR = 5;
	/**
	 * 回车控制字符，表示参数项的子项值中有回车符
	 */
	public static final char NR_SEPERATOR = 17;
	
	/**
	 * Keys of the map returned by getSmsParmas; getParamsBySQL reads the TYPE and VAL arrays from
	 * it.
	 */
	private static final String PARAM = "PARAM";
    private static final String TYPE = "TYPE";
    private static final String VAL = "VAL";
    private static final String VALMAP = "VALMAP";
	
	public String getMarqueenMsg(String id,String inparams)   throws AppException{
		String message = "null";
    	Map inParamsmap=null;
		try {
			Map<String, String> paramsMap = new HashMap();
			paramsMap.put("ID", id);
			List<Map<String, Object>> rst = commDAO.select("FW_CONFIG.FW_MARQUEEMSG_INIT_Q", paramsMap);
			// An unknown ID raises EFW0115. The catch below rethrows AppException unchanged, so
			// this code is not replaced by EFW0116.
			if (rst.isEmpty()) {
				throw new AppException("EFW0115", null, id);
			} else {
				Map smsInitMap = rst.get(0);
				String contentTmeplate = (String)smsInitMap.get("CONTENT");
				message = contentTmeplate;
				// A null HTYPE becomes 10, which no case matches, so the default branch applies. A
				// non-numeric HTYPE throws NumberFormatException, which is reported as EFW0116.
				int hType = Integer.parseInt((String)(smsInitMap.get("HTYPE") == null ? "10" : smsInitMap.get("HTYPE")));
                String inParamsStr = (String)smsInitMap.get("IPARAMS");
                String outParamsStr = (String)smsInitMap.get("OPARAMS");
                String handle = (String)smsInitMap.get("HANDLE");
                List recevierList = null;
                // When IPARAMS is null, no values are fetched and recevierList stays null, so the
                // template is returned unchanged.
                if(inParamsStr != null)
                {
                	// jsonToMap throws when the input cannot be parsed, which is reported as
                	// EFW0116.
                	inParamsmap=jsonToMap(inparams);
                	
                    switch(hType)
                    {
                    // Type 1: HANDLE is the SQL text, and IPARAMS gives the order and types of its
                    // bind values.
                    case 1:
                        recevierList = getParamsBySQL(handle, inParamsStr, inParamsmap);
                        break;

                    // Type 2: HANDLE names a bean and method as "beanService.method".
                    case 2:
                        recevierList = getParamsByService(handle, inParamsmap);
                        break;

                    // Type 3: HANDLE is the procedure name, and OPARAMS lists the output names to
                    // collect.
                    case 3:
                        recevierList = getParamsByProc(handle, inParamsmap, outParamsStr);
                        break;

                    // Any other type uses the JSON values themselves, converted per IPARAMS, as a
                    // single map.
                    default:
                        Map outParamsMap = getParmasValue(inParamsStr, inParamsmap);
                        recevierList = new ArrayList(1);
                        recevierList.add(outParamsMap);
                        break;
                    }
                }
                // An empty result also returns the raw template, with its #KEY# tokens left in
                // place.
                if(recevierList == null || recevierList.isEmpty())
                {
                    System.out.println("recevierList is null");
                    return message;
                } else
                {
                    message = messageInstance((List<Map<String,Object>>) recevierList, contentTmeplate);
                    return message;
                }
			}
		} catch (AppException e) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new AppException("EFW0116", null, id);
		}
		
	}
	/**
	 * Replaces every "#KEY#" occurrence with the value's string form, or with an empty string for
	 * a null value. Maps are applied in list order, so the first map holding a key fills all of
	 * its tokens, and later maps find nothing left to replace. Example: "Dear #NAME#, #NAME#" with
	 * [{NAME=Li}] gives "Dear Li, Li".
	 */
	public String messageInstance(List<Map<String,Object>> receiverList, String content) {
        String contentReplaced = content;
        System.out.println("messageInstance");
        System.out.println(receiverList == null);
        for(Map<String, Object> receiverEntry : receiverList)
        {
            System.out.println("1");
            String field = "";
            String val = "";
            for(Map.Entry<String, Object> item : receiverEntry.entrySet())
            {
                field = "#" + item.getKey() + "#";
                val = item.getValue() == null ? "" : String.valueOf(item.getValue());
                System.out.println(field + "++++++++++++++" + val);
                contentReplaced = contentReplaced.replace(field, val);
            }
        }

        return contentReplaced;
    }

	/**
	 * 根据SQL从数据库获取接收人信息
	 */
	public List<Map<String, Object>> getParamsBySQL(String sql, String inParamsStr, Map<String, Object> inPramsMap) {
		// Values and SQL types come back as parallel arrays in IPARAMS order. The ? placeholders
		// in the SQL must follow that same order.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(commDAO.getDataSource());
		Map<String,Object[]> paramEntry = getSmsParmas(inPramsMap,inParamsStr);
		int[] types = integer2int((Integer[])paramEntry.get(TYPE));
		List<Map<String,Object>> outParamList = jdbcTemplate.queryForList(sql, paramEntry.get(VAL), types);
		return outParamList;
	}
	
	/**
     * 通过存储过程从数据库获取接收人信息
     */
    public List<Map<String,Object>> getParamsByProc(String procedureName, Map<String,Object> inPramsMap,String outParamStr) throws AppException
    {
        List<Map<String,Object>> rowList = null;
        try
        {
            // OPARAMS is split on "|", and each name becomes its own one-entry map. For example,
            // "A|B" gives [{A=a},{B=b}]. A name the procedure did not return maps to null, which
            // messageInstance turns into an empty string.
            Map<String,Object> outResult = Util.doProcedure(procedureName, inPramsMap, null);
            String rows[] = outParamStr.split("\\|");
            rowList = new ArrayList<Map<String,Object>>(rows.length);
            for(int i = 0; i < rows.length; i++)
            {
                String row = rows[i];
                Map<String,Object> outMap = new HashMap<String,Object>(2);
                outMap.put(row, outResult.get(row));
                rowList.add(outMap);
            }

            return rowList;
        }
        catch(AppException e)
        {
            throw e;
        }
        catch(Exception e)
        {
        	throw new AppException(procedureName + "调用出错，详细：" + e.getLocalizedMessage(), e);
        }
    }
	
		/**
		 * Invokes a public method that takes a single Map parameter on a bean looked up by name.
		 * The result is normalised to a list of maps.
		 */
		private List<Map<String,Object>> getParamsByService(String serviceName,Map<String,Object> inPramsMap) throws AppException{
			List<Map<String,Object>> smsList = null;
	        // A handle without "Service" returns null, which makes getMarqueenMsg return the raw
	        // template.
	        if(serviceName.indexOf("Service") <= -1)
	        {
	            return null;
	        }
	        String exeMsg[] = serviceName.split("\\.");
	        // Exactly one dot is required. For example, "userService.find" splits into the bean
	        // name and the method name.
	        if(exeMsg.length != 2)
	        {
	            throw new AppException("EFW9808", null, serviceName);
	        }
	        Object service = Util.getBean(exeMsg[0]);
	        Class<?> cls = service.getClass();
	        String exec = exeMsg[0] + "." + exeMsg[1];
	        System.out.println("执行任务：service:" + exec + "(IDTO)");
	        try
	        {
	        	Method method = cls.getMethod(exeMsg[1], Map.class);
	            // An exception thrown inside the invoked method arrives wrapped in
	            // InvocationTargetException. That includes an AppException, so it lands in the
	            // generic catch below and is re-wrapped with the exec name.
	            Object respObj = method.invoke(service, inPramsMap);
	            if(respObj instanceof List)
	            {
	                smsList = (List<Map<String,Object>>)respObj;
	            } else
	            if(respObj instanceof Map)
	            {
	                smsList = new ArrayList<Map<String,Object>>(1);
	                smsList.add((Map<String,Object>)respObj);
	            } else
	            {
	                // A null or non-collection result is rejected here. This AppException passes
	                // through the first catch unchanged.
	                throw new AppException(exec + "返回值类型不对,请确认!");
	            }
	            return smsList;
	        }
	        catch(AppException e)
	        {
	            throw e;
	        }
	        catch(Exception e)
	        {
	        	throw new AppException(exec + "调用出错，详细：" + e.getLocalizedMessage(), e);
	        }
		}
		/**
		 * Checks that every returned map contains every required field name. An empty or null list
		 * passes only when no fields are required. Otherwise it throws, listing the fields joined
		 * by commas.
		 */
		private boolean checkOutParams(List<Map<String,Object>> outParamListMap, String outParamFileds[])
	    {
	        if(outParamListMap == null || outParamListMap.isEmpty())
	        {
	            if(outParamFileds != null && outParamFileds.length > 0)
	            {
	                throw new AppException("没有返回要求的参数" + Util.join(",", outParamFileds));
	            } else
	            {
	                return true;
	            }
	        }
	        for(Map<String,Object> entryMap : outParamListMap)
	        {
	            for(int i = 0; i < outParamFileds.length; i++)
	            {
	                String key = outParamFileds[i];
	                if(!entryMap.containsKey(key))
	                {
	                    throw new AppException("没有返回" + key + "参数!");
	                }
	            }
	        }
	        return true;
	    }
		
		/**
		 * Unboxes the SQL type codes because JdbcTemplate.queryForList takes an int[] for argument
		 * types.
		 */
		private int[] integer2int(Integer[] src)
	    {
	        int result[] = new int[src.length];
	        for(int i = 0; i < result.length; i++)
	        {
	            result[i] = src[i].intValue();
	        }

	        return result;
	    }
		
		/**
		 * Parses a spec such as "ID*NUMBER|NAME". The *TYPE part is optional and defaults to
		 * VARCHAR. A key missing from paramsMap becomes "".
		 */
		private Map<String,Object[]> getSmsParmas(Map<String,Object> paramsMap, String inParamsStr) throws AppException{
			String inParamsArray[] = inParamsStr.split("\\|");
	        String paramKeys[] = new String[inParamsArray.length];
	        Integer paramType[] = new Integer[inParamsArray.length];
	        Object paramValues[] = new Object[inParamsArray.length];
	        List[] inPramsValues = new ArrayList[1];
	        List<Map<String,Object>> inPramsValuesList = new ArrayList<Map<String,Object>>(1);
	        Map<String,Object> inPramsValuesMap = new HashMap<String,Object>(inParamsArray.length);
	        // keyIndex always advances with i, so all three arrays stay aligned by position.
	        int keyIndex = 0;
	        for(int i = 0; i < inParamsArray.length; i++)
	        {
	            String param = inParamsArray[i];
	            String paramEntry[] = param.split("\\*");
	            String key = paramEntry[0];
	            paramKeys[keyIndex] = key;
	            String valueType = "";
	            if(paramEntry.length == 2)
	            {
	                valueType = paramEntry[1];
	            }
	            String val = paramsMap.get(key) != null ? String.valueOf(paramsMap.get(key)) : "";
	            // Example: "ID*NUMBER|NAME" with {ID="7"} gives types [NUMERIC, VARCHAR] and
	            // values [7L, ""].
	            if(Util.isEmpty(valueType) || "VARCHAR".equalsIgnoreCase(valueType))
	            {
	                paramType[keyIndex] = Integer.valueOf(Types.VARCHAR);
	                paramValues[keyIndex] = val == null ? "" : String.valueOf(val);
	            } else
	            if("NUMBER".equalsIgnoreCase(valueType))
	            {
	                paramType[keyIndex] = Integer.valueOf(Types.NUMERIC);
	                // An empty NUMBER value stays as "". A non-numeric value throws
	                // NumberFormatException.
	                paramValues[keyIndex] = !Util.isEmpty(val) ? Long.valueOf(Long.parseLong(val)) : val;
	            } else
	            {
	                // Any type other than VARCHAR or NUMBER is rejected with EFW9809.
	                throw new AppException("EFW9809");
	            }
	            inPramsValuesMap.put(key, paramValues[keyIndex]);
	            keyIndex++;
	        }

	        inPramsValuesList.add(inPramsValuesMap);
	        // VALMAP holds a one-element array wrapping a list that contains a single key-to-value
	        // map.
	        inPramsValues[0] = inPramsValuesList;
	        Map<String,Object[]> respParamsMap = new HashMap<String,Object[]>(3);
	        respParamsMap.put(PARAM, paramKeys);
	        respParamsMap.put(TYPE, paramType);
	        respParamsMap.put(VAL, paramValues);
	        respParamsMap.put(VALMAP, inPramsValues);
	        return respParamsMap;

		}
		
		/**
		 * Uses the same "KEY*TYPE|..." spec as getSmsParmas, but each entry must include the "*"
		 * part, since index 1 is read directly. The values keep their keys, and the map is
		 * returned for direct template filling.
		 */
		private Map<String,Object> getParmasValue(String paramsStr, Map<String,Object> inPramsMap) throws AppException
	    {
	        String paramsArray[] = paramsStr.split("\\|");
	        Map<String,Object> pramsValuesMap = new HashMap<String,Object>(paramsArray.length);
	        for(int i = 0; i < paramsArray.length; i++)
	        {
	            String param = paramsArray[i];
	            String paramEntry[] = param.split("\\*");
	            String key = paramEntry[0];
	            String valueType = paramEntry[1];
	            Object value = inPramsMap.get(key);
	            if(Util.isEmpty(valueType) || "VARCHAR".equalsIgnoreCase(valueType))
	            {
	                // A missing VARCHAR value becomes an empty string, so its token is blanked out
	                // rather than left in the text.
	                value = value == null ? "" : String.valueOf(value);
	            } else
	            if("NUMBER".equalsIgnoreCase(valueType))
	            {
	                // For NUMBER the incoming value is a String or a JSON number. A null value stays
	                // null.
	                value = value != null ? Long.valueOf(Long.parseLong(String.valueOf(value))) : value;
	            } else
	            {
	                throw new AppException("EFW9809");
	            }
	            pramsValuesMap.put(key, value);
	        }

	        return pramsValuesMap;
	    }
		/**
	     * 字符串转map
	     */
		@SuppressWarnings({ "unchecked", "deprecation" })
		private Map jsonToMap(String jsonObjectData) {
	    	// Uses the Jackson 1 ObjectMapper to read a JSON object into an untyped Map. Parse and
	    	// I/O errors are rethrown as IllegalArgumentException, with the IOException as the
	    	// cause.
	    	ObjectMapper mapper=new ObjectMapper(); 
	    	Map  map=null;
			try {
				map = mapper.readValue(jsonObjectData, Map.class);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalArgumentException(e);
			}
	    	return map;
	    }
}
