<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Group ${group.name}</h1>
<table>
<c:forEach var="u" items="${group.users}">
<c:url var="del" value="/groups/removeuser.do"><c:param name="id" value="${group.id}"/><c:param name="username" value="${u.username}"/></c:url>
<tr><td>${u.username}</td><td>${u.completeName}</td><td><a href="${del}">remove</a></td></tr>
</c:forEach>
<c:forEach var="e" items="${group.spotusers}">
<c:url var="del" value="/groups/removespotuser.do"><c:param name="id" value="${group.id}"/><c:param name="username" value="${e}"/></c:url>
<tr><td>${e}</td><td></td><td><a href="${del}">remove</a></td></tr>
</c:forEach>
</table>
<form action="${ctx}/groups/adduser.do"><input type="hidden" name="id" value="${group.id}"/>User <input type="text" name="username"/> <input type="submit" value="Add"/></form>
<form action="${ctx}/groups/addspotuser.do"><input type="hidden" name="id" value="${group.id}"/>Email <input type="text" name="username"/> <input type="submit" value="Add"/></form>
<p><a href="${ctx}/groups/list.do">All groups</a></p>
</body>
</html>
