/*
 * Result holder for spreadsheet data: a map of named values plus a list of row lists, each row a
 * String array. Both containers are created lazily on first write.
 */
package cn.draridex.framework.service.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title: ExcelDTO.java</p>
 * <p>Description: 返回excel类</p>
 */
public class ExcelDTO{
	@SuppressWarnings("rawtypes")
	public Map<String, Object> hashData;
	public List<List<String[]>> listDatas;
	@SuppressWarnings("rawtypes")
	public Map<String, Object> getHashData() {
		return hashData;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setHashData(Map<String,Object> hashData) {
		// Merges into the existing map instead of replacing it, so repeated calls accumulate keys
		// and later values win.
		if(this.hashData==null)this.hashData=new HashMap();
		this.hashData.putAll(hashData);
	}
	@SuppressWarnings("rawtypes")
	public void addHashData(String Key,Object value) {
		if(hashData==null)hashData=new HashMap();
		hashData.put(Key, value);
	}
	public List<List<String[]>> getListDatas() {
		return listDatas;
	}

	public void setListDatas(List<String[]> listData) {
		// Each call appends one more list rather than replacing the stored ones.
		if(listDatas==null)listDatas=new ArrayList<List<String[]>>();
		listDatas.add(listData);
	}
	/**
	 * 获取index索引的listdata
	 * @param index
	 * @return
	 */
	public List<String[]> getListDatas(int index){
		// Returns null for a negative or out-of-range index, or before anything was added, instead
		// of throwing.
		if(listDatas==null || index<0 || listDatas.size()<=index)return null;
		return listDatas.get(index);
	}
}
