<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Unlicensed</h1>
<p>No valid licence is installed: the administrator installs one on the licence page.</p>
</body>
</html>
