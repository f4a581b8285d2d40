<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<table>
<c:forEach var="f" items="${pacco.files}">
<tr><td>${f.name}</td><td>${f.size} bytes</td><td>${f.comment}</td>
<td><a href="${pageContext.request.contextPath}/file_del.do?id=${f.id}" target="_top">remove</a></td></tr>
</c:forEach>
</table>
<p>${pacco.filesCount} files, ${pacco.filesSize} bytes</p>
