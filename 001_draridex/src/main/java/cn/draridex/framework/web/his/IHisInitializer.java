/*
 * Contract for an initializer exposing two HashMap caches, plus init and clear.
 */
package cn.draridex.framework.web.his;

import java.util.HashMap;

public interface IHisInitializer
{
	public HashMap getFMMap();

	public HashMap getObjCache();

	public abstract void init();

	public void clear();
}
