/*
 * Struts action with no logic of its own: execute resolves to the uploadYX page and ck to the ckYX
 * page, through the result names mapped in @Results.
 */
package cn.draridex.framework.web;

import org.apache.struts2.convention.annotation.Result;
import org.apache.struts2.convention.annotation.Results;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：  附件影像管理
 */
@Results({
         @Result(name = "toUploadYX", location = "/jsp/framework/uploadYX_i.jsp"),
	@Result(name = "toCkYX", location ="/jsp/framework/ckYX_q.jsp")
})
public class UploadyxAction extends BaseActionSupport {
	private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
	private static final Logger LOG = LoggerFactory.getLogger(UploadyxAction.class);
	public String execute() throws Exception {
		return "toUploadYX";
	}
    // The returned name must match the toCkYX entry in @Results.
    public String ck() throws Exception {
        return "toCkYX";
    }
}
