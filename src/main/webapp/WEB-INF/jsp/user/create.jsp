<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>New internal user</h1>
<c:if test="${not empty error}"><p>${error}</p></c:if>
<form method="post" action="${ctx}/createuser.do">
	Username <input type="text" name="username"/><br/>
	Email <input type="text" name="email"/><br/>
	Name <input type="text" name="name"/><br/>
	Surname <input type="text" name="surname"/><br/>
	Company <input type="text" name="company"/><br/>
	<input type="submit" value="Create"/>
</form>
</body>
</html>
