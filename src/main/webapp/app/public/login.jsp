<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Login</h1>
<form method="post" action="/app/index.jsp">
	<p>Login: <input name="j_username"></p>
	<p>Senha: <input name="j_password" type="password"></p>
	<p><input type="submit" value="Entrar"></p>
</form>
</body></html>
