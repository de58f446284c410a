<#-- htmlback：包裹正文的div及隐藏的回调iframe、callBackFunction字段由HtmlBackBean直接输出 -->
