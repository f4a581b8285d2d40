<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<table>
<c:forEach var="r" items="${pacco.receivers}">
<c:choose>
<c:when test="${not empty r.user}"><c:url var="del" value="/user_del.do"><c:param name="user" value="${r.user.username}"/></c:url><c:set var="who" value="${r.name}"/></c:when>
<c:when test="${not empty r.group}"><c:url var="del" value="/group_del.do"><c:param name="grp" value="${r.group.id}"/></c:url><c:set var="who" value="group ${r.group.name}"/></c:when>
<c:otherwise><c:url var="del" value="/address_del.do"><c:param name="user" value="${r.email}"/></c:url><c:set var="who" value="${r.email}"/></c:otherwise>
</c:choose>
<tr><td>${who}</td><td><a href="${del}">remove</a></td></tr>
</c:forEach>
</table>
