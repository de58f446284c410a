/*
 * Turns an export request DTO into a PDF file. exportFile reads a config id and where-clause keys
 * from the DTO data map, loads the import/export config, lets PdfImpExp prepare data from the DTO,
 * then hands an ImpExpParameter to exportPdf. exportGlt does the same for a Glt fetched through
 * gltService and built by GltPdfImpExp. Both paths call FileService.release on the exporter in
 * finally, with whatever value it holds, null if construction failed.
 */
package cn.draridex.framework.service.file;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IExportService;
import cn.draridex.framework.service.tags.Glt;
import cn.draridex.framework.service.tags.GltService;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.filter.AthorityFilterHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PdfService implements IExportService {
	protected static final Logger log = Logger.getLogger(ExcelService.class);
    /**
     * importOrExportConfig id
     */
    public static final String KEY_CONFIGID = "configId";
    /**
     * addData中 hashMap的where条件对应的key
     */
    public static final String KEY_HASHWHERECLS = "hashWhereCls";
    /**
     * addData中 listObject的where条件对应的key
     */
    public static final String KEY_LISTWHERECLS = "listWhereCls";
    
    /**
     * Entries have the form beanId.methodName; when present and non-empty, each named method is
     * called with the DTO and the returned strings replace the listWhereCls values.
     */
    public static final String KEY_LISTWHERECLS_SERVICE = "listWhereClsService";
    /**
     * addData中 dynDict的where条件对应的key
     */
    public static final String KEY_DYNDICTSWHERECLS = "dynDictWhereCls";
    
    /**
     * Extension name copied into ImpExpParameter.extName by both export methods.
     */
    public static final String KEY_EXTNAME = "_extName";
    @Autowired
    private GltService gltService;

    /**
     * Delegates to the static ImpExpAbstract lookup by id.
     */
    public ImpExpConfig getExpImpConfig(String configId) throws AppException {
		return ImpExpAbstract.getExpImpConfig(configId);
	}
    
	@Override
	public File exportFile(IDTO dto) throws AppException {
		Map<String,Object> map = dto.getData();
		
		String configId = (String) map.get(KEY_CONFIGID);
		String[] hashWhereCls = Util.toTypedArray(map.get(KEY_HASHWHERECLS),String.class);
		String[] listWhereCls = Util.toTypedArray(map.get(KEY_LISTWHERECLS),String.class);
		String dynDictWhereCls = (String) map.get(KEY_DYNDICTSWHERECLS);
		String extName = (String)Util.nvl(map.get(KEY_EXTNAME), "");
		
		String[] listWhereCls_Service=Util.toTypedArray(map.get(KEY_LISTWHERECLS_SERVICE),String.class);
		
        PdfImpExp impexp = null;
        try {
            // prepareData runs before the parameter is built, so the exporter has the DTO-derived
            // data before exportPdf is called.
            impexp = new PdfImpExp(getExpImpConfig(configId));
            impexp.prepareData(dto);
            ImpExpAbstract.ImpExpParameter pdfParameter = new ImpExpAbstract.ImpExpParameter();
            pdfParameter.hashWhereCls = hashWhereCls;
            pdfParameter.listWhereCls = listWhereCls;
            // The whole request data map, including the key entries read above, is handed to the
            // exporter as addData.
            pdfParameter.addData = dto.getData();
            pdfParameter.dyndictWhereCls = FileService.extractDictWhereCls(dynDictWhereCls);
            pdfParameter.extName = extName;
            if(listWhereCls_Service!=null&&listWhereCls_Service.length>0){
            	// 每项形如 "beanName.methodName"，调用该方法取得where条件
            	String[] listWhereCls_Service_data=new String[listWhereCls_Service.length];
            	// Each entry's service right is checked before its bean is looked up, so the first
            	// entry the user may not call aborts the export; results keep input order, e.g.
            	// ["a.f","b.g"] yields [a.f(dto), b.g(dto)].
            	for(int z=0;z<listWhereCls_Service.length;z++){
            		// 开放了服务权限验证时，同ajaxAdapter，所调服务须有fw_service2right的ajax配置
            		String serviceId=listWhereCls_Service[z].split("\\.")[0];
            		if(!AthorityFilterHelper.checkServiceRight(dto.getUserInfo(), serviceId)){
            			throw new AppException("没有找到id为"+serviceId+"的fw_service2right ajax配置");
            		}
            		try {
            			String exc_str=listWhereCls_Service[z];
            			log.debug("执行service:"+exc_str.split("\\.")[0]+"."+exc_str.split("\\.")[1]);  
            			Object service=Util.getBean(exc_str.split("\\.")[0]);
            			Class<?> cls=service.getClass();
						// The method must be public and take exactly one IDTO; an entry with no
						// dot, a missing bean or a non-String result all surface as the wrapping
						// AppException for that entry.
						Method method=cls.getMethod(exc_str.split("\\.")[1],IDTO.class);
						String wherestr=(String)method.invoke(service,dto);
						listWhereCls_Service_data[z]=wherestr;
						} catch (Exception e) {
							throw new AppException("执行service"+listWhereCls_Service[z]+"出错",e);
						}
            	}
            	 // The service results replace, not extend, the listWhereCls array.
            	 pdfParameter.listWhereCls = listWhereCls_Service_data;
            }
            return impexp.exportPdf(pdfParameter);
        } catch (IOException e) {
            throw new AppException("出现IO异常，"+e.getLocalizedMessage(),e);
        }catch(AppException ex){
        	throw ex;
        } finally {
            FileService.release(impexp);
        }
	}
	
	 /**
	  * Exports a Glt as PDF: the configId key carries the Glt id, addData is an empty map rather
	  * than the request data, and isRemoveHtmlTag is switched on. The Glt lookup sits outside the
	  * try, so only failures from preparing or exporting are rewrapped as an AppException with the
	  * same message.
	  */
	 public File exportGlt(IDTO dto) throws AppException {
	    	Map<String,Object> map = dto.getData();
			
	    	String gltId = (String) map.get(KEY_CONFIGID);
			String[] hashWhereCls = Util.toTypedArray(map.get(KEY_HASHWHERECLS),String.class);
			String[] listWhereCls = Util.toTypedArray(map.get(KEY_LISTWHERECLS),String.class);
			String dynDictWhereCls = (String) map.get(KEY_DYNDICTSWHERECLS);
			String extName = (String)Util.nvl(map.get(KEY_EXTNAME), "");
			
			ImpExpAbstract.ImpExpParameter pdfParameter = new ImpExpAbstract.ImpExpParameter();
			pdfParameter.hashWhereCls = hashWhereCls;
            pdfParameter.listWhereCls = listWhereCls;
            pdfParameter.addData = new HashMap<String, Object>();
            pdfParameter.dyndictWhereCls = FileService.extractDictWhereCls(dynDictWhereCls);
            pdfParameter.extName = extName;
            pdfParameter.isRemoveHtmlTag=true;
            Glt glt = gltService.getGlt(gltId, "");
            GltPdfImpExp impexp=null;
            try {
                impexp = GltPdfImpExp.prepareGltExp(glt);
                return impexp.exportPdf(pdfParameter);
            } catch (Exception e) {
            	throw new AppException(e.getLocalizedMessage(),e);
            }finally {
                FileService.release(impexp);
            }
	 }
}
