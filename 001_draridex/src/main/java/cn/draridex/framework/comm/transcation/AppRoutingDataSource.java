/*
 * Routes each connection lookup to the target data source keyed by whatever
 * AppContextHolder.getCustomerType() returns at that moment.
 */
package cn.draridex.framework.comm.transcation;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class AppRoutingDataSource extends AbstractRoutingDataSource{
	@Override
	protected Object determineCurrentLookupKey() {
		return AppContextHolder.getCustomerType();
	}

}
