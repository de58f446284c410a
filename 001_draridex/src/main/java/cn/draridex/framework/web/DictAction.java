/*
 * Serves dictionary lookups and menu route data to the web layer. query walks each requested
 * dictionary and either reads code/name pairs from ConfUtil's configured dictionaries, filtered by
 * an optional comma-separated where list, or hands the dictionary to OperDispatcher when it names
 * an operation. getRoute first requires the menu id to be a public right or to be in the user's
 * right set. It then groups FW_RIGHT2RESOURCE rows by route name into Route objects whose views
 * map each div to its template settings. Both return a RespDTO with flag "1" on success.
 */
package cn.draridex.framework.web;

import cn.draridex.framework.comm.annotations.Action;
import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.PublicRoleRight;
import cn.draridex.framework.comm.dto.ws.Dict;
import cn.draridex.framework.comm.dto.ws.GtData;
import cn.draridex.framework.comm.dto.ws.IReqDTO;
import cn.draridex.framework.comm.dto.ws.IRespDTO;
import cn.draridex.framework.comm.dto.ws.ReqDTO;
import cn.draridex.framework.comm.dto.ws.RespDTO;
import cn.draridex.framework.po.FW_RIGHT2RESOURCE;
import cn.draridex.framework.service.CommService;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Action(name = "fw_dict")
public class DictAction {

    private final static   Logger LOGGER = LoggerFactory.getLogger(DictAction.class);
    /**
     * CODE and VALUE are the keys read from each configured dictionary item; query copies them out
     * under "code" and "name".
     */
    private final String CODE = "AAA102";
    private final String VALUE = "AAA103";
    private final boolean isDebugEnabled = LOGGER.isDebugEnabled();

    /**
     * A request with no dicts still gets flag "1" and an empty response. Dictionaries unknown to
     * ConfUtil, or for which OperDispatcher returns null, are skipped without any message.
     */
    public IRespDTO query(IReqDTO reqDto) {

        IRespDTO respDTO = new RespDTO();

        Dict[] dicts = reqDto.getDicts();

        if (null != dicts && dicts.length != 0) {
            for (Dict dict : dicts) {
                Dict respDict = null;
                if(Util.isEmpty(dict.getOper())){
                    respDict = new Dict(dict.getName());
                    Map<String, Map<String, String>> dictMap = ConfUtil.getDict(dict.getName());
                    if(dictMap == null) continue;
                    //wherestr  逗号分隔的
                    Set<String> whereSet = parseWhere(dict.getWhere());
                    List<Map<String, String>> items = new ArrayList<>(dictMap.size());
                    for(Map<String, String> item : dictMap.values()) {
                        // With an empty where set every item is copied; otherwise only items whose
                        // code is in the set, e.g. where "1,3" keeps codes 1 and 3. Output order
                        // follows dictMap.values().
                        if(whereSet.size() > 0){
                            if(whereSet.contains(item.get(CODE))){
                                Map<String, String> itemMap = new HashMap<>(2);
                                itemMap.put("code", item.get(CODE));
                                itemMap.put("name", item.get(VALUE));
                                items.add(itemMap);
                            }
                        }else{
                            Map<String, String> itemMap = new HashMap<>(2);
                            itemMap.put("code", item.get(CODE));
                            itemMap.put("name", item.get(VALUE));
                            items.add(itemMap);
                        }
                    }
                    respDict.addItems(items);
                }else{
                    // When oper is set, the whole request and the dict go to OperDispatcher, which
                    // builds the response dictionary itself.
                    respDict  =OperDispatcher.getDict(reqDto,dict);
        			if(null==respDict) continue;
                }
                respDTO.addDict(respDict);

            }
        }
        respDTO.setFlag("1");
        return respDTO;
    }

    /**
     * 资源路由信息
     */
    private class Route {
        private String url;
        private Map<String, Map<String, String>> views;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Map<String, Map<String, String>> getViews() {
            return views;
        }

        public void setViews(Map<String, Map<String, String>> views) {
            this.views = views;
        }
    }

    /**
     * Linear search over the list of one-entry maps; returns the first Route stored under
     * routeName, or null when none matches or the list is null.
     */
    private Route getRouteMap(String routeName, List<Map<String, Route>> routeList) {
        if (routeList != null) {
            for (Map<String, Route> item : routeList) {
                Route r = item.get(routeName);
                if (r != null) return r;
            }
        }
        return null;
    }

    public IRespDTO login(IReqDTO reqDto) {
        return null;
    }

