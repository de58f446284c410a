/*
 * Component for a condition tag nested in a grid tag: it renders nothing itself and, when its end
 * tag closes, registers its id and whereCls on the nearest JqGltBean ancestor.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.annotations.StrutsTag;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

/**
 *  gltWhere tag: registers a where condition on the enclosing grid tag. 
 * 
 */
@StrutsTag(name = "gltWhere", tldTagClass = "cn.draridex.framework.web.tags.GltWhereTag", description = "多记录表配置条件标签")
public class JqGltWhereBean extends Component {
	String id;
	String whereCls;
	public JqGltWhereBean(ValueStack stack) {
		super(stack);		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean end(Writer writer,String body){
		// Must be nested in a JqGltBean tag, because the ancestor is used without a null check.
		// Registration happens at end time, after the attributes have been populated.
		JqGltBean glt = (JqGltBean)findAncestor(JqGltBean.class);
		glt.addWhereCls(id, whereCls);
		return super.end(writer,body);
	}

	@StrutsTagAttribute(description="动态字典查询语句",type="String",defaultValue="null")
	public void setWhereCls(String whereCls) {
		this.whereCls = whereCls;
	}
	
	@StrutsTagAttribute(description="动态字典配置id",type="String",defaultValue="null")
	public void setId(String id) {
		this.id = id;
	}
}
