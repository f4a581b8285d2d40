<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>User ${u.username}</h1>
<form method="post" action="${ctx}/users/edit.do">
	<input type="hidden" name="username" value="${u.username}"/>
	Name <input type="text" name="name" value="${u.name}"/><br/>
	Surname <input type="text" name="surname" value="${u.surname}"/><br/>
	Company <input type="text" name="company" value="${u.company}"/><br/>
	Email <input type="text" name="email" value="${u.email}"/><br/>
	<input type="submit" value="Save"/>
</form>
</body>
</html>
