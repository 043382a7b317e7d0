/*
 * Builds company records from a two-column string table, caches them in a static map on first use
 * and looks them up by id. values fills the cache once, from the table passed on that first call.
 * Later calls, including those through findByCode, reuse the cache and ignore their table
 * argument.
 */
package net.sf.elvono.annuaire.process;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Id;

import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.org.TransientEntity;

@TransientEntity
@DefaultChoice(display=Choice.Display.COMBO)
public class Company
{
	private String id;
	private String name;
	/**
	 * Shared by all callers. Insertion-ordered, so values returns companies in the table's row
	 * order.
	 */
	private static Map<String, Company> societes;

	public Company()
	{}
	
	public Company(String id, String nom)
	{
		// Both arguments are trimmed, so a null id or name throws NullPointerException.
		setId(id.trim());
		setName(nom.trim());
	}

	@Id @Visibilities.InList @Visibilities.InSelect
	public String getId() {
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	@Visibilities.InList @Visibilities.InSelect
	public String getName() {
		return name;
	}

	public void setName(String nom) {
		this.name = nom;
	}

	public static Collection<Company> values(String[][] tbsocietes)
	{
		if (societes == null)
		{
			societes = new LinkedHashMap<String, Company>();

			// Each row needs at least two entries. For a duplicate id the later row's company is
			// kept, but in the earlier row's position.
			for(String[] s : tbsocietes) {
				add(societes, new Company(s[0], s[1]));
			}
		}
		return societes.values();
	}

	private static void add(Map<String, Company> sites, Company site)
	{
		sites.put(site.getId(), site);
	}
	
	public static Company findByCode(String code, String[][] tbsocietes)
	{
		// Builds the cache before the null check, so a null code still fills it.
		values(tbsocietes);
		if (code == null) {
			return null;
		}
		return societes.get(code);
	}
}
