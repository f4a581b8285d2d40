<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title>Teleporter - login</title></head>
<body>
<h1>Teleporter</h1>
<c:if test="${expired}"><p>No valid licence is installed.</p></c:if>
<c:if test="${not expired}"><p>Licence days left: ${daysleft}</p></c:if>
<c:if test="${not configured}"><p>The application is not configured yet: log in as admin and fill in the settings.</p></c:if>
<c:if test="${not empty error}"><p class="error"><spring:message code="${error}"/></p></c:if>
<form method="post" action="login.do">
	Username <input type="text" name="username"/>
	Password <input type="password" name="password"/>
	<input type="submit" value="Login"/>
</form>
<p><a href="forgot.do">Forgot your password?</a> | <a href="ldaplogin.do">Company login</a></p>
</body>
</html>
