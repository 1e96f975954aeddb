<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<html>
<head><title>ssin</title></head>
<body>
<p>ssin <%= ssin.Version._Version %></p>
<p>cc=<%= request.getAttribute("cc") %></p>
</body>
</html>
