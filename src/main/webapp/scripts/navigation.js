/*
 * Navigation des pages rendues par le look and feel (laf/BasicPageRenderer) : initialisation des
 * champs (dates, masques, onglets, bulles d'aide), touche Entrée, sections repliables, déconnexion.
 */
var cacheDirectory = '';

/** Appelée dans l'en-tête de chaque page : prépare la page une fois chargée. */
function initReady(cacheDir, mouseOver, combo) {
	cacheDirectory = cacheDir;
	$(function () {
		initFields(document);
		if (mouseOver) {
			$(document).on('mouseenter mouseleave', 'table.SetFieldList > tbody > tr', function () {
				$(this).toggleClass('hover');
			});
		}
		if (combo && $.fn.selectmenu) {
			$('select.combo').selectmenu();
		}
	});
}

/** Prépare les champs sous root (la page, ou les morceaux remplacés par l'Ajax). */
function initFields(root) {
	var $root = $(root);
	if ($.datepicker) {
		$root.find('input.datepicker').datepicker({ dateFormat: 'dd/mm/yy', firstDay: 1 });
		if ($.fn.timepicker) {
			$root.find('input.timepicker').timepicker({ timeFormat: 'HH:mm' });
		}
	}
	if ($.fn.mask) {
		$root.find('input[jconv_mask]').each(function () {
			$(this).mask($(this).attr('jconv_mask'), { autoclear: false });
		});
	}
	$root.find('.tabs').tabs();
	$root.find('.ctabs').tabs({ collapsible: true, active: false });
	$root.find('.accordion').accordion({ heightStyle: 'content' });
	$root.find('.accordionCloseByDefault').accordion({ heightStyle: 'content', collapsible: true, active: false });
	if ($.fn.qtip) {
		// texte caché dans la page (CommentHelper)
		$root.find('a.lttp').each(function () {
			$(this).qtip({ content: { text: $($(this).attr('rel')).html() } });
		});
		// contenu demandé au servlet tooltip
		$root.find('a.rttp').each(function () {
			var url = $(this).attr('rel');
			$(this).qtip({ content: { text: function (event, api) {
				$.get(url, function (html) { api.set('content.text', html); });
				return '...';
			} } });
		});
		// image en grand
		$root.find('a.ittp').each(function () {
			$(this).qtip({ content: { text: '<img src="' + $(this).attr('rel') + '" />' } });
		});
	}
}

/** Entrée dans un champ : clic sur le bouton voisin. */
function handleEnter(field, event, buttonId) {
	var key = event.keyCode || event.which;
	if (key === 13) {
		var button = document.getElementById(buttonId);
		if (button) {
			button.click();
		}
		return false;
	}
	return true;
}

/** Évènement d'un champ (JScriptActions.ClickButton) : clic sur le bouton, souvent caché, qui porte l'action. */
function clickButton(buttonId) {
	var button = document.getElementById(buttonId);
	if (button) {
		button.click();
	}
}

/** Masque ou affiche une section (liste repliable). */
function visibilite(id) {
	$('#' + id).toggle();
}

/** Fin de session : le servlet logout termine le processus puis renvoie à l'accueil. */
function logout(confirmLogout) {
	if (confirmLogout && !confirm('Voulez-vous vous déconnecter ?')) {
		return false;
	}
	window.location.href = 'logout?redirect=true';
	return false;
}
