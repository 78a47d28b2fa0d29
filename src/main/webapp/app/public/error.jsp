<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Erro</h1>
<p>${securityErrorMessage}</p>
<p><a href="/app/index.jsp">Login</a></p>
</body></html>
