/*
 * Runs a front-end operation string of the form "action.operation" against a configured action
 * class and turns the result back into front-end data. dispatch and dispatchModel first look up
 * the ActionMap and method name, and may run a rights check. They then build the mapper list
 * (autoMap) and convert the request's UO maps into VO beans inside the same request DTO (uo2vo).
 * Next they invoke the action method by reflection. dispatch then converts VO beans in the
 * response back into GtData/GltData under the UO names (vo2uo), while dispatchModel returns the
 * raw result and getDict passes a Dict along with the request. All members are static, and the
 * only state kept between calls is the debug flag read at class load.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.annotations.Param;
import cn.draridex.framework.comm.cache.ActionMap;
import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.PublicRoleRight;
import cn.draridex.framework.comm.cache.VOMap;
import cn.draridex.framework.comm.dto.ws.Dict;
import cn.draridex.framework.comm.dto.ws.GltData;
import cn.draridex.framework.comm.dto.ws.GtData;
import cn.draridex.framework.comm.dto.ws.IBaseDTO;
import cn.draridex.framework.comm.dto.ws.IReqDTO;
import cn.draridex.framework.comm.dto.ws.IRespDTO;
import cn.draridex.framework.comm.dto.ws.RespDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.Util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作分发器，该类按照一定规则将前端ReqDTO数据转换为后端VO数据；然后在查找ActionMap资源映射；将资源通过反射方式执行，得到执行结果后再将后台VO数据映射为前台RespDTO
 * 
 * @Title: OperDispatcher
 * 
 */
public class OperDispatcher
{
  private static final Logger LOGGER = LoggerFactory.getLogger(OperDispatcher.class);
  /** 存放条件、UO前缀。表示一个Grid或Form对象 */
  public static final String UO_GT_PREFIX="ncm_gt";
  /** 存放GLT数据、UO前缀。表示多个Grid或Form对象的数据 */
  public static final String UO_GLT_PREFIX="ncm_glt";
  /** 表示内存中动态实例对象 */
  public static final String UO_SPECIALNAME_SUFFIX = "$";
  /**
   * Read once when the class loads, so changing the logger level afterwards does not switch the
   * timing logs on or off.
   */
  private static final boolean isDebugEnabled = LOGGER.isDebugEnabled();

