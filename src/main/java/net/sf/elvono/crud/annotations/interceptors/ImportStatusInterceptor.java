/*
 * DisplayInterceptor for ImportStatus whose setupHints attaches visibility annotations to five
 * properties, each identified by a getter method reference. The mode and finder arguments are not
 * used, so the same hints apply in every display mode.
 */
package net.sf.elvono.crud.annotations.interceptors;

import java.lang.annotation.Annotation;

import net.renmetix.elvono.crud.importer.ImportStatus;
import net.sf.elvono.crud.actions.DisplayInterceptor;
import net.sf.elvono.crud.annotations.gui.impl.VisibilitiesImpl;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;

/**
 * A common policy for import
 *
 */
public class ImportStatusInterceptor implements DisplayInterceptor<ImportStatus> {

	@Override
	public void setupHints(final ImportStatus data, final Hints hints, final DisplayMode mode, final Finder finder) {

		// Category, id and description get both InList and InSearch, so they show as list columns
		// and as search criteria.
		hints.addPropertyAnnotations(data::getImportCategory, new Annotation[] {VisibilitiesImpl.InListImpl.INLIST,VisibilitiesImpl.InSearchImpl.INSEARCH});
		hints.addPropertyAnnotations(data::getImportId, new Annotation[] {VisibilitiesImpl.InListImpl.INLIST,VisibilitiesImpl.InSearchImpl.INSEARCH});
		hints.addPropertyAnnotations(data::getImportDesc, new Annotation[] {VisibilitiesImpl.InListImpl.INLIST,VisibilitiesImpl.InSearchImpl.INSEARCH});
		// The two limit properties get only InList, so they appear in lists but are not offered as
		// search criteria.
		hints.addPropertyAnnotations(data::getImportLowerlimit, new Annotation[] {VisibilitiesImpl.InListImpl.INLIST});
		hints.addPropertyAnnotations(data::getImportHighterlimit, new Annotation[] {VisibilitiesImpl.InListImpl.INLIST});

	}

}
