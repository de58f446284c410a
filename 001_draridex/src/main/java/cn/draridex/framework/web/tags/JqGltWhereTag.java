/*
 * JSP handler for the grid condition tag: it creates a JqGltWhereBean and copies the inherited id
 * and its own whereCls onto it, so that the bean's end step can register them.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

/**
 * gltWhere tag. 
 * 
 */
public class JqGltWhereTag extends ComponentTagSupport {
	private static final long serialVersionUID = 1L;
	protected String whereCls;

	@Override
	public Component getBean(ValueStack stack, HttpServletRequest req,HttpServletResponse res) {
		return new JqGltWhereBean(stack);
	}   
               
	@Override
	protected void populateParams() {                 
		super.populateParams();
		JqGltWhereBean gltWhere = (JqGltWhereBean)component;
		// whereCls is passed on as given, without value-stack evaluation.
		gltWhere.setId(id);
		gltWhere.setWhereCls(whereCls);
	
	} 

    public void setWhereCls(String whereCls) {
        this.whereCls = whereCls;
    }	
}
