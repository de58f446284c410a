</form>
<script type="text/javascript">
(function() {
	var form = document.getElementById("${(parameters.id!"gt")?js_string}");
	form.dsId = "${(parameters.dsId!"")?js_string}";
	form.whereCls = ${parameters.whereCls};
	form.data = ${parameters.data};
	for (var name in form.data) {
		var value = form.data[name], fields = form.elements[name];
		if (!fields) {
			continue;
		}
		if (fields.length === undefined || fields.tagName) {
			fields = [fields];
		}
		for (var i = 0; i < fields.length; i++) {
			var v = value instanceof Array ? value[i] : value;
			fields[i].value = v == null ? "" : v;
		}
	}
})();
</script>
