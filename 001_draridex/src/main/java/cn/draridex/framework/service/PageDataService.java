/*
 * Runs the mapper statement named in the DTO, with the DTO's data as parameters, and stores the
 * rows in a Page the caller supplies.
 */
package cn.draridex.framework.service;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.dao.CommDAO;
import cn.draridex.framework.dao.Page;
import cn.draridex.framework.service.tags.GltService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PageDataService 
{
    @Autowired
    GltService gltService;
    @Autowired
    private CommDAO commDAO;

    
    public Page getPageData(IDTO dto)
    {
        Page page = null;
        try
        {
            String mapperId=(String)dto.getValue("mapperId");//获取取数配置sql
            // If the DTO holds no "customPage", page is null and setResult throws
            // NullPointerException; the catch below wraps that in AppException.
            page=(Page)dto.getValue("customPage");
            Map<String, Object>  paraMap= dto.getData();
            List resultlist = commDAO.select(mapperId, paraMap);//sql的where子句中可有动态条件,如 ${id},
            page.setResult(resultlist);
                    
        } catch (Exception e)
        {
           e.printStackTrace();
           // Every failure, casts included, is printed and rethrown as AppException, so a normal
           // return always carries the filled page.
           throw new AppException("分页查询出错", e);
        }
        return page;
    }
}
