<%@ page contentType="text/html; charset=UTF-8" %>
<%-- OAMFilter's login form in test mode; it posts back to the page that was asked for. --%>
<html><body>
<h1>Login (OAM test mode)</h1>
<form method="post" action="${empty requestScope['javax.servlet.forward.request_uri'] ? '/oam/index.jsp' : requestScope['javax.servlet.forward.request_uri']}">
	<p>uid: <input name="uid"></p>
	<p>nome: <input name="nome"></p>
	<p>email: <input name="email"></p>
	<p>grupos (separados por :): <input name="grupos"></p>
	<p>idFornecedor: <input name="idFornecedor"></p>
	<p>providerName: <input name="providerName" value="AD_BRASIL"></p>
	<p>acesso.internet (S/N): <input name="acesso.internet" value="N"></p>
	<p><input type="submit" value="Entrar"></p>
</form>
</body></html>
