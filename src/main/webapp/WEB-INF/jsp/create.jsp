<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>New external user</h1>
<c:if test="${not empty message}"><p>${message}</p></c:if>
<form method="post" action="${ctx}/create.do">
	Email <input type="text" name="email"/><br/>
	Name <input type="text" name="name"/><br/>
	Surname <input type="text" name="surname"/><br/>
	Company <input type="text" name="company"/><br/>
	<input type="submit" value="Create"/>
</form>
</body>
</html>
