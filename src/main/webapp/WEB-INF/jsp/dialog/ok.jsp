<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:url var="nexturl" value="${nextpage}"/>
<html>
<head>
<title>Teleporter</title>
<c:if test="${next and not showlink}"><meta http-equiv="refresh" content="${timeout};url=${nexturl}"/></c:if>
</head>
<body>
<p><spring:message code="${messagecode}" arguments="${messageParam1}"/></p>
<c:if test="${next and showlink}"><p><a href="${nexturl}"><spring:message code="${nexttext}"/></a></p></c:if>
</body>
</html>
