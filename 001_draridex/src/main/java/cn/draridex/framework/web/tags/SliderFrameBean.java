/*
 * Builds a SliderFrame from one tag's attributes and hands it to the enclosing SliderPanelBean,
 * writing no markup of its own. end() resolves id, width, height and type through the value stack.
 * It then expands "?name*" placeholders in url and adds a query string built from the names listed
 * by params. The tag must sit inside a SliderPanelBean, which keeps the frames in the order their
 * tags end.
 */
package cn.draridex.framework.web.tags;

import cn.draridex.framework.service.tags.SliderFrame;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts2.StrutsException;
import org.apache.struts2.components.Component;
import org.apache.struts2.views.annotations.StrutsTagAttribute;

public class SliderFrameBean extends Component {

	/**
	 * Matches '?', then any run without '?' or '*', then '*'. In "a?x*b?y*" it finds "?x*" and
	 * "?y*".
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile("\\?[^\\?\\*]*\\*"); 
	
	/**
	 * Defaults to the expression "id", so without an id attribute the frame id is whatever
	 * findString("id") yields on the stack.
	 */
	private String id = "id";
	private String type;
	private String url;
	private String params;
	private String width;
	private String height;
	
	public SliderFrameBean(ValueStack stack) {
		super(stack);
	}

	public boolean end(Writer writer, String body) {
		// findAncestor searches the enclosing components. Without a SliderPanelBean there is
		// nowhere to store the frame, so the tag fails.
		SliderPanelBean sliderPanelBean = (SliderPanelBean)findAncestor(SliderPanelBean.class);
		if(sliderPanelBean==null){
			throw new StrutsException("SliderFrame标签必须嵌套在SliderPanel里面");
		}
		SliderFrame frame = new SliderFrame();
		if(id != null && id.trim().length() > 0){
			frame.setId(findString(this.id));
		}

		if (width != null && width.trim().length() > 0){
			frame.setWidth(findString(width));
			System.out.println(" end  populateParams  width "+width);
		}
		
		if (height != null && height.trim().length() > 0){
			frame.setHeight(findString(height));
		}
		
		if(type != null && type.trim().length() > 0){
			frame.setType(findString(this.type));
		}
		if(url != null && url.trim().length() > 0){
			// Placeholders are expanded first, so the '?' test below sees only literal query
			// separators. "list.do?k=?key*" with key=5 becomes "list.do?k=5", which then takes '&'
			// before the extra params.
			url = replaceParams(url, getStack());
			String params = appendParams();
			if(params != null && params.length() > 0){
				if(url.contains("?")){
					frame.setUrl(this.url + '&' + params);
				}else{
					frame.setUrl(this.url + '?' + params);
				}
				
			}else{
				frame.setUrl(this.url);
			}
		}

		sliderPanelBean.addFrame(frame);
		// The body is replaced by "", so text inside the tag is not written out.
		return super.end(writer, "");
	}
	
	/**
	 * Evaluates params as an expression for a List of value-stack names. Each non-empty name whose
	 * value is non-null is joined as name=value with '&'; names [a, b] with a=1 and b null give
	 * "a=1". Returns null for blank params and "" when no pair survives.
	 */
	protected String appendParams(){
		if(params!=null && params.trim().length()!=0){
			List<String> paramNames = (List<String>)getStack().findValue(params, List.class);
			StringBuilder sb = new StringBuilder();
			String value = null;
			for(String attr : paramNames){
				if(attr!=null && attr.length()!=0){
					value = getStack().findString(attr);
					if(value != null){
						sb.append(attr).append('=').append(value).append('&');
					}
				}
			}
			if(sb.length()>0){
				// Drops the trailing '&' left by the last pair.
				sb.deleteCharAt(sb.length()-1);
			}
			return sb.toString();
		}
		return null;
	}

	public boolean usesBody() {
		return true;
	}

	@StrutsTagAttribute(description="set id", type="String", defaultValue="true")
	public void setid(String id){
		this.id = id;
	}
	@StrutsTagAttribute(description="set url", type="String", defaultValue="true")
	public void seturl(String url){
		this.url = url;
	}
	@StrutsTagAttribute(description="set type", type="String", defaultValue="null")
	public void setType(String type) {
		this.type = type;
	}
	@StrutsTagAttribute(description="set params", type="String", defaultValue="true")
	public void setparams(String params){
		this.params = params;
	}
	@StrutsTagAttribute(description="标签初始化函数", type="String", defaultValue="null")
	public void setWidth(String width) {
		this.width = width;
	} 
	@StrutsTagAttribute(description="标签初始化函数", type="String", defaultValue="null")
	public void setHeight(String height) {
		this.height = height;
	}
	
	
	
	/**
	 * Replaces every "?name*" placeholder with the value-stack string for name, or with "" when
	 * that is null. "p?id*" with id=7 gives "p7". The value is inserted literally, '$' and '\'
	 * included.
	 */
	public static String replaceParams(String input, ValueStack valueStack){
		Matcher m = PARAM_PATTERN.matcher(input);   
		StringBuffer sb = new StringBuffer();   
		String group = null;
		String value = null;
		while (m.find())   
		{   
		 	group = m.group();
		 	// Strips the leading '?' and trailing '*', leaving the name to look up on the stack.
		 	group = group.substring(1,group.length()-1);
		 	value = valueStack.findString(group);
		 	if(value == null){
		 		value = "";
		 	}
		 	m.appendReplacement(sb, Matcher.quoteReplacement(value));  		
		}   
		m.appendTail(sb);   
		return sb.toString();
	}
}
