package net.sf.elvono.crud.storage;

/**
 * A server (database, service...) a factory depends on, as listed on the administration page.
 * Factories declare theirs in EJBBaseFactory#configureDependencies.
 */
public class Dependencies {

	private final String name;
	private final String description;
	private final boolean inProduction;

	/**
	 * @param inProduction true when the dependency is the production server, false for a stage one
	 */
	public Dependencies(String name, String description, boolean inProduction) {
		this.name = name;
		this.description = description;
		this.inProduction = inProduction;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isInProduction() {
		return inProduction;
	}
}
