<?xml version="1.0" encoding="utf-8"?>
<result>
	<notice>Version 1.1 is out: new stages and a diamond sale!</notice>
	<link>http://www.sample-studio.example/download/RWS</link>
</result>
