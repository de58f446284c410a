/*
 * Manages single keys and public/private key pairs per system code through CommDAO statements in
 * the FW_CONFIG namespace. A key row stores its issue day in YXRQ and its status in YXZT.
 * getKeyDwbh archives and regenerates a key whose day differs from today, so a key is served for
 * one calendar day. Pair rows take a serial from getKeyLSH, stored as KEYLSH, which the zx, lookup
 * and regen methods use through the DTO data. Insert methods fill audit fields from the current
 * user and clock.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.Environment;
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
public class SecretKeyHeavyService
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
			// formData is the caller's own map, changed in place, so the added fields stay visible
			// to the caller.
			Map<String,Object> formData = (Map<String, Object>) dto.getValue("formDatas");  
			formData.put("CREATER", DTOUtil.getUserInfo().getOperID());
			formData.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
			formData.put("YXRQ", DateUtil.CurDate.YYYYMMDD.getDate());
            formData.put("YXZT", "1");
            formData.put("KEYS", KeyGenUtil.genKey());
			//保存秘钥
			IDTO newdto = new DTO();  
			newdto.setData(formData);  
			commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEY_I", newdto.getData()); 
			//保存秘钥对
			String KEYLSH = String.valueOf(getKeyLSH());
			formData.put("KEYLSH", KEYLSH);
			// Timestamps are read again, so the pair row's CREATETIME can differ from the key
			// row's by the time taken between the two inserts.
			formData.put("CREATER", DTOUtil.getUserInfo().getOperID());
            formData.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
            formData.put("YXRQ", DateUtil.CurDate.YYYYMMDD.getDate());
            formData.put("YXZT", "1");
			// genKeyPair returns a map whose entries are read under "privateKey" and "publicKey".
			Map keyMap = KeyGenUtil.genKeyPair();
			formData.put("PRIVATEKEY", keyMap.get("privateKey"));
			formData.put("PUBLICKEY", keyMap.get("publicKey"));
			newdto = new DTO();  
			newdto.setData(formData);
			commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_I", newdto.getData()); 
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
	    try
        {
            Map<String, Object> formData = (Map<String, Object>) dto.getValue("formDatas");
            IDTO newdto = new DTO();
            newdto.setData(formData);
            commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEY_U", newdto.getData());
        } catch (Exception e)
        {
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
        List list = commDAO.select("FW_CONFIG.FW_SECRET_HEAVY_KEY_Q", paramsMap);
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
    	// The single value from the statement is cast to Long; any other numeric type would throw
    	// ClassCastException.
    	return (Long)commDAO.selectOne("FW_CONFIG.FW_SECRET_HEAVY_KEY_CHECK", paramsMap);
    }
    
	/**
	 * <p>方法说明:注销秘钥</p>
	 * @throws Exception 
	 */
	public void zxKeys(IDTO dto) throws Exception 
	{
		Map<String,Object> paramsMap = dto.getData();
		Map<String, String>  param = new HashMap<String, String>(1);
		// KEYLSH must be a String in the DTO data or the cast fails; it is the only value passed
		// to the statement.
		param.put("KEYLSH", (String) paramsMap.get("KEYLSH"));
		commDAO.delete("FW_CONFIG.FW_SECRET_HEAVY_KEY_U2",param);
		
	}
	
	/**
	 * <p>方法说明:根据单位编号获取秘钥</p>
	 * @param accessDWBH
	 * @return
	 */
	public String getKeyDwbh(String accessDWBH)
	{
		String returnKey = null;
		Map<String, String>  result = new HashMap<String, String>();
		Map<String, String>  param = new HashMap<String, String>(1);
	    param.put("YWXTBH", accessDWBH);
		// Rows are looked up with YWXTBH set to the given code, and only the first one is used.
		List list = commDAO.select("FW_CONFIG.FW_SECRET_HEAVY_KEY_Q", param);
		if (list.size() > 0)
		{
			result = (Map<String, String>) list.get(0);
			returnKey = result.get("KEYS");
			String yxzt = result.get("YXZT");
			// A status other than "1" throws, and the insert methods set "1"; the key has already
			// been read, but it is not returned.
			if (!"1".equals(yxzt))
			{
			    throw new AppException("单位编号:["+accessDWBH+"] 已注销！" );
			}
			//判断该秘钥是否过过期
			String curdata = DateUtil.CurDate.YYYYMMDD.getDate();
			String yxrq = result.get("YXRQ");
			// Compared as strings with today's YYYYMMDD text, so any earlier day, or a null YXRQ,
			// triggers archiving and regeneration.
			if (!curdata.equals(yxrq))
			{
				//调剂之前先归档
				result.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
				// The archived copy is the fetched row itself, with CREATETIME overwritten and
				// CREATER blank.
				result.put("CREATER","");
				commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEY_HIS_I", result); 
				//重新生成秘钥
				param.put("YXRQ", curdata);
				// returnKey is reassigned inline, so the caller gets the new key, not the archived
				// one. param still holds YWXTBH, which the update statement receives along with
				// the new values.
				param.put("KEYS", returnKey = KeyGenUtil.genKey());
				param.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
				commDAO.update("FW_CONFIG.FW_SECRET_HEAVY_KEY_U3", param); 
			}
		} else
		{
		    // A code with no row throws rather than returning null.
		    throw new AppException("未找到单位编号:["+accessDWBH+"]");
		}
		return returnKey;
	}
	
	/**
	 * <p>方法说明: 根据单位编码获取密钥对</p>
	 * @param accessDWBH
	 * @return
	 */
	public Map getKeyPairDWBH(String accessDWBH)
	{
		Map<String, String> param = new HashMap<String, String>(1);
		param.put("YWXTBH", accessDWBH);
		return (Map) commDAO.selectOne("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_QDWBH", param);
	}
	
	/**
	 * <p>方法说明:保存秘钥对</p>
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
    public void insertKeyPair(IDTO dto) throws Exception 
	{
		try {  
			//保存秘钥对
			String KEYLSH = String.valueOf(getKeyLSH());
			Map<String,Object> formData = (Map<String, Object>) dto.getValue("formDatas");  
			formData.put("KEYLSH", KEYLSH);
			formData.put("CREATER", DTOUtil.getUserInfo().getOperID());
            formData.put("CREATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
            formData.put("YXRQ", DateUtil.CurDate.YYYYMMDD.getDate());
            formData.put("YXZT", "1");
            // TYPE is fixed to "2" here; the pair insert in insertKeys sets no TYPE, so that row
            // keeps whatever TYPE the form data held.
            formData.put("TYPE", "2");
			Map keyMap = KeyGenUtil.genKeyPair();
			formData.put("PRIVATEKEY", keyMap.get("privateKey"));
			formData.put("PUBLICKEY", keyMap.get("publicKey"));
			IDTO newdto = new DTO();  
			newdto.setData(formData);
			commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_I", newdto.getData()); 
		}catch(Exception e){  
			e.printStackTrace();  
			throw new AppException("保存秘钥对失败", e);
		}  
	}
	
	/**
	 * <p>方法说明: 更新秘钥对信息</p>
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
    public void updateKeyPair(IDTO dto) throws Exception 
	{
	    try
        {
            Map<String, Object> formData = (Map<String, Object>) dto.getValue("formDatas");
            formData.put("UPDATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
            commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_U", formData);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new AppException("更新秘钥对失败", e);
        }
	}
	
	/**
	 * <p>方法说明: 重新生成秘钥对</p>
	 * @throws Exception 
	 */
	public void regenKeypair(IDTO dto) throws Exception 
	{
		try {
			// Only PRIVATEKEY, PUBLICKEY and UPDATETIME are added to the DTO's own data map; every
			// other entry goes to the statement unchanged.
			Map<String,Object> paramsMap = dto.getData();
			//保存秘钥对
			Map keyMap = KeyGenUtil.genKeyPair();
			paramsMap.put("PRIVATEKEY", keyMap.get("privateKey"));
			paramsMap.put("PUBLICKEY", keyMap.get("publicKey"));
			paramsMap.put("UPDATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
			commDAO.insert("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_REGEN",paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException("重新生成秘钥对失败", e);
		}
	}
	
	
	/**
	 * <p>方法说明: 根据秘钥流水获取密钥对</p>
	 * @param dto
	 * @return
	 */
	public Map<String,Object> loadKeyPair(IDTO dto) throws Exception 
	{
		Map<String,Object> paramsMap = dto.getData();
		List list = commDAO.select("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_Q", paramsMap);
		// First row only; no match gives null.
		if(list.size()>0){
			return (Map<String, Object>) list.get(0);
		}else{
			return null;
		}
	}
	

    /**
	 * <p>方法说明:设置过期 秘钥对</p>
	 * @throws Exception 
	 */
	public void zxKeyPair(IDTO dto) throws Exception 
	{
		Map<String,Object> paramsMap = dto.getData();
		Map<String, String>  param = new HashMap<String, String>(1);
		// Unlike zxKeys, this also stamps UPDATETIME beside KEYLSH.
		param.put("KEYLSH", (String) paramsMap.get("KEYLSH"));
		param.put("UPDATETIME", DateUtil.CurDate.YYYYMMDDHHmmss.getDate());
		commDAO.update("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_U2",param);
		
	}

	/**
	 * <p>方法说明: 根据秘钥流水 获取秘钥对</p>
	 * @param KEYLSH 秘钥流水
	 * @return
	 */
	public Map getKeyPaidId(String KEYLSH)
	{
		Map<String, String> param = new HashMap<String, String>(1);
		param.put("KEYLSH", KEYLSH);
		// Same statement as loadKeyPair, but with KEYLSH as its only parameter, read through
		// selectOne.
		return (Map) commDAO.selectOne("FW_CONFIG.FW_SECRET_HEAVY_KEYPAIR_Q", param);
	}
	
	 /**
	  * <p>方法说明: 获取序列</p>
	  * @return
	  */
    @SuppressWarnings("unchecked")
    public Long getKeyLSH()
    {
        // The namespace is "FW_CONFIG" followed by Environment.DBtype, so each database type picks
        // its own sequence statement; no parameter is passed and the result is cast to Long.
        return (Long)commDAO.selectOne("FW_CONFIG" +Environment.DBtype +".SEQ_FW_SECRET_HEAVY_KEYPAIR", null);
    }


}
