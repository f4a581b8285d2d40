<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Teleporter</h1>
<c:if test="${expired}"><p>No valid licence is installed.</p></c:if>
<c:if test="${not empty daysleft and not expired}"><p>Licence days left: ${daysleft}</p></c:if>
<c:if test="${not sessionScope.configured}"><p>The application is not configured yet: log in as admin and fill in the settings.</p></c:if>
<c:if test="${not empty error}"><p><spring:message code="${error}"/></p></c:if>
<form method="post" action="${ctx}/login.do">
	Username <input type="text" name="username"/>
	Password <input type="password" name="password"/>
	<input type="submit" value="Login"/>
</form>
<p><a href="${ctx}/forgot.do">Forgot your password?</a> | <a href="${ctx}/ldaplogin.do">Company login</a></p>
</body>
</html>
