package cn.draridex.framework.service.workflow;

/**
 * 工作流常量
 */
public interface IWorkflow {

    /**
     * 角色属性（FW_RIGHT.ATTR1，形如"toApplyOpr=1|toUnitOpr=0|getItemOpr=1"）的键
     */
    enum Attr {
        /** 上报人 */
        TOAPPLYOPR,
        /** 报送人 */
        TOUNITOPR,
        /** 收件人 */
        GETITEMOPR
    }
}
