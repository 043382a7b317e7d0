/*
 * Declares no members, so implementing it adds no methods.
 */
package net.sf.elvono.crud.annotations.gui;

public interface Visibility  { 


	
	
}
