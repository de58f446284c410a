/*
 * Struts UI component rendered through the htmlBack template that, while htmlBack is true, wraps
 * the tag body in a div with id div_body and then appends a hidden div holding a blank iframe and
 * a callBackFunction hidden input. The opening div is written after super.start and the closing
 * markup after super.end. Both steps read the same flag, so it must not change between start and
 * end or the div is left open.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;
import org.apache.struts2.views.annotations.StrutsTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@StrutsTag(name = "htmlback", tldTagClass = "cn.draridex.framework.web.tags.HtmlBackTag", description="提交返回标签")
public class HtmlBackBean extends UIBean {
	private static final Logger logger  = LoggerFactory.getLogger(HtmlBackBean.class);
	private static final String DIV_BODY_START = "<div id='div_body' width='100%' height='100%'>";
	private static final String DIV_BODY_END = "</div>";
	public static final String TEMPLATE = "htmlBack";
	/**
	 * Defaults to true; HtmlBackTag replaces it only when its own attribute is non-empty.
	 */
	boolean htmlBack = true;
	
	public HtmlBackBean(ValueStack stack,
			HttpServletRequest request, HttpServletResponse response) {		
		super(stack, request, response);		
	}
	
	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}
	
	@Override
	public boolean start(Writer writer) {
		boolean result = super.start(writer);	
		try {
			if(isHtmlBack()){
				StringBuilder sb = new StringBuilder();	
				sb.append(DIV_BODY_START);
				writer.write(sb.toString());
			}
			
		} catch (IOException e) {			
			// An IOException is only logged, and the superclass result is still returned.
			logger.error("解析标签出现错误：" + e.getMessage());		
		}
		return result;		
	}

	@Override
	public boolean end(Writer writer, String body) {
		boolean result = super.end(writer, body);	
		try {
			if(isHtmlBack()){
				// seq lies in 1..100000: Math.random() times 99999 plus 1 falls in [1, 100000),
				// and rounding can reach 100000. The one value names the iframe and fills the
				// input's SEQ attribute, which ties the two together.
				long seq = Math.round(Math.random() * 99999 + 1);
				StringBuilder sb = new StringBuilder();	
				sb.append(DIV_BODY_END);
				sb.append("<div  width='100%' height='100%' id='add_back_div' style='display:none'>")
					.append("<iframe src='about:blank' width='100%' height='100%' frameborder='no' border='0' marginwidth='0' marginheight='0' name='callIframe_")
					.append(seq)
					.append("' id='callIframe_")
					.append(seq)
					.append("'></iframe>")
					.append("<input type='hidden' id='callBackFunction' name='callBackFunction' SEQ='")
					.append(seq)
					.append("'>")
					.append("</div>");				
				writer.write(sb.toString());
			}
			
		} catch (IOException e) {			
			logger.error("解析标签出现错误：" + e.getMessage());		
		}
		return result;	
		
	}

	public boolean isHtmlBack() {
		return htmlBack;
	}
	
	public void setHtmlBack(boolean htmlBack) {
		this.htmlBack = htmlBack;
	}
	
}
