<%@ include file="/WEB-INF/jsp/head.jspf" %>
<p>${error}</p>
<p><a href="${ctx}/reports/users.do">Back to the users</a></p>
</body>
</html>
