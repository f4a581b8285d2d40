<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Received</h1>
<c:if test="${not empty message}"><p>${message}</p></c:if>
<table>
<c:forEach var="r" items="${received}">
<tr><td>${r.pacco.sentDate}</td><td>${r.pacco.senderName}</td>
<td><c:forEach var="d" items="${r.deliverables}"><a href="${ctx}/getfile.do?code=${d.code}">${d.file.name}</a> </c:forEach></td>
<td><a href="${ctx}/download.do?code=${r.code}">open</a></td></tr>
</c:forEach>
</table>
<h2>Ask someone for files</h2>
<form method="post" action="${ctx}/receive.do">
	Email <input type="text" name="address"/><br/>
	Comment <textarea name="comment"></textarea><br/>
	<input type="submit" value="Send the request"/>
</form>
</body>
</html>
