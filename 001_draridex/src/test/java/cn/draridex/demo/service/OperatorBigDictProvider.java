/*
 * Describes the operators as a big dictionary: the column names, which column is the key, and the
 * SQL that loads every row of FW_OPERATOR.
 */
package cn.draridex.demo.service;

import cn.draridex.framework.comm.iface.IBigDictProvider;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.service.entities.BigDictInfo;

import org.springframework.stereotype.Service;

/** A big dictionary as an application provides one: the operators. */
@Service("operatorBigDict")
public class OperatorBigDictProvider implements IBigDictProvider {

	public BigDictInfo getDictsInfo(IDTO dto) {
		BigDictInfo info = new BigDictInfo();
		info.columns = new String[] { "OPERID", "LOGINID", "OPERNAME", "AAE100" };
		// Index 1 of columns is LOGINID.
		info.keyColIndex = 1;
		// Selects the columns in the same order as the columns array.
		info.selectSql4I = "select OPERID, LOGINID, OPERNAME, AAE100 from FW_OPERATOR";
		return info;
	}
}
