<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Files from ${receiver.pacco.senderName}</h1>
<table>
<c:forEach var="d" items="${receiver.deliverables}">
<tr><td><a href="${ctx}/getfile.do?code=${d.code}">${d.file.name}</a></td><td>${d.file.size} bytes</td><td>${d.file.comment}</td>
<td><c:if test="${d.delivered}">downloaded</c:if></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/getzip.do?code=${receiver.code}">Download all as a zip</a></p>
</body>
</html>
