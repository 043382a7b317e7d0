package net.sf.elvono.components;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Objet ayant un OID. Cet OID est unique et peut être utilisé lors d'action de
 * modification. On peut ainsi s'assurer que l'objet associé n'a pas été modifié
 * entre la lecture de l'objet et la sauvegarde ! Gestion de concurrence.
 * 
 */
public abstract class Oid implements Serializable, Cloneable {

	static final long serialVersionUID = 1L;
	

	public static int OID_COUNTER = 0;
	/**
	 * Static and synchronized, so objects built at the same time get distinct values.
	 */
	private final static synchronized String getNextOid() {
		// Wraps to 0 before the increment can overflow, so values repeat after about 2^31
		// allocations.
		if (OID_COUNTER >= Integer.MAX_VALUE - 1) {
			OID_COUNTER = 0;
		}
			
		OID_COUNTER++;
		// Base 36: counter 35 gives "z", 36 gives "10".
		return Integer.toString(OID_COUNTER, 36);
	}
	
	private final String oid = getNextOid();
	
	/**
	 * OID unique dans le systeme. Il ne faut pas l'utiliser pour afficher
	 * l'identifiant ! C'est juste pour faire une comparaison des objets et
	 * s'assurer qu'ils n'aient pas été modifiés entre la lecture et la modification
	 * !
	 */
	public String getSystemOid() {
		return oid;
	}
	
	
	private void generateNewOid() {
		String newOid = getNextOid();
		try {
			// Reflection is needed because oid is final; without it the clone would share the
			// original's oid.
			Field oidField = Oid.class.getDeclaredField("oid");
			oidField.setAccessible(true);
			oidField.set(this, newOid);
		} catch (NoSuchFieldException | SecurityException e) {
			//Can't happen, since the oid field is defined here
			throw new RuntimeException(e);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			// Can't happen
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected Oid clone() {
		try {
			var clone = (Oid) super.clone();
			// The clone gets a fresh oid, so it doesn't compare equal to the original.
			clone.generateNewOid();
			return clone;
		} 
		catch (CloneNotSupportedException e) {
			//Can't happen, since this interface is implemented
			throw new RuntimeException(e);
		}	
	}
}
