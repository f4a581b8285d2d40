<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Profile of ${sessionScope.user}</h1>
<c:if test="${not empty message}"><p>${message}</p></c:if>
<form method="post" action="${ctx}/changepassword.do">
	Old password <input type="password" name="old"/><br/>
	New password <input type="password" name="new"/><br/>
	New password again <input type="password" name="new2"/><br/>
	<input type="submit" value="Change password"/>
</form>
</body>
</html>