  /**
   * 派发方法，根据请求对象内的操作标识查找得到对应的资源method，并将资源method对查找出的VO实体与资源配置内实体属性映射关系进行自定义映射。调用执行资源方法
   * 
   * @Title: dispatch
   * @param reqDto 代表请求数据实体，该实体结构内含有动态Grid数据、Form数据
   * @param isUnitTest 是否为单元测试
   * @return 前台交互对象
   */
  public static RespDTO dispatch(IReqDTO reqDto, boolean isUnitTest)
  {
    String operStr = reqDto.getOper();
    // "user.save" gives ["user","save"]; "save" or "a.b.c" give lengths 1 and 3 and are rejected
    // just below.
    String[] oper = operStr.split("\\.");
    RespDTO respDto = new RespDTO();
    // "1" marks success and "-1" failure; every error path below sets "-1" with a message instead
    // of throwing.
    respDto.setFlag("1");
    String methodName = "";
    Class<?> cls = null;
    try
    {
      if (oper.length != 2)
      {
        respDto.setFlag("-1");
        respDto.setMessage(operStr + "不是有效操作类型!");
        return respDto;
      }
      // An unknown action or method name throws AppException, which the generic catch turns into a
      // "-1" response carrying the message.
      ActionMap actionMap = ConfUtil.getActionMap(oper[0]);
      if (actionMap == null)
      {
        throw new AppException("资源{0}未定义!", null, operStr);
      }
      methodName = actionMap.getMethodName(oper[1]);
      if (methodName == null)
      {
        throw new AppException("资源{0}未定义!", null, operStr);
      }
      // Access is refused only when checking is switched on, this is not a unit test, the
      // operation does not start with "fw_dict", the action is not in the public list, and
      // rightVerify fails; the && order keeps rightVerify from running in any of the earlier
      // cases.
      if("1".equals(Environment.getCheckRight()) 
          && !isUnitTest 
          && !reqDto.getOper().startsWith("fw_dict")
          && !actionVerify(oper[0])
          && !rightVerify(reqDto.getUserInfo(), (String) reqDto.getParam("MenuId"), oper[0], oper[1]))
      {
        throw new AppException("抱歉，您没有权限对此资源进行访问!");
      }
      cls = actionMap.getClazz();
      // s is taken before autoMap, so the "total" figure logged after vo2uo covers mapping in, the
      // action call and mapping out.
      long s = System.currentTimeMillis();
      // autoMap must run before uo2vo because it fills in the property-to-label entries that uo2vo
      // reads.
      List<ActionMap.Mapper> attrMap = autoMap(methodName, actionMap);
      uo2vo(methodName, attrMap, reqDto);


      if (isDebugEnabled)
      {
        LOGGER.debug("1.前端UO映射后端VO耗时(ms):" + (System.currentTimeMillis() - s));
      }

      long s1 = System.currentTimeMillis();
      // getMethod finds only public methods whose single parameter is declared exactly as IReqDTO;
      // any other signature raises NoSuchMethodException and yields a "-1" response.
      Method method = cls.getMethod(methodName,new Class[] { IReqDTO.class });
      // The action's returned RespDTO replaces the default object, so the "1" flag set above is
      // not carried over; the action sets its own flag.
      respDto = (RespDTO) method.invoke(actionMap.getInstance(), new Object[] { reqDto });
      
      
      if (isDebugEnabled)
      {
        LOGGER.debug("2.操作处理耗时(ms):" + (System.currentTimeMillis() - s1));
      }
      
      long s2 = System.currentTimeMillis();
      // Uses the same mapper list as uo2vo, so one configuration drives both directions.
      vo2uo(methodName, attrMap, respDto);
      
      if (isDebugEnabled)
      {
        LOGGER.debug("3.后端VO映射到前端UO耗时(ms):" + (System.currentTimeMillis() - s2) + Environment.LINE_SEPARATOR+"3.总耗时："+(System.currentTimeMillis()-s));
      }
    }
    catch (NullPointerException e)
    {
      // cls is still null when the failure happened before the action class was resolved, so only
      // the bare exception can be logged.
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e);
      }
      else
      {
        LOGGER.error(e.getLocalizedMessage(), e);
      }
      respDto.setFlag("-1");
      respDto.setMessage("很抱歉，系统出现了空指针错误!");
    }
    catch (InvocationTargetException e)
    {
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e.getTargetException());
      }
      else
      {
        LOGGER.error(e.getTargetException().getLocalizedMessage(), e.getTargetException());
      }
      // The message shown to the caller comes from the exception the action method itself threw,
      // not from the reflective wrapper.
      respDto.setMessage(e.getTargetException() != null ? e.getTargetException().getLocalizedMessage() : Util.exception2String(e.getTargetException(), 3));
      respDto.setFlag("-1");
    }
    catch (Exception e)
    {
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e);
      }
      else
      {
        LOGGER.error(e.getLocalizedMessage(), e);
      }
      respDto.setFlag("-1");
      respDto.setMessage(e != null ? e.getLocalizedMessage() : Util.exception2String(e, 3));
    }
    return respDto;
  }
  
  /**
   * 判断资源是否在公共资源列表（GGFW_GGACTIONS，以“|”分隔）中
   */
  private static boolean actionVerify(String action)
  {
    // Returns true only when action exactly equals one "|"-separated entry; e.g. "user|dept"
    // yields ["user","dept"], so "user" matches but "use" does not.
    String ggActions = ConfUtil.getParam("GGFW_GGACTIONS","");
    if(Util.isEmpty(action))
    {
      return false;
    }
    if(Util.isEmpty(ggActions))
    {
      return false;
    }
    boolean flag=false;
    for(String str:ggActions.split("\\|"))
    {
      if(str.equals(action))
      {
        flag=true;
        break;
      }
    }
    return flag;
  }
  /**
   * 派发方法，根据请求对象内的操作标识查找得到对应的资源method，并将资源method对查找出的VO实体与资源配置内实体属性映射关系进行自定义映射。调用执行资源方法
   * 
   * @Title: dispatch
   * @param reqDto 代表请求数据实体，该实体结构内含有动态Grid数据、Form数据
   * @return 前台交互对象
   */
  public static RespDTO dispatch(IReqDTO reqDto)
  {
    // Passes isUnitTest as false, so the rights check applies whenever it is switched on.
    return dispatch(reqDto, false);
  }

  /**
   * 根据前台用户信息检测该资源是否有相应的权限
   * 
   * @Title: rightVerify
   * @param actionName
   * @param operateName
   * @return boolean
   */
  private static boolean rightVerify(IOperator userInfo, String rightid, String actionName, String operateName)
  {
    boolean hasPubRight = true;
    // The public-rights cache is keyed by menu id (the request's "MenuId" parameter); a menu id
    // absent from the cache gives no public right.
    Map<String, PublicRoleRight> publicRightSet = (Map<String, PublicRoleRight>)ConfUtil.getCacheData(Cache.CACHE_PUBLIC_RIGHT, "public_right_cache");
    if(null!=publicRightSet && publicRightSet.containsKey(rightid))
    {
      PublicRoleRight pRight = publicRightSet.get(rightid);
      StringBuffer reqStr = new StringBuffer(28);
      // The key has no separator between menu id and action: rightid "M01", action "user",
      // operation "save" give "M01user.save". The same format is used for the user's own rights
      // below.
      reqStr.append(rightid).append(actionName).append(".").append(operateName);
      String key = reqStr.toString();
      if(null!=pRight.getActionSet() && pRight.getActionSet().contains(key))
      {
        hasPubRight=true;
      }
      else
      {
        hasPubRight=false;
      }
    }
    else
    {
      hasPubRight=false;
    }
    // A public right grants access without looking at the user at all, so this path also works
    // with no logged-in user.
    if(hasPubRight)
    {
      return true;
    }
    if(null == userInfo)
    {
      // No user info means no session user; the TIMEOUT header tells the front end so. This needs
      // a live Struts action context, otherwise getResponse cannot supply the response.
      ServletActionContext.getResponse().setHeader("TIMEOUT", "true");
      return false;
    }
    Set<String> actRights = userInfo.getActRights();
    StringBuffer reqStr = new StringBuffer(28);
    reqStr.append(rightid).append(actionName).append(".").append(operateName);
    String key = reqStr.toString();
    // A null rights set is treated the same as a set without the key.
    if(null==actRights || !actRights.contains(key))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * 前端UO数据映射到后端VO对象
   * 
   * @Title: uo2vo
   * @param operName 操作方法名
   * @param attrMap 映射配置信息
   * @param dto 前台请求DTO
   * @throws IntrospectionException
   */
  private static void uo2vo(String operName, List<ActionMap.Mapper> attrMap, IReqDTO dto) throws IntrospectionException
  {
    if (attrMap == null || attrMap.isEmpty())
    {
      return;
    }
    // Names are collected and removed only after the loop so that a UO shared by several mappers
    // is still readable by later mappers.
    Set<String> removeUOName = new HashSet<String>(attrMap.size());
    for (ActionMap.Mapper m : attrMap)
    {

      String uo = m.getUo();
      // A UO not submitted with this request is skipped without error, so optional conditions may
      // be left out.
      Object uoData = dto.getGtGltData(uo);
      if (uoData == null)
      {
        continue;// 有可能传入的条件没有提交
      }
      // The UO name is marked for removal before its prefix is checked, so a UO matching neither
      // prefix is still removed without being mapped.
      removeUOName.add(uo);
      Map<String, Object> uoGtData = (Map<String, Object>) uoData;
      if (uo.startsWith(UO_GT_PREFIX))
      {
        // Only the "params" sub-map of a GT UO holds field values; if it is absent, mapperGt
        // returns the VO instance unfilled.
        uoGtData = (Map<String, Object>) uoGtData.get("params");
        for (Map.Entry<String, Map<String, String>> voMap : m.getVo().entrySet())
        {
          String voName = voMap.getKey();
          Class<?> cls = getVOCls(voName);
          // An existing object already stored in the DTO under the VO name is filled in place
          // rather than replaced by a new instance.
          Object vo = dto.getGtGltData(voName);
          Object ins = mapperGt(voMap.getValue(), uoGtData, cls, vo);
          dto.addGtData(ins);
        }
      }
      else if (uo.startsWith(UO_GLT_PREFIX))
      {
        if (uoGtData == null)
        {
          continue;
        }
        // For GLT data, "dataset" holds one map per row and "params" holds the grid-level values,
        // which are passed through unchanged.
        List<Map<String, Object>> uoGltData = (List<Map<String, Object>>) uoGtData.get("dataset");
        Map<String, Object> params = (Map<String, Object>) uoGtData.get("params");
        for (Map.Entry<String, Map<String, String>> voMap : m.getVo().entrySet())
        {
          String voName = voMap.getKey();
          Class<?> cls = getVOCls(voName);
          List insList = mapperGlt(voMap.getValue(), uoGltData, cls);
          // The row count given is the number of built instances; an empty dataset still counts as
          // 1 because mapperGlt adds one blank row.
          dto.addGltData(params, insList, insList != null ? Long.valueOf(insList.size()) : Long.valueOf(0), cls);
        }
      }
    }
    for (String uoName : removeUOName)
    {
      dto.removeDataByKey(uoName);
    }
  }

  /**
   * 将VO对象的属性数据映射到Map中
   * 
   * @Title: vo2uo
   * @param operName 操作方法名
   * @param attrMap 映射配置信息
   * @param dto 响应DTO
   * @throws IntrospectionException
   */
  private static void vo2uo(String operName, List<ActionMap.Mapper> attrMap, IRespDTO dto) throws IntrospectionException
  {
    if (attrMap == null || attrMap.isEmpty())
    {
      return;
    }
    // As in uo2vo, VO entries are removed only after all mappers have run so that a bean shared by
    // several mappers stays readable.
    Set<String> removeVOName = new HashSet<String>(attrMap.size());
    for (ActionMap.Mapper m : attrMap)
    {
      String removeName = "";
      String uoName = m.getUo();
      if (uoName.startsWith(UO_GLT_PREFIX))
      {
        GltData gltData = null;
        for (Map.Entry<String, Map<String, String>> voMap : m.getVo().entrySet())
        {
          // The result is looked up under the VO name plus the bean suffix; when that is missing,
          // the in-memory "$" entry named after the UO is used instead.
          String voName = voMap.getKey()+IBaseDTO.VO_BEAN_SUFFIX;// 只要key以List结尾的。表示查询的Glt数据
          gltData = (GltData) dto.getGtGltData(voName);
          if (gltData == null)
          {
            gltData = (GltData) dto.getGtGltData(uoName + UO_SPECIALNAME_SUFFIX);
            if (gltData == null)
            {
              continue;
            }
            else
            {
              removeName = uoName + UO_SPECIALNAME_SUFFIX;
            }
          }
          else
          {
            removeName = voName;
          }
          // The result is renamed to the UO name before remapping, so the front end receives it
          // under the UO key.
          gltData.setName(uoName);
          gltData = reverseMapperGlt(uoName, voMap.getValue(), gltData);
          // The converted data goes under the UO name, while the VO entry it came from is dropped
          // after the loop.
          dto.addGltData(gltData, false);

          removeVOName.add(removeName);
        }
      }
      else if (uoName.startsWith(UO_GT_PREFIX))
      {
        GtData gtData = null;
        for (Map.Entry<String, Map<String, String>> voMap : m.getVo().entrySet())
        {
          // For GT data the bean is looked up under the plain VO name, with the same "$" fallback
          // as the GLT branch.
          Object voBean = dto.getGtGltData(voMap.getKey());
          if (voBean == null)
          {
            voBean = dto.getGtGltData(uoName + UO_SPECIALNAME_SUFFIX);
            if (voBean == null)
            {
              continue;
            }
            else
            {
              removeName = uoName + UO_SPECIALNAME_SUFFIX;
            }
          }
          else
          {
            removeName = voMap.getKey();
          }
          // reverseMapperGt turns each mapped bean property into a label/string pair inside a new
          // GtData named after the UO.
          gtData = reverseMapperGt(uoName, voMap.getValue(), voBean);
          dto.addGtData(gtData, false);

          removeVOName.add(removeName);
        }
      }
    }

    for (String uoName : removeVOName)
    {
      dto.removeDataByKey(uoName);
    }

  }

  /**
   * 组装结构化表格数据
   * 
   * @Title: mapperGlt
   * @param map
   * @param valuesMap
   * @param cls
   * @return List
   * @throws AppException
   */
  private static List mapperGlt(Map<String, String> map, List<Map<String, Object>> valuesMap, Class<?> cls) throws AppException
  {
    // A null or empty dataset is replaced by one empty row, so the result always holds at least
    // one default-constructed VO. An empty list passed in gains that row.
    if (valuesMap == null || valuesMap.isEmpty())
    {
      if (valuesMap == null)
      {
        valuesMap = new ArrayList<Map<String, Object>>(1);
      }
      valuesMap.add(new HashMap<String, Object>(1));
    }
    List oList = new ArrayList(valuesMap.size());
    for (Map<String, Object> valueMap : valuesMap)
    {
      // null is passed as the target so that each row gets a fresh instance.
      Object ins = mapperGt(map, valueMap, cls, null);
      oList.add(ins);
    }
    return oList;
  }

  /**
   * 组装表单
   * 
   * @Title: mapperGt
   * @param map
   * @param valuesMap
   * @param cls
   * @param vo
   * @return Object
   * @throws AppException
   */
  private static Object mapperGt(Map<String, String> map, Map<String, Object> valuesMap, Class<?> cls, Object vo) throws AppException
  {
    Object o;
    try
    {
      // With a given vo the values are written into it; otherwise cls needs a public no-argument
      // constructor.
      o = vo != null ? vo : cls.newInstance();
      if (valuesMap == null)
      {
        return o;
      }
      BeanInfo beanInfo = Introspector.getBeanInfo(cls);
      PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
      // Annotations come from fields while values go through bean setters; a property is validated
      // only when a field has the same name.
      Map<String, Param> paramAnnos = getAnnotations(cls);
      StringBuffer error = new StringBuffer(pds.length);
      for (PropertyDescriptor pd : pds)
      {
        if ("class".equals(pd.getName()))
        {
          continue;
        }
        String labelName = map.get(pd.getName());
        if (labelName != null)
        {
          Object value = valuesMap.get(labelName);
          if (value != null)
          {
            Method method = pd.getWriteMethod();
            Class<?> classTP = pd.getPropertyType();
            // The value is converted to the setter's parameter type before validation, so checks
            // see the converted value's string form.
            value = Util.typeConvert(classTP, value);

            // A failed check is recorded but the setter is still called, so the bean may hold
            // invalid values when the combined error is thrown.
            String m = paramVerify(pd.getName(), value, paramAnnos);
            if (m != null)
            {
              error.append(labelName).append(m).append(";");
            }

            method.invoke(o, value);
          }
        }
      }
  
      // Errors from all properties are reported together, e.g. "name不能为空;age长度超出范围(1,3);".
      if (error.length() > 0)
      {
        throw new AppException(error.toString());
      }
    }
    catch (AppException e)
    {
      // AppException is rethrown unchanged so validation messages are not wrapped again by the
      // generic catch.
      throw e;
    }
    catch (Exception e)
    {
      // Reflection and conversion failures become AppException with the original as cause.
      throw new AppException(e.getLocalizedMessage(), e);
    }
    return o;
  }

  /**
   * 通过注解参数校验
   * 
   * @Title: paramVerify
   * @param propName 属性名称
   * @param value 前台传递值
   * @param paramAnnos 注解集合
   * @return 如果校验出错，那么返回错误信息字符串，否则返回null
   */
  private static String paramVerify(String propName, Object value, Map<String, Param> paramAnnos)
  {
    // Properties without a Param annotation (null entries from getAnnotations) pass every check.
    Param param = paramAnnos.get(propName);
    if (param == null)
    {
      return null;
    }
    Integer maxLength = param.maxLength();
    Integer minLength = param.minLength();
    Boolean notNull = param.notNull();
    Integer scale = param.scale();
    String dataFormat = param.dataFormat();
    String dict = param.dict();
    String valStr = String.valueOf(value);
    // A null value becomes the text "null" through String.valueOf, which is why "null" counts as
    // empty here.
    if (notNull && (Util.isEmpty(valStr) || "null".equals(valStr)))
    {
      return "不能为空";
    }
    if (maxLength != 0 || minLength != 0)
    {
      // A zero maxLength means no upper bound. With min 2 and max 5, "abcdef" (length 6) fails;
      // with min 2 and max 0, any length from 2 up passes.
      if (!((maxLength == 0 || valStr.length() <= maxLength) && valStr.length() >= minLength))
      {
        return "长度超出范围(" + minLength + "," + maxLength + ")";
      }
    }
    if (scale != 0 && !Util.isEmpty(valStr) && !"null".equals(valStr))
    {
      // The digits after the last dot are compared with scale: scale 2 with "3.141" gives "141",
      // length 3, an error. Without a dot k is -1 and the whole string is compared, so "12" passes
      // and "123" fails.
      int k = valStr.lastIndexOf(".");
      String val = valStr.substring(k + 1);
      if (val != null && !"".equals(val.trim()) && val.length() != scale)
      {
        return valStr + "小数位长度应该为" + scale;
      }
    }
    if (!Util.isEmpty(dataFormat))
    {
      // A value that DateUtil cannot parse with the given pattern (null result) is rejected.
      Date d = DateUtil.str2Date(valStr, dataFormat);
      if (d == null)
      {
        return valStr + "与格式" + dataFormat + "不匹配";
      }
      d = null;
    }
    if (!Util.isEmpty(dict))
    {
      Map<String, Map<String, String>> dictMap = ConfUtil.getDict(dict);
      // When the dictionary itself cannot be found (null), the value is accepted; only a known
      // dictionary lacking the key is an error.
      if (dictMap != null && !dictMap.containsKey(valStr))
      {
        dictMap = null;
        return valStr + "不在字典" + dict + "有效范围内";
      }
      dictMap = null;
    }
    return null;
  }

  /**
   * 反向组装结构化表数据
   * 
   * @Title: reverseMapperGlt
   * @param uoName
   * @param map
   * @param gltData
   * @return GltData
   * @throws AppException
   */
  @SuppressWarnings("unchecked")
  private static GltData reverseMapperGlt(String uoName, Map<String, String> map, GltData gltData) throws AppException
  {
    // A new GltData is built rather than editing the source, so the VO beans in the response stay
    // as they are.
    GltData gltDataTmp = new GltData(uoName);
    if (gltData.getDataset() != null)
    {
      for (Object vo : gltData.getDataset())
      {
        GtData gtData = reverseMapperGt(uoName, map, vo);
        // Each row bean becomes one map of label to string, taken from the GtData that
        // reverseMapperGt builds.
        gltDataTmp.addData(gtData.getParams());
      }
    }
    else
    {
      // With no dataset, an empty list is passed to addData in place of rows.
      gltDataTmp.addData(new ArrayList(1));
    }
    
    // Grid-level params are copied across unchanged from the source.
    gltDataTmp.addParams(gltData.getParams());
    return gltDataTmp;
  }

  /**
   * 反向组装表单数据
   * 
   * @Title: reverseMapperGt
   * @param uoName
   * @param map
   * @param vo
   * @return GtData
   * @throws AppException
   */
  private static GtData reverseMapperGt(String uoName, Map<String, String> map, Object vo) throws AppException
  {
    try
    {
      // The runtime class of vo is introspected, so subclass properties are included; a null vo
      // fails here and is wrapped as AppException.
      BeanInfo beanInfo = Introspector.getBeanInfo(vo.getClass());
      PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
      GtData gtData = new GtData(uoName);
      for (PropertyDescriptor pd : pds)
      {
        if ("class".equals(pd.getName()))
        {
          continue;
        }
        String labelName = map.get(pd.getName());
        if (labelName != null)
        {
          Method method = pd.getReadMethod();
          Class<?> rType = pd.getPropertyType();
          String valStr = "";
          Object rtnVal = method.invoke(vo);
          // Float and double values go through Util.number2String; every other type uses
          // String.valueOf.
          if (Double.class == rType || double.class == rType || Float.class == rType || float.class == rType)
          {
            if (rtnVal != null && Number.class.isAssignableFrom(rtnVal.getClass()))
            {
              valStr = Util.number2String((Number) rtnVal);
            }
            else
            {
              valStr = String.valueOf(rtnVal);
            }
          }
          else
          {
            valStr = String.valueOf(rtnVal);
          }
          // Any value whose text is "null", whether a null property or a String holding that text,
          // is sent as an empty string.
          if(valStr.equals("null")){
        	  valStr = "";
          }  
          gtData.addParam(labelName,valStr);
        }
      }

      return gtData;
    }
    catch (Exception e)
    {
      throw new AppException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * 获取VO对象各字段上的Param注解（无注解的字段值为null）
   * 
   * @Title: getAnnotations
   * @param cls
   * @return Map<String,Param>
   */
  private static Map<String, Param> getAnnotations(Class<?> cls)
  {
    // getDeclaredFields returns only fields declared on cls itself, so annotations on superclass
    // fields are not seen.
    Field[] fields = cls.getDeclaredFields();
    Map<String, Param> fieldsAnnotations = new HashMap<String, Param>(fields.length);
    for (Field field : fields)
    {
      // Fields without Param are stored with a null value, which callers treat as "no annotation".
      fieldsAnnotations.put(field.getName(), field.getAnnotation(Param.class));
    }
    return fieldsAnnotations;
  }

  /**
   * 根据VO名称，查找VO配置类
   * 
   * @Title: getVOCls
   * @param voName 在VO配置文件中的显示名称
   * @return Class
   */
  private static Class<?> getVOCls(String voName)
  {
    // A VO name with no registered class throws AppException instead of returning null.
    VOMap voMap = ConfUtil.getVOMap(voName);
    if (voMap == null)
    {
      throw new AppException("未找到@VO(name=\"" + voName + "\")标注的类!");
    }
    return voMap.getClazz();
  }

  /**
   * 自动映射属性
   * 
   * @Title: autoMap
   * @param operName 操作方法名称
   * @param actionMap 资源映射对象
   * @return List<Mapper>
   * @throws IntrospectionException
   */
  private static List<ActionMap.Mapper> autoMap(String operName, ActionMap actionMap) throws IntrospectionException
  {
    // Class-level mappers are copied into a new list so that appending method-level mappers does
    // not change the list held by actionMap.
    List<ActionMap.Mapper> attrMap = new ArrayList<ActionMap.Mapper>(actionMap.getClassAttrMappers());
    Map<String, List<ActionMap.Mapper>> methodAttrMap = actionMap.getMethodAttrMappers();
    if (methodAttrMap != null && methodAttrMap != null)
    {
      List<ActionMap.Mapper> methodMapper = methodAttrMap.get(operName);
      if (methodMapper != null)
      {
        attrMap.addAll(methodMapper);
      }
    }
    // Only mappers flagged for auto-mapping are completed; the others use their configured entries
    // as they are.
    for (ActionMap.Mapper mapper : attrMap)
    {
      if (!mapper.isAutoMap())
      {
        continue;
      }
      for (Map.Entry<String, Map<String, String>> map : mapper.getVo().entrySet())
      {
        String voName = map.getKey();
        Class<?> voIns = getVOCls(voName);
        // The return value is not used; getMapper's effect is the in-place edit of the map passed
        // to it.
        getMapper(map.getValue(), voIns, mapper.isReverse());
      }
    }
    return attrMap;
  }

  /**
   * 映射预处理，主要处理自动映射功能
   * 
   * @Title: getMapper
   * @param params 从classAttr或methodAttr标签获取到的映射关系
   * @param cls 映射对应的VO对象
   * @param reverse 是否为反向映射，true：反向
   * @return Map<String,String>
   * @throws IntrospectionException
   */
  private static Map<String, String> getMapper(Map<String, String> params, Class<?> cls, boolean reverse) throws IntrospectionException
  {
    // Property labels come from bean properties plus same-named annotated fields, as in mapperGt.
    Map<String, Param> paramAnnos = getAnnotations(cls);
    BeanInfo beanInfo = Introspector.getBeanInfo(cls);
    PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
    for (PropertyDescriptor pd : pds)
    {
      if ("class".equals(pd.getName()))
      {
        continue;
      }
      String propName = pd.getName();
      String LabelName = params.get(propName);
      // Forward mode fills in missing labels: with {id:"ID"} and properties id, pwd and name where
      // name has @Param(name="userName"), the result is {id:"ID", pwd:"pwd", name:"userName"}.
      if (reverse == false)// 未定义反向映射
      {
        if (LabelName == null || "".equals(LabelName))// 仅在未配置时补充，不覆盖已有配置
        {
          Param param = paramAnnos.get(propName);
          String paramName = "";
          if(param!=null){
			  paramName=param.name();
			  if(!"".equals(paramName)){
				  params.put(propName, paramName);
			  }
			  else {
				  params.put(propName,propName);
			  }
          }
          else {
			  params.put(propName,propName);
		  }
        }
      }
      else
      // 已定义反向映射
      {
        // In reverse mode configured properties are excluded instead: with {pwd:"x"} and the same
        // bean, pwd is removed, id stays absent and name becomes "userName".
        if (LabelName != null && !"".equals(LabelName))
        {
          params.remove(propName);
        }
        else {
        	// In reverse mode an unconfigured property gains a label only through a non-empty
        	// Param name, never its own property name.
        	Param param = paramAnnos.get(propName);
            String paramName ="";
            if(param!=null){
      		  paramName=param.name();
      		  if(!"".equals(paramName)){
      			  params.put(propName, paramName);
      		  }
            }
		}
      }
    }
    return params;
  }

  /**
   * 根据字典DTO的操作标识分发获取字典数据
   * 
   * @Title: getDict
   * @param reqDto 请求DTO对象
   * @param dict 字典DTO对象
   * @return 响应字典DTO
   */
  public static Dict getDict(IReqDTO reqDto, Dict dict)
  {
    String operStr = dict.getOper();
    // Dictionary operations split on "_" rather than "."; any string that does not give exactly
    // two parts returns null without a lookup.
    String[] oper = operStr.split("_");
    Dict respDto = null;
    String methodName = "";
    Class<?> cls = null;
    try
    {
      if (oper.length != 2)
      {
        return respDto;
      }
      ActionMap actionMap = ConfUtil.getActionMap(oper[0]);
      if (actionMap == null)
      {
        throw new AppException("资源{0}未定义!", null, operStr);
      }
      methodName = actionMap.getMethodName(oper[1]);
      if (methodName == null)
      {
        throw new AppException("资源{0}未定义!", null, operStr);
      }
      cls = actionMap.getClazz();
      long s = System.currentTimeMillis();
      List<ActionMap.Mapper> attrMap = autoMap(methodName, actionMap);
      // The request's UO data is converted as in dispatch, but there is no rights check and no
      // vo2uo on the Dict result.
      uo2vo(methodName, attrMap, reqDto);


      if (isDebugEnabled)
      {
        LOGGER.debug("1.前端UO映射后端VO耗时(ms):" + (System.currentTimeMillis() - s));
      }

      s = System.currentTimeMillis();
      // The action method must be public and take exactly (IReqDTO, Dict).
      Method method = cls.getMethod(methodName,new Class[] { IReqDTO.class, Dict.class });
      respDto = (Dict) method.invoke(actionMap.getInstance(), new Object[] { reqDto, dict });
      
      
      if (isDebugEnabled)
      {
        LOGGER.debug("2.操作处理耗时(ms):" + (System.currentTimeMillis() - s));
      }

    }
    catch (NullPointerException e)
    {
      // Failures are only logged; the caller receives null and gets no message.
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e);
      }
      else
      {
        LOGGER.error(e.getLocalizedMessage(), e);
      }
    }
    catch (InvocationTargetException e)
    {
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e.getTargetException());
      }
      else
      {
        LOGGER.error(e.getTargetException().getLocalizedMessage(), e.getTargetException());
      }
    }
    catch (Exception e)
    {
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e);
      }
      else
      {
        LOGGER.error(e.getLocalizedMessage(), e);
      }
    }
    return respDto;
  }
  
  /**
   * 专用返回model
   * 
   * @Title: dispatchModel
   * @param reqDto
   * @param isUnitTest
   * @return Object
   */
  public static Object dispatchModel(IReqDTO reqDto, boolean isUnitTest)
  {
    String operStr = reqDto.getOper();
    // Parsed the same way as dispatch, but failures are thrown as AppException instead of being
    // written into a response flag.
    String[] oper = operStr.split("\\.");
    Object rtn = null;
    String methodName = "";
    Class<?> cls = null;
    try
    {
      if (oper.length != 2)
      {
        throw new AppException(operStr + "不是有效操作类型!");
      }
      ActionMap actionMap = ConfUtil.getActionMap(oper[0]);
      if (actionMap == null)
      {
        throw new AppException("资源{0}未定义!", null, operStr);
      }
      methodName = actionMap.getMethodName(oper[1]);
      if (methodName == null)
      {
        throw new AppException("资源{0}未定义!", null, operStr);
      }
      // Unlike dispatch, the public action list from actionVerify is not consulted, so only public
      // menu rights or user rights grant access.
      if("1".equals(Environment.getCheckRight()) 
          && !isUnitTest 
          && !reqDto.getOper().startsWith("fw_dict")
          &&!rightVerify(reqDto.getUserInfo(), (String) reqDto.getParam("MenuId"), oper[0], oper[1]))
      {
        throw new AppException("抱歉，您没有权限对此资源进行访问!");
      }
      cls = actionMap.getClazz();
      long s = System.currentTimeMillis();
      List<ActionMap.Mapper> attrMap = autoMap(methodName, actionMap);
      uo2vo(methodName, attrMap, reqDto);


      if (isDebugEnabled)
      {
        LOGGER.debug("1.前端UO映射后端VO耗时(ms):" + (System.currentTimeMillis() - s));
      }

      s=System.currentTimeMillis();
      Method method = cls.getMethod(methodName,new Class[] { IReqDTO.class });
      // The raw return value is passed back without vo2uo, so it stays in VO form.
      rtn = method.invoke(actionMap.getInstance(), new Object[] { reqDto });
      
      
      if (isDebugEnabled)
      {
        LOGGER.debug("2.操作处理耗时(ms):" + (System.currentTimeMillis() - s));
      }

      s = System.currentTimeMillis();
    }
    catch (NullPointerException e)
    {
      if (cls != null)
      {
        LOGGER.error("操作失败,action:" + cls.getName() + ",method:" + methodName, e);
      }
      else
      {
        LOGGER.error(e.getLocalizedMessage(), e);
      }
      // The original NullPointerException is kept as the cause, while the message stays generic.
      throw new AppException("很抱歉，系统出现了空指针错误!", e);
    }
    catch (Exception e)
    {
      // Every other failure, including the wrapper from the reflective call, is rethrown with
      // action and method names in the message.
      throw new AppException("操作失败,action:" + (cls != null ? cls.getName() : null) + ",method:" + methodName, e);
    }

    return rtn;
  }
}
