<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Send files to ${dest.completeName}</h1>
<c:if test="${not empty message}"><p>${message}</p></c:if>
<iframe name="work" style="display:none"></iframe>
<form method="post" action="${ctx}/file_upload.do?idpacco=${idp}" enctype="multipart/form-data" target="work">
	<input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
<p><a href="${ctx}/spotsend.do?code=${sessionScope.spotcode}">Refresh the list</a></p>
<jsp:include page="/WEB-INF/jsp/frag/lista_files.jsp"/>
<form method="post" action="${ctx}/spotsend.do"><input type="submit" value="Send"/></form>
</body>
</html>
