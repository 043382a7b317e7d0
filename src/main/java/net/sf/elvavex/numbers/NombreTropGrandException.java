/*
 * Package-private checked exception that only passes its message to Exception.
 */
package net.sf.elvavex.numbers;

class NombreTropGrandException extends Exception {
	
	static final long serialVersionUID = 1L;
	
    public NombreTropGrandException(String message) {
        super(message);
    }
}
