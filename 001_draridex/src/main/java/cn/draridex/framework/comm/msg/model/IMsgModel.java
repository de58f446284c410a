/*
 * Message model holding a DTO, parameter and data-package maps and the sender IP, which can be
 * rendered as JSON or XML.
 */
package cn.draridex.framework.comm.msg.model;

import cn.draridex.framework.comm.iface.IDTO;

import java.util.HashMap;

public interface IMsgModel {
	public IDTO getDTO();
	public void setDTO(IDTO dto);
	public HashMap getMapParams();
	public void setMapParams(HashMap mapParams);
	public HashMap getMapDataPackage();
	public void setMapDataPackage(HashMap mapDataPackage);
	public String getIp();
	public void setIp(String ip);
	public String toJson();
	public String toXml();
}
