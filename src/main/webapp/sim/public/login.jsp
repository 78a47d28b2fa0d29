<%@ page contentType="text/html; charset=UTF-8" %>
<html><body>
<h1>Login (simulador OAM)</h1>
<form method="post" action="/sim/login">
	<p>uid: <input name="uid"></p>
	<p>nome: <input name="nome"></p>
	<p>email: <input name="email"></p>
	<p>grupos (separados por ,): <input name="grupos"></p>
	<p>pais: <input name="pais" value="BR"></p>
	<p>idFornecedor: <input name="idFornecedor"></p>
	<p><input type="submit" value="Entrar"></p>
</form>
</body></html>
