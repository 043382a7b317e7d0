package net.sf.elvono.crud.actions.ajax;

/**
 * Interface permettant la mise en attente (différée) d'un traitement métier simple (ou caractéristique) par la classe
 * {@link ActionCommand_Ajax}.
 *
 */
@FunctionalInterface
public interface AjaxActionRunnable<TData>
{
    /**
     * Exécution de l'action <i>simple</i>
     *
     * @param actionCommand l'action qui déclenche ce traitement.
     * @param bean le bean sur lequel s'applique l'action.
     */
    void actionPerformed(ActionCommand_Ajax<TData> actionCommand, TData bean) throws Exception;
}
