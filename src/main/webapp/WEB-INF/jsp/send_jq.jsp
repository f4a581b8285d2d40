<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Send files</h1>
<c:if test="${not empty message}"><p>${message}</p></c:if>
<iframe name="work" style="display:none"></iframe>
<h2>Files</h2>
<form method="post" action="${ctx}/file_upload.do?idpacco=${idp}" enctype="multipart/form-data" target="work">
	<input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
<p><a href="${ctx}/send.do">Refresh the lists</a></p>
<jsp:include page="/WEB-INF/jsp/frag/lista_files.jsp"/>
<h2>Recipients</h2>
<form action="${ctx}/user_add.do" target="recipients">User <input type="text" name="user"/> <input type="submit" value="Add"/></form>
<form action="${ctx}/group_add.do" target="recipients">Group id <input type="text" name="group"/> <input type="submit" value="Add"/></form>
<form action="${ctx}/address_add.do" target="recipients">Email <input type="text" name="address"/> <input type="submit" value="Add"/></form>
<iframe name="recipients" src="${ctx}/user_list.do" width="600" height="150"></iframe>
<h2>Send</h2>
<form method="post" action="${ctx}/send.do">
	Expires in <select name="expires"><option value="3">3 days</option><option value="7" selected>7 days</option><option value="30">30 days</option></select><br/>
	<input type="checkbox" name="report1" value="true"/> tell me of every download<br/>
	<input type="checkbox" name="report2" value="true"/> tell me when all have downloaded<br/>
	Password <input type="text" name="password"/><br/>
	Comment <textarea name="comment"></textarea><br/>
	<input type="submit" value="Send"/>
</form>
</body>
</html>
