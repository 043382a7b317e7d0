package net.sf.elvavex.tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Comparators are tried from the last added to the first, so the last added decides and earlier
 * ones only break ties. If every comparator returns 0, the result is 0, and an empty chain treats
 * everything as equal.
 */
public class ComparatorChain<E> implements Comparator<E> {

	private final LinkedList<Comparator<E>> comparators = new LinkedList<>();

	/**
	 * Ajoute un comparateur à la chaine. Si le comparateur a déjà été ajouté ou si un comparateur inverse
	 * existe, il remplace le comparateur dans la liste pour être ajouté en queue. Si le comparateur était
	 * déjà en queue, il est remplacé par son inverse.
	 * 
	 * @param comparator Pour ajout dans la chaine
	 * @return vrai si la liste a été modifiée
	 */
	public boolean addComparator(Comparator<E> comparator) {
		if (null == comparator) return false;
		// A nested chain is flattened. Its comparators are added one by one in order, so the move
		// and flip rules below apply to each of them.
		if (comparator instanceof ComparatorChain) {
			ComparatorChain<E> other = (ComparatorChain<E>) comparator;
			boolean changed = false;
			for (Comparator<E> comp : other.comparators) {
				changed |= addComparator(comp);
			}
			return changed;
		}


		Comparator<E> reverse = Collections.reverseOrder(comparator);

		// Re-adding a comparator moves it to the tail, where it has the highest priority.
		// Re-adding the one already at the tail flips it to its reverse. Both lookups depend on
		// equals, including the equals of the result of reverseOrder.
		if (comparators.contains(comparator)) {
			boolean last = comparator.equals(comparators.getLast());
			comparators.remove(comparator);
			if (last) comparator = reverse;
		}
		else if (comparators.contains(reverse)) {
			comparators.remove(reverse);
		}


		// A non-null comparator is always appended, whether it was new, moved or flipped, so the
		// method returns true.
		comparators.add(comparator);
		return true;
	}

	/**
	 * Retire un comparateur de la chaine, ou tous les comparateurs d'une autre chaine.
	 * 
	 * @param comparator comparateur ou chaine à retirer
	 * @return vrai si la liste a été modifiée
	 */
	public boolean removeComparator(Comparator<E> comparator) {
		if (null == comparator) return false;

		if (comparator instanceof ComparatorChain) {
			ComparatorChain<E> other = (ComparatorChain<E>) comparator;
			return comparators.removeAll(other.comparators);
		}
		return comparators.remove(comparator);
	}
	
	
	// le dernier comparateur ajouté est le plus prioritaire
	@Override
	public int compare(E o1, E o2) {
		Iterator<Comparator<E>> it = comparators.descendingIterator();
		while (it.hasNext()) {
			Comparator<E> comp = it.next();
			int c = comp.compare(o1, o2);
			if (c != 0) return c;
		}
		return 0;
	}

}
