/*
 * Holds one web-service message as two maps: named parameters, and named data sets in which each
 * data set is a list of rows and each row maps column names to values. JkwsJsonMsgBuilder fills
 * both maps from JSON, the add/get helpers edit them in place, and toJson or toXml write the
 * current contents back out. Both writers read the same two fields, so after the same edits the
 * model can be answered in either format. The client IP and the DTO travel with the model but
 * appear in neither output.
 */
package cn.draridex.framework.service.webservice.jkws;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.msg.model.IMsgModel;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * <p>
 * Title: 数据承载类,用于webservice数据吞吐
 * </p>
 * 
 */

public class JkwsModel implements IMsgModel {

	/**
	 * Maps parameter names to values. setMapParams replaces the whole map, so anything added
	 * earlier through addParam is dropped.
	 */
	public HashMap mapParams = new HashMap();

	/**
	 * Maps a data-set name to an ArrayList of row maps. getDataSet, getDataSetField and toXml cast
	 * to ArrayList and HashMap. Jackson's default ArrayList and LinkedHashMap satisfy these casts.
	 */
	public HashMap mapDataPackage = new HashMap();
	// 客户端IP
	private String ip = "";
	/**
	 * 消息格式转换DTO
	 */
	private IDTO dto = null;

	public JkwsModel(){
		
	}

	@Override
	public HashMap getMapParams(){
		return mapParams;
	}

	@Override
	public void setMapParams(HashMap mapParams){
		this.mapParams = mapParams;
	}

	@Override
	public HashMap getMapDataPackage() {
		return mapDataPackage;
	}

	@Override
	public void setMapDataPackage(HashMap mapDataPackage) {
		this.mapDataPackage = mapDataPackage;
	}

	@Override
	public IDTO getDTO(){
		return dto;
	}

	@Override
	public void setDTO(IDTO dto){
		this.dto = dto;
	}
	
	/**
	 * 增加数据集
	 * @param dataSetName 数据集名称
	 * @param dataSet 数据集对象
	 */
	public void addDataSet(String dataSetName, ArrayList dataSet){
		mapDataPackage.put(dataSetName, dataSet);
	}
	
	/**
	 * 得到指定数据集
	 * @param dataSetName 数据集名称
	 * @return 数据集
	 */
	public ArrayList getDataSet(String dataSetName){
		// Returns null when no data set has that name.
		return (ArrayList)mapDataPackage.get(dataSetName);
	}
	/**
	 * 增加数据集字段值
	 * @param dataSetName 数据集名称
	 * @param colName  列名
	 * @param fieldValue  字段值
	 */
	public void addDataSetField(String dataSetName, String colName, Object fieldValue){
	    // Each call appends a new row that holds only this one column, and creates the data set on
	    // first use. For example, calls for columns A and then B give two rows, {A} and {B}, not
	    // one row with both.
	    ArrayList rowsList=null;
	    HashMap fieldsMap=null;
	    rowsList = (ArrayList)mapDataPackage.get(dataSetName);
	    
	    if (rowsList==null) rowsList = new ArrayList();
	    if (fieldsMap==null) fieldsMap = new HashMap();
	    // A null value is stored as an empty string, so getDataSetField and toXml see "" rather
	    // than null.
	    if (fieldValue==null){
	    	fieldsMap.put(colName, "");
	    }else{
	    	fieldsMap.put(colName, fieldValue);
	    }
        rowsList.add(fieldsMap);
        // The put is needed when the list was just created. For an existing data set it stores the
        // same list again.
        mapDataPackage.put(dataSetName, rowsList);
	}

	/**
	 * 增加一行数据集
	 * @param dataSetName 数据集名称
	 * @param fieldsMap  行数据
	 */
	public void addRow2DataSet(String dataSetName, HashMap fieldsMap){
	    ArrayList rowsList=null;
	    rowsList = (ArrayList)mapDataPackage.get(dataSetName);
	    
	    // A missing data set starts as an empty list, so the first row added becomes row 1.
	    if (rowsList==null) rowsList = new ArrayList();
        rowsList.add(fieldsMap);
        mapDataPackage.put(dataSetName, rowsList);
	}
	
