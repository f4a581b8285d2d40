<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>History of ${current_user.username}: ${month}</h1>
<p><a href="${ctx}/history.do?month=${monthago - 1}">month before</a> | <a href="${ctx}/history.do?month=${monthago + 1}">month after</a></p>
<table>
<c:forEach var="p" items="${pacchi}">
<tr><td>${p.sentDate}</td><td>from ${p.senderName}</td><td>to <c:forEach var="e" items="${p.receiversEmail}">${e} </c:forEach></td>
<td><c:forEach var="f" items="${p.files}">${f.name} </c:forEach></td><td>${p.state}</td></tr>
</c:forEach>
</table>
</body>
</html>
