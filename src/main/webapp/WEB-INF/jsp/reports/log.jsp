<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Activity log: ${month}</h1>
<p><a href="${ctx}/reports/log.do?month=${monthago - 1}">month before</a> | <a href="${ctx}/reports/log.do?month=${monthago + 1}">month after</a></p>
<table>
<c:forEach var="a" items="${activities}">
<tr><td>${a.when}</td><td>${a.type}</td><td>${a.user}</td><td>${a.param}</td></tr>
</c:forEach>
</table>
</body>
</html>
