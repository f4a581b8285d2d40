<%@ include file="/WEB-INF/jsp/head.jspf" %>
<p>This package is protected by a password.</p>
<form method="post" action="${ctx}/pwd.do">
	<input type="hidden" name="code" value="${sessionScope.app_code}"/>
	Password <input type="password" name="pwd"/>
	<input type="submit" value="Open"/>
</form>
</body>
</html>
