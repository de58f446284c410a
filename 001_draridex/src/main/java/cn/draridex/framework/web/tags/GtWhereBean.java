/*
 * Struts component for a nested condition tag that renders nothing itself: at its end tag it hands
 * its id and whereCls pair to the nearest enclosing GtBean and exposes that bean's dsId as a
 * parameter, with an empty-string fallback passed to Util.nvl.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.util.Util;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.annotations.StrutsTag;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

/**
 *  gtWhere tag: registers a where condition on the enclosing gt tag. 
 * 
 */
@StrutsTag(name = "gtWhere", tldTagClass = "cn.draridex.framework.web.tags.GtWhereTag", description = "单记录表配置条件标签")
public class GtWhereBean extends Component {
	String id;
	String whereCls;
	public GtWhereBean(ValueStack stack) {
		super(stack);		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean end(Writer writer,String body){
		// Must sit inside a GtBean tag, because the ancestor is used without a null check.
		GtBean gt = (GtBean)findAncestor(GtBean.class);
		addParameter("dsId", Util.nvl(gt.getDsId(),""));
		gt.addWhereCls(id, whereCls);
		return super.end(writer,body);
	}

	@StrutsTagAttribute(description="表单查询条件语句",type="String",defaultValue="null")
	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
	
	@StrutsTagAttribute(description="表单查询语句配置id",type="String",defaultValue="null")
	public void setId(String id) {
		this.id = id;
	}
}
