<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Logged in</h1>
<%@ include file="/WEB-INF/user.jspf" %>
</body></html>
