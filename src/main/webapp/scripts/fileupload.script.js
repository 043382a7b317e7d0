/*
 * Zones de dépôt de fichiers (WFileUpload2) : le fichier part vers le servlet ajax avec le bouton
 * Ajax du composant ; la réponse est le script de mise à jour.
 */
$(function () {
	$(document).on('click', '.upload .drop a', function () {
		$(this).parent().find('input[type=file]').click();
	});
	$('.upload input[type=file]').each(function () {
		var input = $(this);
		var button = input.closest('td, div').parent().find('[onclick*="handleAjaxScript"]').first();
		input.fileupload({
			url: 'ajax',
			dataType: 'script',
			dropZone: input.closest('.drop'),
			formData: function () {
				var form = document.forms[0];
				return [{ name: 'pid', value: form.pid.value }, { name: 'tid', value: form.tid.value },
					{ name: 'ajax_button_oid', value: button.attr('id') }];
			}
		});
	});
});
