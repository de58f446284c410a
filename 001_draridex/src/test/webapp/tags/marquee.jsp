<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="dr" uri="/draridex-tags" %>
<dr:marquee id="tag_mq_sql" inparams='{"LOGINID":"admin"}' scrollAmount="5"/>
<dr:marquee id="tag_mq_bean" inparams='{"N":"3"}' styles="color:red"/>
<dr:marquee id="tag_mq_in" inparams='{"NAME":"张三"}'/>
<dr:marquee id="tag_mq_price" inparams='{"PRICE":"$5"}'/>
<dr:marquee id="tag_mq_num" inparams='{"N":7}'/>
