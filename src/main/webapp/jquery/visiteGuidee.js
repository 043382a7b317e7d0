/*
 * Visite guidée (FaqHelper) : config() donne les étapes {context, name, bgcolor, color, position,
 * text, time}, chaque étape s'affiche près des éléments de classe name ; contextes() liste les
 * contextes quand il y en a plusieurs (null sinon).
 */
function showControls() {
	var steps = config();
	if (!steps || !steps.length) {
		return;
	}
	var box = $('<div id="tourcontrols"/>').appendTo('body');
	var current = 0;
	function show(i) {
		current = i;
		if (i >= steps.length) {
			box.remove();
			return;
		}
		var step = steps[i], target = $('.' + step.name).first();
		var pos = target.length ? target.offset() : { top: 10, left: 10 };
		box.html(step.text).css({ background: step.bgcolor, color: step.color,
			top: pos.top + (target.outerHeight() || 0) + 5, left: pos.left });
		var contexts = typeof contextes === 'function' ? contextes() : null;
		if (contexts) {
			var menu = $('<div class="tourcontexts"/>').prependTo(box);
			$.each(contexts, function (n, c) {
				$('<a href="#"/>').text(c.label).appendTo(menu).click(function () {
					for (var j = 0; j < steps.length; j++) {
						if (steps[j].context === c.label) {
							show(j);
							break;
						}
					}
					return false;
				});
			});
		}
	}
	box.on('click', '#nextstep', function () { show(current + 1); });
	box.on('click', '#endtour', function () { box.remove(); });
	show(0);
}
