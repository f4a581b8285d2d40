<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Forgotten password</h1>
<form method="post" action="${ctx}/forgot.do">
	Your email <input type="text" name="email"/>
	<input type="submit" value="Send me the password"/>
</form>
</body>
</html>
