/*
 * Child component that records one where clause on the nearest enclosing GltBean. It reports its
 * id and whereCls when its end tag is reached, and then completes as a normal component.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.struts2.components.Component;

@org.apache.struts2.views.annotations.StrutsTag(name = "gltWhere", tldTagClass = "cn.draridex.framework.web.tags.GltWhereTag", description = "多记录表配置条件标签")
public class GltWhereBean extends Component  {

	String id;
	String whereCls;
	
	public GltWhereBean(ValueStack stack) {
		super(stack);
	}

	@Override
	public boolean end(Writer writer, String body) {
		// whereCls is passed on as written, without expression evaluation, and any body is left to
		// the superclass.
		GltBean glt = (GltBean) findAncestor(GltBean.class);
		glt.addWhereCls(id, whereCls);
		return super.end(writer, body);
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "动态字典查询语句", type = "String", defaultValue = "null")
	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
	
	@org.apache.struts2.views.annotations.StrutsTagAttribute(description = "动态字典配置id", type = "String", defaultValue = "null")
	public void setId(String id) {
		this.id = id;
	}

}
