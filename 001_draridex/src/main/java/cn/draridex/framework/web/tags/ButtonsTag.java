/*
 * JSP tag that turns its attributes into an array of ButtonBean for a ButtonsBean component. When
 * btnArr is empty, one button is built from the single-button attributes. Otherwise btnArr is
 * parsed into one button per "|"-separated entry, each with a mode and its own key:value settings.
 * The finished array is set on the component at the end of populateParams.
 */
package cn.draridex.framework.web.tags;

import com.opensymphony.xwork2.util.ValueStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class ButtonsTag extends AbstractUITag {
    private String id = "";
    private String name = "";
    /**
     * Defaults such as type "a", href "javascript:void(0)" and readonly "false" apply only in
     * single-button mode, because array mode fills missing keys with "".
     */
    private String type = "a";
    private String value = "";
    private String delay = "";
	private String onclick = "";
	private String title = "";
	private String keycomb = ""; // 快捷键
	private String href = "javascript:void(0)";
	private String readonly = "false";
	private String visibled = "";
	private String btnArr = "";//一串按钮值，用|分隔，字符串格式为（模式:{键:值,键:值}）
	private String jsClassObj="";
    @Override
    public Component getBean(ValueStack stack,
            HttpServletRequest req, HttpServletResponse res) {
        return new ButtonsBean(stack, req, res);
    }

    protected void populateParams() {
        super.populateParams();
        List<ButtonBean> btnList = new ArrayList<ButtonBean>();
        ButtonBean buttonBean = new ButtonBean();
        
        // An empty btnArr selects single-button mode. Any non-empty value switches entirely to
        // array mode, and the single-button attributes other than id and jsClassObj are then
        // ignored.
        if (!this.btnArr.equals("")) { // 配置了btnArr，则使用数组方式配置（键值对）
        	Map<String, String> btnMap = new HashMap<String, String>();
			// Every space, tab and line break is removed, including those inside values, so
			// "name:Save all" yields the name "Saveall".
			this.btnArr = btnArr.replace("\r", "").replace("\n", "").replace("\t", "").replace(" ", "");
			// String.split drops trailing empty pieces, so "a:{...}|" gives one button. An empty
			// piece in the middle gives a button whose mode is "".
			String[] strArr = this.btnArr.split("\\|");
			for (int i = 0; i < strArr.length; i++) {
				btnMap.clear();
				buttonBean = new ButtonBean();
				// For example, "edit:{name:Edit,onclick:doEdit()}" splits into "edit" and
				// "name:Edit,onclick:doEdit()}".
				String[] btnStrArr = strArr[i].split("\\:\\{"); // 通过“:{”分离出模式
				// Every button parsed from btnArr shares the tag's single id.
				String btnId = id;
				String btnMode = btnStrArr[0];
				String btnName = "";
				if(btnStrArr.length > 1){
					// Drops the last character, expected to be the closing "}", leaving
					// "name:Edit,onclick:doEdit()". Without a "}", a real character is lost, so
					// "name:Edit" becomes "name:Edi".
					btnStrArr[1] = btnStrArr[1].substring(0, btnStrArr[1].length() - 1);
					String[] btnKeyStrArr = btnStrArr[1].split(",");  //得到当前按钮中数组键值对
					for (int j = 0; j < btnKeyStrArr.length; j++) { // 遍历键值对
						// Pairs split on ',' and then on ':'. A value containing ',' or ':' is cut
						// at that point, and a pair without a value (empty, "key" or "key:") is
						// skipped, so that field stays "".
						String[] btnValueStrArr = btnKeyStrArr[j].split(":");
						if(btnValueStrArr.length > 1) btnMap.put(btnValueStrArr[0], btnValueStrArr[1]);
					}
				}
				buttonBean.setId(btnId);
				buttonBean.setMode(btnMode);
				// The name falls back to "" when the key is absent or empty.
				btnName = btnMap.get("name") == null || btnMap.get("name").equals("")?btnName:btnMap.get("name").toString();
				buttonBean.setName(btnName);
				// Missing keys become "" here, not the tag's own attribute values. setOnclick then
				// appends ";" to any non-empty handler.
				buttonBean.setOnclick(btnMap.get("onclick") == null?"":btnMap.get("onclick"));
				buttonBean.setType(btnMap.get("type") == null?"":btnMap.get("type"));
				buttonBean.setValue(btnMap.get("value") == null?"":btnMap.get("value"));
				buttonBean.setTitle(btnMap.get("title") == null?"":btnMap.get("title"));
				buttonBean.setKeycomb(btnMap.get("keycomb") == null?"":btnMap.get("keycomb"));
				buttonBean.setHref(btnMap.get("href") == null?"":btnMap.get("href"));
				buttonBean.setReadonly(btnMap.get("readonly") == null?"":btnMap.get("readonly"));
				buttonBean.setDelay(btnMap.get("delay") == null?"":btnMap.get("delay"));
				buttonBean.setVisibled(btnMap.get("visibled") == null?"":btnMap.get("visibled"));
				// jsClassObj is not read from btnArr. All buttons use the tag attribute.
				buttonBean.setJsClassObj(this.jsClassObj);
				btnList.add(buttonBean);
			}
		} else {
			buttonBean.setId(this.id);
			buttonBean.setName(this.name);
			buttonBean.setOnclick(this.onclick);
			buttonBean.setType(this.type);
			buttonBean.setValue(this.value);
			buttonBean.setTitle(this.title);
			buttonBean.setKeycomb(this.keycomb);
			buttonBean.setHref(this.href);
			buttonBean.setReadonly(this.readonly);
			buttonBean.setDelay(this.delay);
			buttonBean.setVisibled(this.visibled);
			buttonBean.setJsClassObj(this.jsClassObj);
			// The single button gets an empty mode, while array entries carry the text before
			// ":{".
			buttonBean.setMode("");
			btnList.add(buttonBean);
		}
		// This local array shadows the btnArr string field from here on.
		ButtonBean[] btnArr = btnList.toArray(new ButtonBean[btnList.size()]);
        ButtonsBean buttonsBean = (ButtonsBean) component;
		buttonsBean.setBtnArr(btnArr);
    }

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

	public void setTitle(String title) {
		this.title = title;
	}

	public void setKeycomb(String keycomb) {
		this.keycomb = keycomb;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	public void setBtnArr(String btnArr) {
		this.btnArr = btnArr;
	}
	
	public void setVisibled(String visibled) {
		this.visibled = visibled;
	}

	public void setJsClassObj(String jsClassObj) {
		this.jsClassObj = jsClassObj;
	}
}
