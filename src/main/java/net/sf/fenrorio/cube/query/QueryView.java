package net.sf.fenrorio.cube.query;

import java.util.StringTokenizer;

import net.sf.fenrorio.command.OrderType;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.warehouse.Field;

/**
 * Description des vues
 * 
 */
public class QueryView extends QueryElement {
	
	static final long serialVersionUID = 270277L;
	/**
	 * Defaults: not described, no ordering, not regrouped.
	 */
	private boolean described = false;
	private OrderType order = OrderType.NONE;
	private boolean regroupField = false;
	
	/**
	 * Default Constructor
	 */
	public QueryView() {
		super();
	}
	
	/**
	 * Constructor with parameters
	 * @param field
	 * @param id
	 * @param described
	 * @param order
	 */
	public QueryView(Field field, int id, boolean described, OrderType order, boolean regroupField) {
		super(field, id);
		setDescribed(described);
		setOrder(order);
		setRegroupField(regroupField);
	}
	
	/**
	 * Constructor with parameters without id
	 * @param field : the field associated with id number
	 * @param described : true if this field is described in the output columns
	 * @param order : the ordering of field in the query
	 * @param regroupField : if true, the field will be regroup with the other fields which build the value description
	 */
	public QueryView(Field field, boolean described, OrderType order, boolean regroupField) {
		super(field);
		setDescribed(described);
		setOrder(order);
		setRegroupField(regroupField);
	}
	
	/**
	 * @return true if this view is described
	 */
	public boolean isDescribed() {
		return described;
	}
	
	public void setDescribed(boolean described) {
		this.described = described;
	}
	
	/**
	 * @return the ordering of this view
	 */
	public OrderType getOrder() {
		return this.order;
	}
	
	public void setOrder(OrderType order) {
		this.order = order;
	}
	
	/**
	 * @return true if the view must be regroup with the field which build the value description
	 */
	public boolean isRegroupField() {
		return this.regroupField;
	}
	
	public void setRegroupField(boolean regroupField) {
		this.regroupField = regroupField;
	}
	
	/**
	 * @return the constant String which define the ordering of this view
	 */
	public String getOrderString() {
		return getOrderString(getOrder());
	}
	
	/**
	 * @return the constant String which define the ordering of this view
	 */
	public String getOrderString(OrderType order) {
		// A null order throws NullPointerException in the switch. Any unlisted value reads
		// "inconnu".
		switch(order) {
			case NONE : return "Non trié";
			case ASC : return "Tri Croissant";
			case DESC : return "Tri Décroissant";
			default : return "inconnu";
		}
	}
	
	/**
	 * @return the string queryview code
	 */
	@Override
	public String getCode() {
		// Format: id##fieldId##T|F##orderCode##T|F##. parse reads these same five tokens in this
		// order.
		return getId()+"##"+getField().getId()+"##"
			+(described ? "T" : "F" )
			+"##"+getOrderCode(order)+"##"
			+(regroupField ? "T" : "F")+"##";
	}
	
	/**
	 * These numbers are persisted in view codes and must stay in step with parseOrderCode.
	 * Unlisted values encode as 0.
	 */
	private int getOrderCode(OrderType order) {
		switch(order) {
			case NONE : return 0;
			case ASC : return 1;
			case DESC : return 2;
			default : return 0;
		}
	}
	
	/**
	 * Unknown codes decode to NONE rather than failing.
	 */
	private OrderType parseOrderCode(int code) {
		switch(code) {
			case 0 : return OrderType.NONE;
			case 1 : return OrderType.ASC;
			case 2 : return OrderType.DESC;
			default : return OrderType.NONE;
		}
	}
	
	/**
	 * Parse the query view definition from a string code
	 * @param cube : the instance target where find fields
	 * @param st : the string code tokenized to extract informations
	 */
	public void parse(Cube cube, StringTokenizer st) {
		// The field is looked up by shortcut. Any flag token other than an exact, case-sensitive
		// "T" means false.
		setId(new Integer(st.nextToken()).intValue());
		setField(cube.getFieldByShortcut(st.nextToken()));
		if(st.nextToken().equals("T")) setDescribed(true);
		else setDescribed(false);
		setOrder(parseOrderCode(new Integer(st.nextToken()).intValue()));
		String regroup = st.nextToken();
		if(regroup.equals("T")) setRegroupField(true);
		else setRegroupField(false);
	}
}