	/**
	 * 取数据集字段值
	 * @param dataSetName 数据集名称
	 * @param rowID  行号
	 * @param colName  列名
	 * @return 字段值
	 */
	public Object getDataSetField(String dataSetName, int rowID, String colName){
		Object field=null;
	    ArrayList rowsList=null;
	    HashMap fieldsMap=null;
	    rowsList = (ArrayList)mapDataPackage.get(dataSetName);
	    if (rowsList!=null){
	    	// rowID counts from 1, matching the RowID attribute that toXml writes, so rowID 1
	    	// reads index 0. A rowID of 0 or past the row count makes get throw
	    	// IndexOutOfBoundsException. An unknown data set or column gives null.
	    	rowID--;
	    	fieldsMap = (HashMap)rowsList.get(rowID);
	    	if (fieldsMap!=null){
	    		field = fieldsMap.get(colName);
	    	}
	    }
	    return field;
	}
	/**
	 * 增加参数
	 * @param paramName 参数名称
	 * @param paramValue 参数值
	 */
	public void addParam(String paramName, Object paramValue){
		if (paramValue==null){
			mapParams.put(paramName, "");
		}else{
			mapParams.put(paramName, paramValue);
		}
	}
	
	/**
	 * 移除参数
	 * @param paramName 参数名称
	 */
	public void removeParam(String paramName){
		if (mapParams.containsKey(paramName)){
			mapParams.remove(paramName);
		}
	}
	
