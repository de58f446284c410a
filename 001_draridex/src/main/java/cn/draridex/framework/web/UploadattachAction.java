/*
 * Struts action with no logic of its own: execute resolves to the attachment upload page and ck to
 * the attachment view page, through the result names mapped in @Results.
 */
package cn.draridex.framework.web;

import org.apache.struts2.convention.annotation.Result;
import org.apache.struts2.convention.annotation.Results;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：  上传附件
 */
@Results({
         @Result(name = "toUpload", location = "/jsp/framework/uploadAttachment_i.jsp"),
@Result(name = "toView", location ="/jsp/framework/viewAttachment_q.jsp")
})
public class UploadattachAction extends BaseActionSupport {
    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(UploadattachAction.class);
    public String execute() throws Exception {
        return "toUpload";
    }
    // The returned name must match the toView entry in @Results, or Struts finds no page.
    public String ck() throws Exception {
        return "toView";
    }
}
