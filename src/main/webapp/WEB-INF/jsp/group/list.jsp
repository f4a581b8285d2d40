<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Groups</h1>
<c:if test="${not empty message}"><p><spring:message code="${message}"/></p></c:if>
<table>
<c:forEach var="g" items="${groups}">
<tr><td>${g.id}</td><td><a href="${ctx}/groups/view.do?id=${g.id}">${g.name}</a></td><td>${g.size} members</td>
<td><a href="${ctx}/groups/delete.do?id=${g.id}">delete</a></td></tr>
</c:forEach>
</table>
<form action="${ctx}/groups/create.do">New group <input type="text" name="name"/> <input type="submit" value="Create"/></form>
</body>
</html>
