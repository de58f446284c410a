/*
 * Holds one button's display attributes as plain strings. ButtonsTag builds one or more of these
 * and hands them as an array to ButtonsBean for rendering. Only setOnclick changes its input. The
 * other setters store values as given, and fields other than delay and jsClassObj stay null until
 * set.
 */
package cn.draridex.framework.web.tags;

public class ButtonBean {
    private String id;
    private String name;
    private String type;
    private String value;
    private String onclick;
    /**
     * Starts as "" rather than null, as does jsClassObj.
     */
    private String delay = "";
    private String title;
    private String keycomb; // 快捷键
    private String href;
    private String readonly;
    private String visibled;
    
    private String mode;
    private String jsClassObj="";
    
    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getOnclick() {
        return this.onclick;
    }

    /**
     * Normalises the handler so it always ends in a semicolon or is empty. For example, null gives
     * "", " save() " gives "save();", and "a();" stays "a();". A whitespace-only value is not "",
     * so it trims to "" and then becomes ";".
     */
    public void setOnclick(String onclick) {
    	String tmp = "";
    	if(onclick == null) onclick = "";
    	if(!"".equals(onclick)) {
    		tmp = onclick.trim();
    		if(!tmp.endsWith(";")) {
    			tmp += ";";
    		}
    	}
        this.onclick = tmp;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeycomb() {
		return keycomb;
	}

	public void setKeycomb(String keycomb) {
		this.keycomb = keycomb;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getReadonly() {
		return readonly;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getVisibled() {
		return visibled;
	}
	public void setVisibled(String visibled) {
		this.visibled = visibled;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getJsClassObj() {
		return jsClassObj;
	}

	public void setJsClassObj(String jsClassObj) {
		this.jsClassObj = jsClassObj;
	}
}
