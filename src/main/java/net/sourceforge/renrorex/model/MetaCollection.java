/*
 * Describes a collection type as a MetaClass of kind COLLECTION, with element and sub type
 * metadata supplied through setters after construction.
 */
package net.sourceforge.renrorex.model;

public class MetaCollection extends MetaClass {

	
	private MetaClass collectionType; 
	private MetaClass collectionSubType; 
	public MetaCollection(Class<?> reference) {
		super(Type.COLLECTION, reference);
	}

	public MetaClass getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(MetaClass collectionType) {
		this.collectionType = collectionType;
	}
	
	@Override
	public String toTXT(int level) {	
		StringBuffer sb = new StringBuffer();		
		sb.append(super.toTXT(level));		
		sb.append("\n");
		// Indents three spaces per level, one level deeper than the parent, so level 1 gives six
		// spaces.
		for(int i=0;i<level+1;i++)sb.append("   ");		
		// collectionType must be set before rendering, or this dereference fails.
		sb.append(collectionType.toTXT(level+1));
		return sb.toString();
	}

	public MetaClass getCollectionSubType() {
		return collectionSubType;
	}

	public void setCollectionSubType(MetaClass collectionSubType) {
		this.collectionSubType = collectionSubType;
	}
	
	
}
