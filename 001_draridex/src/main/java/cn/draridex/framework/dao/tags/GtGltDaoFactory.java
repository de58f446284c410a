/*
 * Chooses between the web-service and JDBC data-access beans by data source type. The type comes
 * either from the global Environment setting, when the class acts as a Spring FactoryBean, or from
 * a type the caller names. Every path ends in a lookup of one of two beans by name through
 * Util.getBean.
 */
package cn.draridex.framework.dao.tags;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.Environment.DataSourceType;
import cn.draridex.framework.comm.iface.IDataSourceDAO;
import cn.draridex.framework.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.stereotype.Component;

@Component
public class GtGltDaoFactory implements FactoryBean<IDataSourceDAO>{
	private static final Logger LOGGER = LoggerFactory.getLogger(GtGltDaoFactory.class);
	private static final boolean isDebugEnabled = LOGGER.isDebugEnabled();
	@Override
	public IDataSourceDAO getObject() throws Exception {
		// The global setting is read on each call, but isSingleton returning true lets Spring
		// cache the first object it gets.
		DataSourceType dsType=Environment.getGtgltDataSrouce();
		if (isDebugEnabled) {
			LOGGER.debug("单、多记录、动态字典和树默认数据源"+dsType.getName());
		}
		switch (dsType) {
			
			case WEBSERVICE:
				return Util.getBean("gtGltWebServiceDAO", IDataSourceDAO.class);
			default:
				return Util.getBean("gtGltJdbcDAO", IDataSourceDAO.class);
		}
	}

	@Override
	public Class<?> getObjectType() {
		return IDataSourceDAO.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	
	/**
	 * WEBSERVICE maps to the web-service bean; every other type, LOCAL included, maps to the JDBC
	 * bean.
	 */
	public static IDataSourceDAO getDataSourceDAO(DataSourceType type){
  	if (isDebugEnabled) {
			LOGGER.debug("获取数据源"+type.getName());
		}
  	switch (type) {
			case WEBSERVICE:
				return Util.getBean("gtGltWebServiceDAO", IDataSourceDAO.class);
			default:
				return Util.getBean("gtGltJdbcDAO", IDataSourceDAO.class);
		}
  }
	public static IDataSourceDAO getDataSourceDAO(String type){
  	String ds = (String) Util.nvl(type, DataSourceType.LOCAL.getName());
  	DataSourceType dsType=null;
  	try {
  		// Matching ignores case, so "webservice" gives WEBSERVICE; null uses LOCAL's name, and an
  		// unknown name is logged and falls back to LOCAL.
  		dsType = DataSourceType.valueOf(ds.toUpperCase());
  	} catch (Exception ex) {
  		LOGGER.error("指定数据源"+type+"不存在!", ex);
  		dsType=DataSourceType.LOCAL;
  	}
  	return getDataSourceDAO(dsType);
  }
	public static IDataSourceDAO getDataSourceDAO(String type,IDataSourceDAO dao){
    // Under a global WEBSERVICE default, the caller's dao is kept unless type equals LOCAL in any
    // case; otherwise type alone picks the bean.
    if (Environment.getGtgltDataSrouce()==DataSourceType.WEBSERVICE) {
    	//默认webservice数据源，只有指定local时才切换
    	if (type==null || !type.equalsIgnoreCase(DataSourceType.LOCAL.getName())) {
    		return dao;
    	}else //local
    		return getDataSourceDAO(type);
		} else {
	    	if (isDebugEnabled) {
	    		LOGGER.debug("指定数据源"+type);
	    	}
	    	return getDataSourceDAO(type);
		}
    
  }
}
