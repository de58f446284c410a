<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>重复提交</title>
</head>
<body>
表单已提交或已失效，请勿重复提交!
</body>
</html>
