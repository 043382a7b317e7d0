/*
 * Persistent entity for an application group, keyed by its ou. The single-argument constructor
 * derives the display name from the ou by removing a leading GR_APP_ prefix.
 */
package net.sf.elvono.annuaire.process;

import javax.persistence.Entity;
import javax.persistence.Id;

import net.sf.elvono.crud.annotations.gui.Visibilities;

@Entity
public class Application
{
	private String name, ou, description;
	
	public Application()
	{}
	public Application(String ou, String description) 
	{
		this(ou);
		setDescription(description);
	}
	
	public Application(String ou) {
		setOu(ou);
		
		// Example: ou GR_APP_PAYROLL gives name PAYROLL. An ou without the prefix becomes the name
		// unchanged, and a null ou throws NullPointerException at startsWith.
		String name = ou;
		if (ou.startsWith("GR_APP_")) {
			name = ou.substring("GR_APP_".length());
		}
		setName(name);
	}
	@Visibilities.InList @Visibilities.InSelect @Visibilities.InLabel
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Id
	public String getOu() {
		return ou;
	}
	/**
	 * Returns the same value as getOu.
	 */
	public String getCompleteOu() {
		return ou;
	}
	public void setOu(String ou) {
		this.ou = ou;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
