<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Reports</h1>
<ul>
<li><a href="${ctx}/reports/users.do">Users</a></li>
<li><a href="${ctx}/reports/log.do">Activity log</a></li>
<li><a href="${ctx}/status.do">Status</a></li>
<li><a href="${ctx}/history.do">History</a></li>
</ul>
</body>
</html>
