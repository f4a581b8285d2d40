<%@ include file="/WEB-INF/jsp/head.jspf" %>
<h1>Settings</h1>
<c:if test="${mail_ok}"><p>The test mail has been sent.</p></c:if>
<c:if test="${mail_ko}"><p>The test mail could not be sent: ${mail_ko_message}</p></c:if>
<c:if test="${not mail_tested}"><p>The mail settings have not been tested yet.</p></c:if>
<form method="post" action="${ctx}/settings.do">
<table>
<tr><td>Application name</td><td><input type="text" name="app_name" value="${app_name}"/><c:if test="${app_name_empty}"> required</c:if></td></tr>
<tr><td>Application email</td><td><input type="text" name="app_email" value="${app_email}"/><c:if test="${app_email_empty}"> required</c:if></td></tr>
<tr><td>Application URL</td><td><input type="text" name="app_url" value="${app_url}"/><c:if test="${app_url_empty}"> required</c:if></td></tr>
<tr><td>Repository folder</td><td><input type="text" name="repository_dir" value="${repository_dir}"/><c:if test="${not repository_exists}"> does not exist</c:if></td></tr>
<tr><td>Forbidden file names</td><td><input type="text" name="notallowed" value="${notallowed}"/></td></tr>
<tr><td>SMTP server</td><td><input type="text" name="mail_smtp" value="${mail_smtp}"/><c:if test="${mail_smtp_empty}"> required</c:if></td></tr>
<tr><td>SMTP port</td><td><input type="text" name="mail_smtp_port" value="${mail_smtp_port}"/></td></tr>
<tr><td>SMTP user</td><td><input type="text" name="mail_user" value="${mail_user}"/></td></tr>
<tr><td>SMTP password</td><td><input type="password" name="mail_password" value="${mail_password}"/></td></tr>
<tr><td>SSL</td><td><input type="checkbox" name="mail_ssl" value="true" <c:if test="${mail_ssl}">checked</c:if>/></td></tr>
</table>
<input type="submit" value="Save"/>
</form>
<p><a href="${ctx}/settings.do?testemail=1">Send a test mail</a></p>
</body>
</html>
