/*
 * Forwards data-access requests to a remote SQL service and turns each returned ResultDTO into the
 * shape the caller asked for; the request goes out either as a web-service call or through a
 * processor bean looked up by name. Each SqlDTO method writes a sqlType onto the DTO, serializes
 * it to JSON and, when a node id is set, sends the node id ahead of the JSON. The varargs methods
 * send their arguments either as given or with each one converted to JSON. All paths meet in
 * execute, which picks the transport by testing beanName and then hands the ResultDTO to an
 * ICallBack that validates it and extracts the result.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.dto.ws.ResultDTO;
import cn.draridex.framework.comm.dto.ws.SqlDTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IWSDAO;
import cn.draridex.framework.comm.iface.IWSDAOProcessor;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.JsonAdapter;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.webservice.CallWebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * 通过webService方式调用服务端SqlDAO方法.
 */

@Repository()
public class WebServiceDAO implements IWSDAO {
    private final Logger LOGGER = LoggerFactory.getLogger(WebServiceDAO.class);
    /**
     * uri, namespace and operationName address the web-service call and are read only on that
     * branch of execute.
     */
    protected String uri;
    protected String namespace;
    protected String operationName;
    /**
     * When Util.isEmpty reports this as non-empty, execute fetches an IWSDAOProcessor bean by this
     * name and makes no web-service call.
     */
    protected String beanName;
    
    /**
     * Reads all four settings from system parameters, each falling back to an empty string when
     * unset.
     */
    public WebServiceDAO () {
    	uri = ConfUtil.getSysParam("app.webServiceDao.uri","");
    	namespace = ConfUtil.getSysParam("app.webServiceDao.namespace","");
    	operationName = ConfUtil.getSysParam("app.webServiceDao.operation","");
    	beanName = ConfUtil.getSysParam("app.webServiceDao.beanName","");
    }
    
