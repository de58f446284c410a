/*
 * A plain holder for one frame of a sliding panel: every field is a String, width and height
 * included, and each has a getter and setter that store values without checks.
 */
package cn.draridex.framework.service.tags;

/**
 * 滑动面板中的一帧：id、类型、地址、宽、高
 */
public class SliderFrame {

	private String id;

	private String type;

	private String url;

	private String width;

	private String height;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
