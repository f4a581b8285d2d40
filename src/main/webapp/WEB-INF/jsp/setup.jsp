<%@ include file="/WEB-INF/jsp/head.jspf" %>
<p>The user admin has been created with password admin.</p>
<p><a href="${ctx}/login.do">Login</a></p>
</body>
</html>