    /**
     * Leaves beanName null, so execute's choice of transport rests on how Util.isEmpty treats
     * null.
     */
    public WebServiceDAO (String uri,String namespace,String operationName) {
    	this.uri = uri; 
    	this.namespace = namespace; 
    	this.operationName = operationName;
    }
    public WebServiceDAO (String uri,String namespace,String operationName,String beanName) {
    	this.uri = uri; 
    	this.namespace = namespace; 
    	this.operationName = operationName;
    	this.beanName = beanName;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO insertWithJson(Object... argObj) {
            // Each argument is replaced by its JSON text before sending, unlike insert(String...),
            // which passes arguments as given. The ResultDTO comes back without its code being
            // checked.
            return executeUpdate(wrapArgs2Json(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO insert(String... argObj) {
        return executeUpdate(wrapArgs(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO deleteWithJson(Object... argObj) {
    	return executeUpdate(wrapArgs2Json(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO updateWithJson(Object... argObj) {
    	return executeUpdate(wrapArgs2Json(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO insert(final SqlDTO sqlDTO) {
        // sqlType is set before serializing so the JSON carries it; the caller's DTO keeps this
        // change.
        sqlDTO.setSqlType("insert");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        // Without a node id the call gets one argument, the JSON; with one it gets two, as
        // {nodeId, json}.
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }
        return executeUpdate(objectArgs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO delete(final SqlDTO sqlDTO) {
        // Same steps as insert(SqlDTO) with sqlType delete; the ResultDTO is returned without
        // checking its code.
        sqlDTO.setSqlType("delete");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }
        return executeUpdate(objectArgs);
    }

    /**
     * Copies the varargs into a new Object array in the same order, so wrapArgs(id, json) yields a
     * two-element array.
     */
    private Object[] wrapArgs(Object... argObj) {
        final List<Object> argsSet = new ArrayList<Object>(argObj.length);
        for (Object o : argObj) {
            argsSet.add(o);
        }
        return argsSet.toArray();
    }
    /**
     * Like wrapArgs, but each element is replaced by the JSON text of that element.
     */
    private Object[] wrapArgs2Json(Object... argObj) {
        final List<Object> argsSet = new ArrayList<Object>(argObj.length);
        for (Object o : argObj) {
        	argsSet.add(JsonAdapter.toJson(o));
        }
        return argsSet.toArray();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO update(final SqlDTO sqlDTO) {
        // Same steps as insert(SqlDTO) with sqlType update; the ResultDTO is returned without
        // checking its code.
        sqlDTO.setSqlType("update");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }

        return executeUpdate(objectArgs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO insert(final Object... argObj) {
        return executeUpdate(wrapArgs(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO delete(final Object... argObj) {
        return executeUpdate(wrapArgs(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO update(final Object... argObj) {
        return executeUpdate(wrapArgs(argObj));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T findUnique(final SqlDTO sqlDTO, final Class<T> entityClass) {
        // Asks for a one-row first page. findPage then overwrites sqlType with select before
        // serializing, so the JSON sent carries select and page size one.
        sqlDTO.setPageSize(1);
        sqlDTO.setStartPage(1);
        sqlDTO.setSqlType("selectOne");
        List<T> list = findPage(sqlDTO, entityClass);
        // findPage returns an empty list on an unsuccessful response, so this method yields null
        // instead of throwing.
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long count(final SqlDTO sqlDTO) {
        // The page is cut to one row because the total is read from ResultDTO.getCount, not from
        // the rows.
        sqlDTO.setPageSize(1);
        sqlDTO.setStartPage(1);
        sqlDTO.setSqlType("count");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }
        return execute(objectArgs, new ICallBack<Long>() {
            @Override
            public Long execute(final ResultDTO resultDTO) {
                // Throws AppException with the server's message when code is not "1", or with a
                // fixed message when nothing came back.
                if (resultDTO == null || !"1".equals(resultDTO.getCode())) {
                    throw new AppException(resultDTO == null ? "请求服务无返回结果" : resultDTO.getMessage());
                }
                return resultDTO.getCount().longValue();
            }
        });
    }

    @Override
    public <T> List<T> findPage(final SqlDTO sqlDTO, final Class<T> entityClass) {
        sqlDTO.setSqlType("select");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }
        return execute(objectArgs, new ICallBack<List<T>>() {
            @Override
            public List<T> execute(final ResultDTO resultDTO) {
                // Unlike the map variant, an unsuccessful response here yields an empty list
                // instead of an exception.
                if (resultDTO == null || !"1".equals(resultDTO.getCode())) {
                    return Collections.emptyList();
                } else {
                    List<T> entityList = new ArrayList<T>(resultDTO.getResult()
                            .size());
                    for (Map<String, Object> entityMap : resultDTO.getResult()) {
                        // Each row map becomes a new entityClass instance through convet2entity.
                        entityList.add(convet2entity(entityMap, entityClass));
                    }
                    return entityList;
                }
            }
        });

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, Object>> findPage(final SqlDTO sqlDTO) {
        sqlDTO.setSqlType("select");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }
        return execute(objectArgs,
                new ICallBack<List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> execute(
                            final ResultDTO resultDTO) {
                        if (resultDTO == null
                                || !"1".equals(resultDTO.getCode())) {
                            throw new AppException(resultDTO == null ? "请求服务无返回结果" : resultDTO.getMessage());
                        } else {
                            return resultDTO.getResult();
                        }
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultDTO process(final SqlDTO sqlDTO) {
        // The whole ResultDTO goes back to the caller only when its code is "1"; any other outcome
        // throws AppException.
        sqlDTO.setSqlType("process");
        Object[] objectArgs = null;
        String jsonStr = JsonAdapter.toJson(sqlDTO);
        if (Util.isEmpty(sqlDTO.getNodeId())) {
            objectArgs = new Object[] { jsonStr };
        } else {
            objectArgs = wrapArgs(sqlDTO.getNodeId(), jsonStr);
        }

        return execute(objectArgs, new ICallBack<ResultDTO>() {
            @Override
            public ResultDTO execute(final ResultDTO resultDTO) {
                if (resultDTO == null || !"1".equals(resultDTO.getCode())) {
                    throw new AppException(resultDTO == null ? "请求服务无返回结果" : resultDTO.getMessage());
                } else {
                    return resultDTO;
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> findUnique(final SqlDTO sqlDTO) {
        sqlDTO.setPageSize(1);
        sqlDTO.setStartPage(1);
        sqlDTO.setSqlType("selectOne");
        // An unsuccessful response already throws inside findPage, so a null here means a
        // successful but empty result.
        List<Map<String, Object>> list = findPage(sqlDTO);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * entityClass needs an accessible no-argument constructor because newInstance is used. Any
     * failure, including one inside map2bean, is rethrown as AppException carrying the cause's
     * message.
     */
    private <T> T convet2entity(Map<String, Object> entityMap,
            Class<T> entityClass) {
        try {
            T entity = entityClass.newInstance();
            return (T) Util.map2bean(entityMap, entity,true);
        } catch (Exception ex) {
            throw new AppException(new StringBuilder("转成entity出错，详细：")
                    .append(ex.getLocalizedMessage()).toString(), ex);
        }
    }

    /**
     * Every public method ends here. With beanName empty, it calls operationName on the service at
     * uri and namespace and parses the reply JSON into a ResultDTO. Otherwise it hands the same
     * argument array to the named processor bean. The callback then decides how the result is
     * checked and converted.
     */
    protected <T> T execute(Object[] objectArgs, ICallBack<T> callback) {
    	ResultDTO resultDTO;
    	if(Util.isEmpty(beanName)) {
	        try {
	            CallWebService ws = new CallWebService(uri, namespace);
	            ws.setTimeout(120000L);// 超时时间120秒
	            // 组装动作名与动作数据
	            if (LOGGER.isDebugEnabled()) {
	                LOGGER.debug(new StringBuilder("调用:").append(operationName)
	                        .toString());
	            }
	            String resDtoJson = ws.doAction(operationName, objectArgs);
	            if (LOGGER.isDebugEnabled()) {
	                LOGGER.debug(new StringBuilder("返回:").append(resDtoJson)
	                        .toString());
	            }
	            resultDTO = JsonAdapter.fromJson(resDtoJson, ResultDTO.class);
	        } catch (AppException ex) {
	            throw ex;
	        } catch (Exception ex) {
	            throw new AppException(
	                    new StringBuilder("请求服务失败，详细:").append(
	                            ex.getLocalizedMessage()).toString(), ex);
	        }
    	}else {
    		try {
    			IWSDAOProcessor processor = Util.getBean(beanName);
    			resultDTO = processor.process(objectArgs);
    		}catch (Exception ex) {
                throw new AppException(
	                    new StringBuilder("自定义请求服务").append(beanName).append("失败，详细:").append(
	                            ex.getLocalizedMessage()).toString(), ex);
    		}
    	}

        // The callback runs outside both try blocks, so an AppException it throws reaches the
        // caller unwrapped.
        return callback.execute(resultDTO);
    }

    /**
     * Returns the ResultDTO as received, which may be null, without checking its code. Callers of
     * insert, update and delete must inspect it themselves.
     */
    protected ResultDTO executeUpdate(Object[] objectArgs) {
        return execute(objectArgs, new ICallBack<ResultDTO>() {
            @Override
            public ResultDTO execute(final ResultDTO resultDTO) {
                return resultDTO;
            }
        });
    }

    /**
     * Converts one ResultDTO into the caller's result type; execute calls it exactly once, after
     * the remote call succeeds.
     */
    protected interface ICallBack<T> {

        T execute(ResultDTO resultDTO);

    }

    @Override
    public ResultDTO delete(String... argObj) {
        return executeUpdate(wrapArgs(argObj));
    }

    @Override
    public ResultDTO update(String... argObj) {
        return executeUpdate(wrapArgs(argObj));
    }

    @Override
    public List<Map<String, Object>> findPage(String... argObj) {
        // The strings are sent as given and no SqlDTO is built, so no sqlType or paging is set by
        // this method.
        return execute(wrapArgs(argObj),
                new ICallBack<List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> execute(
                            final ResultDTO resultDTO) {
                        if (resultDTO == null
                                || !"1".equals(resultDTO.getCode())) {
                            throw new AppException(resultDTO == null ? "请求服务无返回结果" : resultDTO.getMessage());
                        } else {
                            return resultDTO.getResult();
                        }
                    }
                });
    }

    @Override
    public Map<String, Object> findUnique(String... argObj) {
        // Returns the first row of the whole result; no page size is set here.
        List<Map<String, Object>> list = findPage(argObj);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
