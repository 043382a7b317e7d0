/*
 * Boutons Ajax (ButtonHelper) : les champs nommés et le bouton partent vers le servlet ajax
 * (AjaxScriptServlet), qui répond par le script de mise à jour de la page.
 */
function handleAjaxScript(oids, buttonOid, blockUI) {
	var form = document.forms[0];
	var data = [{ name: 'pid', value: form.pid.value }, { name: 'tid', value: form.tid.value },
		{ name: 'ajax_button_oid', value: buttonOid }];
	$.each(oids, function (i, oid) {
		$('[name="' + oid + '"]').each(function () {
			if ((this.type === 'checkbox' || this.type === 'radio') && !this.checked) {
				return;
			}
			data.push({ name: oid, value: $(this).val() });
		});
	});
	if (blockUI) {
		$('body').css('cursor', 'wait');
	}
	$.ajax({ url: 'ajax', type: 'POST', data: data, dataType: 'script' }).always(function () {
		$('body').css('cursor', '');
	});
	return false;
}

/** Dernier appel du script renvoyé : prépare les morceaux remplacés. */
function initReadyServlet(oids) {
	$.each(oids, function (i, oid) {
		initFields(document.getElementById(oid));
	});
}

function replaceElement(id, html) {
	$('#' + id).replaceWith(html);
}

function hideEl(id) {
	$('#' + id).hide();
}

function showEl(id) {
	$('#' + id).show();
}
