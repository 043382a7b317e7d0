/*
 * Pagination côté navigateur des listes à pagination automatique (WListUI) :
 * $('div.holder_x').jPages({containerID, previous, next, perPage, delay, scrollBrowse}).
 */
(function ($) {
	$.fn.jPages = function (options) {
		var o = $.extend({ perPage: 10, previous: '\u2190', next: '\u2192' }, options);
		var rows = $('#' + o.containerID).children();
		var pages = Math.max(1, Math.ceil(rows.length / o.perPage));
		return this.each(function () {
			var holder = $(this), current = 1;
			function show(page) {
				current = Math.min(Math.max(page, 1), pages);
				rows.hide().slice((current - 1) * o.perPage, current * o.perPage).show();
				holder.empty();
				holder.append($('<a href="#"/>').text(o.previous).toggleClass('jp-disabled', current === 1).data('page', current - 1));
				for (var p = 1; p <= pages; p++) {
					holder.append($('<a href="#"/>').text(p).toggleClass('jp-current', p === current).data('page', p));
				}
				holder.append($('<a href="#"/>').text(o.next).toggleClass('jp-disabled', current === pages).data('page', current + 1));
			}
			holder.on('click', 'a', function () {
				show($(this).data('page'));
				return false;
			});
			show(1);
		});
	};
})(jQuery);
