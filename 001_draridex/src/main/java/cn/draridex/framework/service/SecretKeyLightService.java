/*
 * Stores and maintains single keys per system code, with no daily expiry. insertKeys generates the
 * key and its audit fields. updateKeys and zxKeys stamp UPDATETIME and run update statements.
 * loadKeys and checkSave query with the DTO data, and getKeyDwbh returns the stored KEYS with no
 * status or date check.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.util.DTOUtil;
import cn.draridex.framework.util.DateUtil;
import cn.draridex.framework.util.KeyGenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title:秘钥重签方式接口</p>
 */
@Service
public class SecretKeyLightService
{
	@Autowired
	private CommDAO commDAO;
	
	/**
	 * <p>方法说明:保存秘钥</p>
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
    public void insertKeys(IDTO dto) throws Exception 
	{
		try {
			// The caller's formData map is changed in place and then passed to the insert.
			Map<String,Object> formData = (Map<String, Object>) dto.getValue("formDatas");  
			formData.put("CREATER", DTOUtil.getUserInfo().getOperID());
			formData.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
			formData.put("YXZT", "1");
			// YXZT "1" and TYPE "2" are fixed values; no YXRQ is set, unlike the insert in
			// SecretKeyHeavyService.
			formData.put("TYPE", "2");  
			formData.put("KEYS", KeyGenUtil.genKey());
			IDTO newdto = new DTO();  
			newdto.setData(formData); 
			commDAO.insert("FW_CONFIG.FW_SECRET_LIGHT_KEY_I", newdto.getData());  
		}catch(Exception e){
			e.printStackTrace();  
			throw new AppException("保存秘钥失败", e);
		}  
	}
	
	/**
	 * <p>方法说明:更新秘钥</p>
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
    public void updateKeys(IDTO dto) throws Exception 
	{
		try {
			Map<String,Object> formData = (Map<String, Object>) dto.getValue("formDatas");
			// UPDATETIME is stamped onto the caller's map before the update runs.
			formData.put("UPDATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
			IDTO newdto = new DTO();  
			newdto.setData(formData); 
			commDAO.update("FW_CONFIG.FW_SECRET_LIGHT_KEY_U", newdto.getData());
		}catch(Exception e){
			e.printStackTrace();  
			throw new AppException("更新秘钥失败", e);
		} 
	}
	
	/**
	 * <p>方法说明:根据办理编号对应的秘钥</p>
	 * @param dto
	 * @return 
	 */
    public Map<String, Object> loadKeys(IDTO dto) throws Exception 
	{
	    Map<String, Object> paramsMap = dto.getData();
        List list = commDAO.select("FW_CONFIG.FW_SECRET_LIGHT_KEY_Q", paramsMap);
        // Only the first row is returned; no rows gives null.
        if (list.size() > 0)
        {
            return (Map<String, Object>) list.get(0);
        } else
        {
            return null;
        }
	}
	
    /**
     * <p>方法说明:判断重复性</p>
     * @param dto
     * @return
     */
    public Long checkSave(IDTO dto) throws Exception 
    {
    	Map<String, Object> paramsMap = dto.getData();
    	// The value from the statement is cast to Long; any other numeric type throws
    	// ClassCastException.
    	return (Long)commDAO.selectOne("FW_CONFIG.FW_SECRET_LIGHT_KEY_CHECK", paramsMap);
    }
    
	/**
	 * <p>方法说明:注销秘钥</p>
	 * @throws Exception 
	 */
	public void zxKeys(IDTO dto) throws Exception 
	{
	    Map<String,Object> paramsMap = dto.getData();
	    Map<String, String>  param = new HashMap<String, String>(1);
		// KEYLSH must be a String in the DTO data, or the cast throws ClassCastException.
		param.put("KEYLSH", (String) paramsMap.get("KEYLSH"));
		param.put("UPDATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
		commDAO.update("FW_CONFIG.FW_SECRET_LIGHT_KEY_U2",param);
		
	}
	
	/**
	 * <p>方法说明:根据单位编号获取秘钥</p>
	 * @param accessDWBH
	 * @return
	 */
	public String getKeyDwbh(String accessDWBH)
	{
		String returnKey = null;
        Map<String, String>  param = new HashMap<String, String>(1);
        param.put("YWXTBH", accessDWBH);
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)commDAO.selectOne("FW_CONFIG.FW_SECRET_LIGHT_KEY_QDWBH", param);
        // With no matching row this returns null instead of throwing, and a row is returned
        // whatever its YXZT value.
        if(map!=null){
            returnKey = map.get("KEYS");
        }
		return returnKey;
	}


}
