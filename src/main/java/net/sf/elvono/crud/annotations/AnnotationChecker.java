package net.sf.elvono.crud.annotations;

import java.lang.reflect.Method;

import net.sf.elvono.crud.annotations.gui.Visibilities;

public class AnnotationChecker
{
    /**
     * Retourne <code>true</code> si le getter porte l'annotation {@link Visibilities.Uneditable}
     * et que son statut n'est pas {@link Visibilities.Status#Disable}.
     *
     * @param getter
     *            la méthode à vérifier.
     */
    public static boolean isUneditable(Method getter)
    {
        Visibilities.Uneditable annotation = getter.getAnnotation(Visibilities.Uneditable.class);
        if (annotation == null) {
            return false;
        }
        // An Uneditable annotation whose status is Disable counts as absent.
        if (annotation.status() == Visibilities.Status.Disable) {
            return false;
        }
        return true;
    }
}
