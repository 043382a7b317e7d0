package net.sf.elvono.crud.tools;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Id;
import javax.persistence.Transient;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.ejb3.EJBFiller;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sourceforge.renrorex.model.CompositeMetaProperty;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * EJB filler for advanced action
 *
 * @param <TData> type of the entities
 */
public class EJBFillerAdvanced<TData> {

	// Filler
	private final EJBFiller filler = EJBFiller.getInstance();

	// Result
	public Result r;

	// Data class
	private final Class<TData> type;

	// Collection
	private List<TData> collection;

	/**
	 * Constructor of EJBFillerAdvanced
	 * 
	 * @param r : result
	 * @param type : class type
	 */
	public EJBFillerAdvanced(Result r, Class<TData> type) {
		this.r = r;
		this.type = type;
	}

	/**
	 * Constructor of EJBFillerAdvanced
	 * 
	 * @param type : class type
	 */
	public EJBFillerAdvanced(Class<TData> type) {
		// Starts with no columns, so fillResultFromEntity can append one column per property.
		this.r = new Result(new PhysicalColumn[0]);
		this.type = type;
	}

	/**
	 * Getter of collection
	 * 
	 * @return collection
	 */
	public List<TData> getCollection() {
		return collection;
	}

	/**
	 * Fill the collection from the result
	 * 
	 * @throws Exception
	 */
	public void fillCollectionFromResult() throws Exception {
		collection = filler.buildList(r, this.type, true);
	}

	/**
	 * Fill the collection from a result of dedicated role
	 * 
	 * @param roleName : name of dedicated role
	 * @throws Exception
	 */
	public void fillCollectionRoleFromResult(String roleName) throws Exception {
		// Precondition: fillCollectionFromResult must run first, because the role entities are
		// assigned onto the existing collection.
		MetaClass parent = filler.getModelExtractor().extractModel(this.type);
		CompositeMetaProperty roleProperty = new CompositeMetaProperty(parent, roleName);
		String pre;

		// Only columns named "<role>.<field>" are kept, matched case-insensitively. For role
		// "address", beginIndex is 8, and "ADDRESS.city" becomes "city". A column that is exactly
		// "address." is skipped.
		int beginIndex = roleName.length() + 1;
		List<String> roleColumns = new ArrayList<>();
		for (Token column : this.r.getColumns()) {
			String cname = column.getName();
			pre = cname.length() > beginIndex ? cname.substring(0, beginIndex) : null;
			if (null != pre && pre.equalsIgnoreCase(roleName + ".")) {
				roleColumns.add(cname.substring(beginIndex));
			}
		}

		// If the result has no column for this role, the collection is left unchanged.
		if (roleColumns.isEmpty()) {
			return;
		}

		// The role result has the same row count as the main result, so row i belongs to main
		// entity i.
		Result roleResult = new Result(this.r.getRowCount(), roleName, roleColumns.toArray(new String[0]));

		int size = this.r.getRowCount();
		for (int row = 0; row < size; row++) {
			for (Token column : this.r.getColumns()) {
				String cname = column.getName();
				pre = cname.length() > beginIndex ? cname.substring(0, beginIndex) : null;
				if (null != pre && pre.equalsIgnoreCase(roleName + ".")) {
					roleResult.set(cname.substring(beginIndex), row, this.r.get(row, cname));
				}
			}
		}

		Class<?> roleType = roleProperty.getSupposedType().getReference();
		List<?> roleColl = filler.buildList(roleResult, roleType, true);
		int size1 = this.collection.size();
		// Assumes buildList returns one role entity per row, in row order. Role entity i is set on
		// main entity i.
		for (int i = 0; i < size1; i++) {
			Object mainEntity = this.collection.get(i);

			Object roleEntity = roleColl.get(i);

			roleProperty.setValue(mainEntity, roleEntity);
		}
	}

	/**
	 * Fill the result from entity
	 * 
	 * @param obj : object
	 * @param roleName : name of dedicated role
	 * @param field2Ignore : field to ignore
	 * @throws Exception
	 */
	public void fillResultFromEntity(Object obj, String roleName, final List<String> field2Ignore) throws Exception {
		// A null entity adds no columns and no values.
		if (null == obj) {
			return;
		}

		MetaClass model = filler.getModelExtractor().extractModel(obj.getClass());

		for (MetaProperty p : model.getProperties()) {

			Transient t = p.getAnnotation(Transient.class);
			Id id = p.getAnnotation(Id.class);
			Label label = p.getAnnotation(Label.class);

			// Row 0 of each appended column holds the header (the Label value, or else the column
			// name). Row 1 holds the value.
			if (null == t && null == id && p.getterHasNoParameter()) {
				if (!field2Ignore.contains(p.getJavaName())) {
					String name = new String();
					if (null == roleName) {
						name = p.getJavaName();
					} else {
						name = roleName + "." + p.getJavaName();
					}
					
					this.r.appendColumn(name);
					if (null != label) {
						this.r.set(name, 0, label.value());
					} else {
						this.r.set(name, 0, name);
					}
				}
			} else {
				// Transient, Id and parameterized-getter properties are added to the caller's
				// list. The list must therefore be mutable, and these properties are then left out
				// of buildResult.
				field2Ignore.add(p.getJavaName());
			}
		}

		// Values of the entity, without the ignored fields
		Result roleResult = EJBFiller.getInstance().buildResult(obj, field2Ignore.toArray(new String[0]));		

		for (Token col : roleResult.getColumns()) {
			String coleName = new String();
			if(null == roleName) {
				coleName = col.getName();
			} else {
				coleName = roleName + "." + col.getName();
			}
			
			// Only columns appended above get a value, so fields in field2Ignore stay out of row
			// 1.
			if (this.r.hasColumn(coleName)) {
				this.r.set(coleName, 1, roleResult.get(0, col.getName()));
			}			
		}
	}
}
