package net.sf.elvono.crud.builder;

import net.sourceforge.valvovio.factory.ModelExtractor;

/**
 * Process-wide holder of one ModelExtractor. Both the instance and the extractor are created
 * lazily on first use.
 */
public class ModelRegistry {


	private static ModelRegistry instance;
	private ModelExtractor modelExtractor;


	public static ModelRegistry getInstance() {
		if (instance == null) {
			instance = new ModelRegistry();
		}
		return instance;
	}


	/**
	 * Create or retrieve a cached ModelExtractor object.
	 * 
	 * @return A model extractor using a {@link CrudEntityFinder}
	 */
	public ModelExtractor getModelExtractor() {
		if (this.modelExtractor != null) {
			return this.modelExtractor;
		}
		// Built once with a CrudEntityFinder, then reused by every later call.
		this.modelExtractor = new ModelExtractor(new CrudEntityFinder());
		return this.modelExtractor;
	}


}
