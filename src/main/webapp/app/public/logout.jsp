<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Logout</h1>
<p>securityLogoutDone: ${securityLogoutDone}</p>
<p><a href="/app/index.jsp">Login</a></p>
</body></html>
