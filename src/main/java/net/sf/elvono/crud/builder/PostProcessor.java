/*
 * Callback receiving data, its earlier state and a Finder.
 */
package net.sf.elvono.crud.builder;

public interface PostProcessor<TData>
{
	void postProcess( TData data, TData dataBefore, Finder finder );
}