	/**
	 * 得到参数
	 * @param paramName 参数名称
	 * @return 参数值
	 */
	public Object getParam(String paramName){
		// A missing name returns an empty string, not null, so callers cannot tell it apart from a
		// parameter added with a null value.
		if (mapParams.containsKey(paramName)){
			return mapParams.get(paramName);
		}
		return "";
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
     * 将数据模型转为JSON格式，返回格式如下：{"HashParams":{},"DataPackage":{"DEALFORMSERIALID":[]}}
     */	
	public String toJson(){
		
		try{
			
			ObjectMapper mapper = new ObjectMapper();

			// The LinkedHashMap keeps HashParams ahead of DataPackage in the output. Keys inside
			// each inner map follow that map's own iteration order.
			Map<String,Object> jsonMap = new LinkedHashMap<String,Object>();		
			
			jsonMap.put("HashParams", this.mapParams);
			
			Map<String,List<Map<String,Object>>> dataPackageJsonObj = this.mapDataPackage;				
			
			jsonMap.put("DataPackage", dataPackageJsonObj);
			
			return mapper.writeValueAsString(jsonMap);
						
		}catch(Exception e){
			// Any Jackson failure is rethrown as AppException. toJson does not declare it, so
			// callers receive it as an unchecked exception.
			throw new AppException(e.getLocalizedMessage(), e);
		}
		
	}
	/**
	 * 创建一个XML对象
	 */
	public String toXml(){
		HashMap datapackage = mapDataPackage;
		HashMap mapParams = this.mapParams;	
		String xmlStr = "";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			doc.normalize();
			String veren = "version=\"1.0\"";
			doc.createProcessingInstruction("xml", veren);
			// The tree built below is HNISI > Head > Version "1.0" and HNISI > Info > Output.
			// Output always holds one HashParams element and one DataPackage element.
			Element root = doc.createElement("HNISI"); // 根结点
				Element Head = doc.createElement("Head");
					Element Version = doc.createElement("Version");
					Text textseg = doc.createTextNode("1.0");
					Version.appendChild(textseg);
				Head.appendChild(Version);
				root.appendChild(Head);
				Element Info = doc.createElement("Info");
				Element Output = doc.createElement("Output");
				//HashParam
			if (!mapParams.isEmpty()){
					Element hashParams = doc.createElement("HashParams");
					Object[] dataparam = mapParams.keySet().toArray();
					String hashName = null;
					for (int i = 0; i < dataparam.length; i++) {
						hashName = (String)(dataparam[i]);
						Element hashParam = doc.createElement("HashParam");
					    hashParam.setAttribute("Name", hashName);
					    Object tempvalue = null;
					    if(hashName != null && mapParams.containsKey(hashName)){
					    	tempvalue = mapParams.get(hashName);
					    }
					    if (tempvalue!=null){
					    	hashParam.setAttribute("Value", tempvalue.toString());
					    }else{
					    	hashParam.setAttribute("Value", "");
					    }
					   hashParams.appendChild(hashParam);
					} 	//循环得到参数中的内容  mapParams
				Output.appendChild(hashParams);	
				//添加错误信息
			}else{									//系统错误信息封装
					// With no parameters at all, Output still gets a HashParams element. It holds
					// FHZ with value -1 and a MSG entry, whose value falls back to the fixed
					// Chinese text when no MSG value is found.
					Element ReturnParams = doc.createElement("HashParams");
					Element ReturnParam1 = doc.createElement("HashParam");
					ReturnParam1.setAttribute("Name","FHZ");
					ReturnParam1.setAttribute("Value","-1");
					ReturnParams.appendChild(ReturnParam1);
					Element ReturnParam2 = doc.createElement("HashParam");
					ReturnParam2.setAttribute("Name","MSG");
					String errMsg = (String)mapParams.get("MSG");
					if (errMsg != null && errMsg.length() > 0){
					ReturnParam2.setAttribute("Value",errMsg);
					}else{
						ReturnParam2.setAttribute("Value","请求没有执行成功，请核查!");
					}
					ReturnParams.appendChild(ReturnParam2);
				Output.appendChild(ReturnParams);
			}
				// DataPackage is always written, and it stays empty when there are no data sets.
				Element DataPackage = doc.createElement("DataPackage");
			if (!datapackage.isEmpty()){
					Object[] indatapackage = datapackage.keySet().toArray();
					String dataSetName = null;
					for (int i = 0; i < indatapackage.length; i++) {
						dataSetName = (String)(indatapackage[i]);
						String dsName = dataSetName;
					    ArrayList rowsList = new ArrayList();  
						rowsList = (ArrayList)datapackage.get(dataSetName);
						Element dataSet = doc.createElement("DataSet");
						dataSet.setAttribute("DSName", dsName);
						for(int j=0;j<rowsList.size();j++){
							Element row = doc.createElement("Row");
							// RowID counts from 1, the same numbering getDataSetField expects. For
							// example, the third row (j = 2) is written as RowID 3.
							row.setAttribute("RowID", String.valueOf((j+1)));
							HashMap fieldsMap = null;
							fieldsMap = (HashMap)rowsList.get(j);
							Object[] fields = fieldsMap.keySet().toArray();
							for(int k=0;k<fields.length;k++){
								String colName = fields[k].toString();
								Element col = doc.createElement("Col");
								col.setAttribute("ColName", colName);
								Object colValue = fieldsMap.get(colName);
								if (colValue!=null){
									// A value whose text is the word null is written as an empty
									// string, the same as a real null.
									col.setAttribute("ColValue", (!"null".equals(colValue.toString()) ? colValue.toString() : ""));
								}else{
									col.setAttribute("ColValue", "");
								}
								row.appendChild(col);
							}	
							dataSet.appendChild(row);
						}
					DataPackage.appendChild(dataSet);
					} 	//循环得到参数中的dataPackage  
				}
				Output.appendChild(DataPackage);
				Info.appendChild(Output);
				root.appendChild(Info);
			doc.appendChild(root);
			//将文档转化为Xml
			OutputStream outputStream = new ByteArrayOutputStream(); //字节输出流
			TransformerFactory tFactory= TransformerFactory.newInstance();  
			Transformer transformer= tFactory.newTransformer();
			DOMSource source= new DOMSource(doc);
			Properties properties = transformer.getOutputProperties();
			// The transformer is told to write UTF-8, and the bytes are decoded as UTF-8 below.
			// Changing one without the other would garble non-ASCII text such as the default MSG.
			properties.setProperty("encoding", "UTF-8");//编码
			transformer.setOutputProperties(properties);
			StreamResult result= new StreamResult(outputStream);
			transformer.transform(source, result);  
			xmlStr = ((ByteArrayOutputStream) outputStream).toString("UTF-8");
			if(xmlStr == null || "".equals(xmlStr)){
				xmlStr ="";
			}
			return xmlStr;
		} catch (Exception e) {
			throw new AppException(e.getLocalizedMessage(), e);
		}
	}

}
