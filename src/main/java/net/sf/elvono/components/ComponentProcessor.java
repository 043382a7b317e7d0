/*
 * Single-method callback that receives one component at a time.
 */
package net.sf.elvono.components;

public interface ComponentProcessor
{

    void process(WComponent component);
}
