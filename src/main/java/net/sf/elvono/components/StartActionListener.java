package net.sf.elvono.components;

import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * This {@link ActionListener} restarts the conversation in all cases.
 * <p> It's useful if the action performed on click should not follow the workflow, but always go to the beginning of the conversation.
 * <p> Executed in {@link #actionPerformed(ActionEvent)}
 * 
 *
 */
public interface StartActionListener extends ActionListener
{

    
    /** Perform any action */ 
    void action (ActionEvent event) throws Exception;


    /** Restart the conversation in all cases : it performs {@link #action(ActionEvent)} and returns {@link BasicActions#Start} */
    @Override
    default Transition actionPerformed(ActionEvent event) throws Exception
    {
        // If action throws, the exception propagates and no transition is returned.
        action(event);
        // Always Start, whatever action did.
        return BasicActions.Start;
    }
}