    public IRespDTO getRoute(IReqDTO reqDto) {
        IRespDTO respDTO = new RespDTO();
        String rightId = (String) reqDto.getParam("MenuId");

        if (!Util.isEmpty(rightId)) {
            //查看是否有访问权限
            //1.是公共资源，可以直接找到
            Map<String, PublicRoleRight> publicRightMap = (Map<String, PublicRoleRight>) ConfUtil.getCacheData(
                    Cache.CACHE_PUBLIC_RIGHT, "public_right_cache");
            // Ids found in the public_right_cache skip both the login and right checks. If that
            // cache is absent, every id is treated as non-public.
            if (publicRightMap == null || !publicRightMap.containsKey(rightId)) {//非公共资源
                if (reqDto.getUserInfo() == null) {
                    respDTO.setMessage("未登录，请先登录！");
                    respDTO.setFlag("EFW0030");
                    // Besides flag EFW0030, the servlet response carries a TIMEOUT header set to
                    // "true".
                    ServletActionContext.getResponse().setHeader("TIMEOUT", "true");
                    if (isDebugEnabled) {
                        LOGGER.debug("EFW0030,未登录，请先登录！");
                    }
                    return respDTO;
                } else if (reqDto.getUserInfo().getRightSet() == null
                        || !reqDto.getUserInfo().getRightSet().contains(rightId)) {
                    respDTO.setMessage("抱歉，你没有访问此资源权限！");
                    respDTO.setFlag("EFW0032");
                    if (isDebugEnabled) {
                        LOGGER.debug("EFW0032,抱歉，你没有访问此资源权限！");
                    }
                    return respDTO;
                }
            }

            CommService commService = Util.getBean("commService", CommService.class);
            List<FW_RIGHT2RESOURCE> routes = commService.getRoutes(rightId);

            //获取菜单路由
            List<Map<String, Route>> routeListMap = new LinkedList<Map<String, Route>>();
            Route r = null;
            Map<String, Map<String, String>> views = null;
            for (FW_RIGHT2RESOURCE route : routes) {
                r = getRouteMap(route.getRoute(), routeListMap);

                if (r == null) {
                    r = new Route();
                    r.setUrl(route.getRoute_url());
                    views = new HashMap<String, Map<String, String>>(1);
                    r.setViews(views);
                    Map<String, Route> routeMap = new HashMap<String, Route>();
                    routeMap.put(route.getRoute(), r);
                    routeListMap.add(routeMap);
                } else {
                    views = r.getViews();
                    if (views == null) {
                        views = new HashMap<String, Map<String, String>>(1);
                    }
                }

                Map<String, String> divMap = new HashMap<String, String>(1);
                divMap.put("templateUrl", route.getUrl());
                divMap.put("controller", route.getController());
                divMap.put("template", route.getTemplate());
                if (!Util.isEmpty(route.getParams())) {
                    // params is a comma list of key:value pairs, e.g. "a:1,b:2" puts a=1 and b=2
                    // into the div map. Each item needs a colon for param[1] to exist, and a key
                    // such as controller overrides the value set above.
                    String[] params = route.getParams().split(",");
                    for (String item : params) {
                        String[] param = item.split(":");
                        divMap.put(param[0], param[1]);
                    }
                }
                // A later row with the same route and div replaces the earlier div map for that
                // div.
                views.put(route.getDiv(), divMap);
            }

            // The response data is keyed by the menu id and holds the ordered route list under
            // "router".
            GtData route = new GtData(rightId);
            route.addParam("router", routeListMap);
            respDTO.addGtData(route);
            respDTO.setFlag("1");
        } else {
            respDTO.setMessage("获取路由请求参数不对!");
            respDTO.setFlag("-1");
        }
        return respDTO;
    }
    /**
     * A null or blank string gives an empty set, which query treats as no filter. Otherwise the
     * string is split on commas without trimming, so "1, 2" yields "1" and " 2", and repeated
     * codes collapse into one entry.
     */
    private static Set<String> parseWhere(String whereStr){
        if(whereStr == null || "".equals(whereStr.trim()))
            return Collections.emptySet() ;
        String[] whereArr = whereStr.split(",");
        Set<String> whereSet = new HashSet<String>(whereArr.length);
        for(String where : whereArr) {
            whereSet.add(where);
        }
        return whereSet;
    }
    /**
     * Builds a ReqDTO from a sample JSON request with Gson and runs query on it. The sample dict
     * names an oper, so it takes the OperDispatcher path.
     */
    public static void main(String[] args) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        String jsonStr="{\"oper\":\"fw_dict.query\",\"datas\":{\"dict\":{\"AAEA22\":{\"oper\":\"SysmgtDictAction.getRole\",\"datas\":[],\"params\":{\"XB\":1}}}}}";
        Gson gson = new Gson();
        ReqDTO reqDto= gson.fromJson(jsonStr, ReqDTO.class);
        reqDto.getParams();
        DictAction action=new DictAction();
        action.query(reqDto);
        

    }
}
