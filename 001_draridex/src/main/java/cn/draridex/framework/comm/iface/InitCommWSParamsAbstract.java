/*
 * Startup template in which a subclass supplies InitParam entries through init, and doInit
 * registers each of them with WSTools.
 */
package cn.draridex.framework.comm.iface;

import cn.draridex.framework.tools.InitParam;
import cn.draridex.framework.tools.WSTools;

import java.util.List;

public abstract class InitCommWSParamsAbstract {

    public abstract List<InitParam> init();

    public void doInit() throws Exception {
        List<InitParam> params = this.init();
        for (InitParam initParam : params) {
            // Null entries in the list are skipped rather than registered.
            if (initParam != null)
                WSTools.addInitParam(initParam);
        }
    }
}
