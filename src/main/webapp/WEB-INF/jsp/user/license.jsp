<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Licence</h1>
<c:choose>
<c:when test="${empty license}"><p>No licence is installed.</p></c:when>
<c:otherwise>
<table>
<tr><td>Holder</td><td>${license.holder}</td></tr>
<tr><td>Issued</td><td>${license.issued}</td></tr>
<tr><td>Not after</td><td>${license.notAfter}</td></tr>
<tr><td>Info</td><td>${license.info}</td></tr>
</table>
</c:otherwise>
</c:choose>
<form method="post" action="${ctx}/license.do" enctype="multipart/form-data">
	Licence file <input type="file" name="license"/>
	<input type="submit" value="Install"/>
</form>
</body>
</html>
