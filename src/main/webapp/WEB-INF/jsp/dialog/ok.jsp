<%@ include file="/WEB-INF/jsp/head.jspf" %>
<c:url var="nexturl" value="${nextpage}"/>
<p><spring:message code="${messagecode}" arguments="${messageParam1}"/></p>
<c:if test="${next and showlink}"><p><a href="${nexturl}"><spring:message code="${nexttext}"/></a></p></c:if>
<c:if test="${next and not showlink}"><meta http-equiv="refresh" content="${timeout};url=${nexturl}"/>
<p>You will be taken on in ${timeout} seconds: <a href="${nexturl}">go on now</a></p></c:if>
</body>
</html>
