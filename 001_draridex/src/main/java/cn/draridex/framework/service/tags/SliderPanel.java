/*
 * Holds a sliding panel's init value, timeout and ordered frames; the setters store values as
 * given.
 */
package cn.draridex.framework.service.tags;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动面板：初始化函数、切换间隔及各帧
 */
public class SliderPanel {

	private String init;

	private String timeout;

	/**
	 * Starts as an empty list. getFrames returns this same list, so adding to it changes the
	 * panel.
	 */
	private List<SliderFrame> frames = new ArrayList<SliderFrame>();

	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public List<SliderFrame> getFrames() {
		return frames;
	}

	public void setFrames(List<SliderFrame> frames) {
		this.frames = frames;
	}
}
