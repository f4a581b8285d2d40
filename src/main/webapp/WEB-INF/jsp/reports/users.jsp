<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Users</h1>
<p>${userCount} users: ${internalCount} internal, ${externalCount} external</p>
<c:set var="other" value="${sortorder == 'asc' ? 'desc' : 'asc'}"/>
<table>
<tr>
<c:forEach var="col" items="username,name,surname,company,email,profile">
<th><a href="${ctx}/reports/users.do?sort=${col}&sortorder=${sort == col ? other : 'asc'}">${col}</a></th>
</c:forEach>
<th></th></tr>
<c:forEach var="u" items="${users}">
<c:url var="editurl" value="/users/edit.do"><c:param name="username" value="${u.username}"/></c:url>
<c:url var="switchurl" value="/switchuser.do"><c:param name="username" value="${u.username}"/></c:url>
<c:url var="deleteurl" value="/deleteuser.do"><c:param name="username" value="${u.username}"/></c:url>
<tr><td>${u.username}</td><td>${u.name}</td><td>${u.surname}</td><td>${u.company}</td><td>${u.email}</td><td>${u.profile}<c:if test="${u.deleted}"> (deleted)</c:if></td>
<td><a href="${editurl}">edit</a> <a href="${switchurl}">switch profile</a> <a href="${deleteurl}">delete</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/createuser.do">New internal user</a> | <a href="${ctx}/users/export.do">Export as CSV</a></p>
<form method="post" action="${ctx}/users/import.do" enctype="multipart/form-data">
	Import a CSV <input type="file" name="file"/> <input type="submit" value="Import"/>
</form>
</body>
</html>
