package net.sf.elvono.extensions.secrupdt;

/**
 * This interface define a contrat about a kind of data storage
 * in order to be resolved by a component management.
 */
public interface ChoiceMode
{
    /**
     * To retrieve the storage mode to resolve a data,
     * generate a key/value mapping or a list
     * @return true if a Map is needed
     */
    public boolean isMap();
}
