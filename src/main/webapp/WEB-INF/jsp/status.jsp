<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Status</h1>
<p>Repository: ${dirsize} bytes. Packages present: ${pacchisize} bytes.</p>
<table>
<c:forEach var="p" items="${pacchi}">
<tr><td>${p.id}</td><td>${p.createDate}</td><td>${p.senderName}</td><td>${p.state}</td><td>${p.filesCount} files</td><td>${p.filesSize} bytes</td></tr>
</c:forEach>
</table>
</body>
</html>
