package net.sf.fenrorio.cube.pivot;

/**
 * Permet de définir le label affiché pour une donnée
 *
 */
public interface LabelBuilder {

	/**
	 * @param value
	 *            valaur de la donnée
	 * @param label
	 *            label de base
	 * @return le label final
	 */
	public Object getLabel(Object value, Object label);

	/**
	 * Ignores the value and returns the base label unchanged.
	 */
	public static final LabelBuilder DEFAULT_LABEL_BUILDER = new LabelBuilder() {
		@Override
		public Object getLabel(Object value, Object label) {
			return label;
		}
	};

}
