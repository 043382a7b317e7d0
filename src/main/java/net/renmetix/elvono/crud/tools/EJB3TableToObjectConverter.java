package net.renmetix.elvono.crud.tools;

import java.util.HashSet;
import java.util.Map;

import net.renmetix.elvono.crud.tools.gen.EJB3ClassBuilder;
import net.sf.fenrorio.tables.Table;
import net.sourceforge.renrorex.model.ClassFileModel;

public class EJB3TableToObjectConverter {

	
	public enum ExtractType{

		DIRECT_LINK,
		ETL_LINK,
		NO_LINK
	}
	
	
	public static ClassFileModel[] convert(EJBFormat ejbFormat,Table table){
		// A fresh set is used on each call, so no state is shared between conversions.
		EJB3ClassBuilder classGen=new EJB3ClassBuilder(ejbFormat,new HashSet<String>());
		return classGen.convert(table);
	}
	

	/**
	 * @param columnName
	 * @param ejbFormat
	 * @param propertyMap optional mapping from column name to attribute base name
	 * @return attribute name from column name
	 */
	public static String getAttributeName(String columnName,
			EJBFormat ejbFormat,Map<String,String> propertyMap
			) {
		String attributeBaseName = columnName;
		// A mapped value still goes through convertToJavaBase.
		if(null!=propertyMap && propertyMap.containsKey(columnName)){
			attributeBaseName=propertyMap.get(columnName);
		}
		return convertToJavaBase(attributeBaseName, ejbFormat);
	}

	/**
	 * convert base name from database name. 
	 * 
	 * @param sqlVersion
	 * @param ejbFormat
	 * @return base name for java
	 */
	public static String convertToJavaBase(String sqlVersion,EJBFormat ejbFormat)
	{
		// Lowercased only if the name has an underscore or no lower-case letter. For example,
		// CUSTOMER_ID becomes customer_id and then customerId, while CustomerId stays as is.
		if(sqlVersion.indexOf("_")!= -1 || isAlwaysUpperCase(sqlVersion)){
			sqlVersion = sqlVersion.toLowerCase();
		}
		final StringBuilder buf=new StringBuilder(sqlVersion);
		int ix=0;
		// Each underscore is dropped and the next character uppercased. The name must not end with
		// an underscore, or substring throws StringIndexOutOfBoundsException.
		while((ix=buf.indexOf("_"))!=-1){
			String character=buf.substring(ix+1,ix+2);
			character=character.toUpperCase();
			buf.replace(ix,ix+2,character);
		}
		// Uppercases the whole result, undoing camel case, e.g. customerId becomes CUSTOMERID.
		if(null!=ejbFormat && ejbFormat.isForceAttributeToUpperCase()){
			return buf.toString().toUpperCase();
		}
		return buf.toString();
	}

	/**
	 * @param sqlVersion
	 * @return true if the name contains no lower case character
	 */
	private static boolean isAlwaysUpperCase(String sqlVersion) {
		// An empty name, or one made only of digits and underscores, counts as upper case.
		for(char c:sqlVersion.toCharArray()){
			if(Character.isLowerCase(c)){
				return false;
			}
		}
		return true;
	}

	/**
	 * @param javaBase
	 * @return the name with its first character in upper case
	 */
	public static String convertToFirstUpperCase(final String javaBase)
	{
		// Requires a non-empty string; an empty one makes substring throw.
		final String character=javaBase.substring(0,1);
		return character.toUpperCase() + javaBase.substring(1,javaBase.length());
	}

}
