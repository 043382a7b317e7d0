package net.sf.elvono.crud.choosablecolumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.CrudParameters;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.annotations.gui.ChoosableColumn;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.conversation.ListSelectSomeListener;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Cette classe décrit une colonne d'un affichage permettant de choisir les
 * colonnes à afficher pour une classe donnée.
 *
 */
@TransientEntity
public class ChoosableColumnEntry
{
    private String id;
    private String name;
    private String clazz;
    private String method;

    private static Map<Class<?>, List<ChoosableColumnEntry>> map = null;

    /**
     * Constructeur par défault
     */
    public ChoosableColumnEntry()
    {
    }

    /**
     * Constructeur prenant en paramètre le nom de la colonne à afficher, la
     * classe de référence de la colonne et le nom de la méthode à invoquer pour
     * récupérer la valeur à afficher.
     *
     * @param nom         Le nom à afficher
     * @param classe      La classe de référence
     * @param nomMethode  Le nom de la méthode à invoquer pour récupérer la valeur
     *                    à afficher.
     */
    public ChoosableColumnEntry(String nom, String classe, String nomMethode)
    {
        setName(nom);
        setClazz(classe);
        setMethod(nomMethode);
        setupId();
    }

    /**
     * Returns the id.
     *
     * @return String
     */
    @Id
    @Visibilities.Hidden
    public String getId()
    {
        return id;
    }

    /**
     * Sets the id.
     *
     * @param id The id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Returns the name.
     *
     * @return String
     */
    @Visibilities.Uneditable
    @Visibilities.InList
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param nom The name to set
     */
    public void setName(String nom)
    {
        this.name = nom;
    }

    /**
     * Returns the clazz.
     *
     * @return String
     */
    @Visibilities.Uneditable
    @Visibilities.InSearch
    public String getClazz()
    {
        return clazz;
    }

    /**
     * Sets the clazz.
     *
     * @param classe The clazz to set
     */
    public void setClazz(String classe)
    {
        this.clazz = classe;
    }

    /**
     * Returns the method.
     *
     * @return String
     */
    @Visibilities.Hidden
    public String getMethod()
    {
        return method;
    }

    /**
     * Sets the method.
     *
     * @param nomMethode The method to set
     */
    public void setMethod(String nomMethode)
    {
        this.method = nomMethode;
    }

    @Transient
    @Visibilities.Hidden
    public void setupId()
    {
        setId(getClazz() + "|" + getMethod());
    }

    @PrePersist @PreUpdate
    public void preSave()
    {
        setupId();
    }


    /**
     * Ajoute un bouton permettant de choisir les champs à afficher dans la liste
     * en fonction de la liste passée en paramètre et de la classe persistance.
     *
     * @param resultats   La liste de résultat
     * @param persistantClass  La classe persistante
     * @param properties  L'objet DisplayProperties
     * @param liste  L'objet contenant la liste des champs affichés
     */
    public static void addChooseColumnsButton(Collection resultats,
                                              Class<?> persistantClass, DisplayProperties properties,
                                              PersistantSetFieldList liste) throws Exception
    {
        Iterator i = resultats.iterator();

        if (i.hasNext()) {
            final CrudConversation<?> conversation =
                (CrudConversation<?>) properties.getProperty(DisplayProperties.Props.conversation.name());
            final CrudParameters<?> crudparams =
                (CrudParameters<?>) properties.getProperty(DisplayProperties.Props.crudparams.name());
            List<ChoosableColumnEntry> colonnes = getColonnes(persistantClass);

            /*
             * Ajout du bouton pour choisir les colonnes à montrer
             */
            liste.addButton(new Button(CrudBundle.chooseColumns, chooseColumns(resultats, liste,
                    colonnes, conversation, crudparams.getDisplayProperties()),
                    new String[0]));
        }
    }

    /**
     * Retourne le listener permettant d'afficher les colonnes à choisir.
     *
     * @param liste        The list to search
     * @param colonnes     The colonnes to display
     * @param conversation The conversation to use
     * @param properties   The display properties
     * @return ActionListener
     */
    private static ActionListener chooseColumns(Collection resultats,
                                                final PersistantSetFieldList liste,
                                                final List<ChoosableColumnEntry> colonnes,
                                                final CrudConversation<?> conversation,
                                                final DisplayProperties properties)
    {
        return new ActionListener() {
            @Override
            public Transition actionPerformed(ActionEvent event) throws Exception {

                /*
                 * Parameter
                 */
                ListParameters<ChoosableColumnEntry> params = new ListParameters<>(
                    conversation.getFactory(), ChoosableColumnEntry.class, colonnes);

                /*
                 * Add previously invisible columns
                 */
                List<ChoosableColumnEntry> hiddenColumns = (List<ChoosableColumnEntry>) properties
                        .getProperty(DisplayProperties.Props.hiddenColumns.name());

                if (hiddenColumns == null) {
                    hiddenColumns = new ArrayList<>(0);
                }

                for (ChoosableColumnEntry colonne : colonnes) {
                    if (!hiddenColumns.contains(colonne)) {
                        params.addChoosedIds(colonne.getId(), colonne);
                    }
                }

                params.setZoomDisabledOnRow(true);
                final List<ChoosableColumnEntry> previouslyHidden = hiddenColumns;

                /*
                 * Listener
                 */
                ListSelectSomeListener<ChoosableColumnEntry> listener = new ListSelectSomeListener<ChoosableColumnEntry>()
                {
                    @Override
                    public Transition exit()
                    {
                        return event.getSource().getTopParent();
                    }

                    @Override
                    public Transition select(DataAccessLayer transaction,
                            Collection<ChoosableColumnEntry> removed,
                            Collection<ChoosableColumnEntry> selectedCols)
                    {
                        // selectedCols holds only the newly ticked columns: the others keep their state
                        List<ChoosableColumnEntry> colsNotSelected = new ArrayList<>(previouslyHidden);
                        colsNotSelected.addAll(removed);
                        colsNotSelected.removeAll(selectedCols);

                        /*
                         * Put the hidden columns in the Display Properties
                         */
                        properties.addProperty(DisplayProperties.Props.hiddenColumns.name(),
                                               colsNotSelected);

                        return conversation.start();
                    }
                };

                /*
                 * Start the list filtering
                 */
                return new ListConversation<ChoosableColumnEntry>(params, listener);
            }

        };
    }

    /**
     * Retourne les colonnes possibles pour la classe donnée en paramètre.
     *
     * @param clazz La classe à analyser
     * @return Les colonnes associées
     */
    public static List<ChoosableColumnEntry> getColonnes(Class<?> clazz)
    {
        if (map == null) {
            map = new HashMap<>();
        }

        if (map.get(clazz) == null) {
            MetaClass metaClass = ModelRegistry.getInstance().getModelExtractor()
                    .extractModel(clazz);
            Iterator<MetaProperty> itProperties = metaClass.getProperties(ChoosableColumn.class)
                    .iterator();

            List<ChoosableColumnEntry> result;

            if (itProperties.hasNext()) {
                result = new ArrayList<>();
            } else {
                result = new ArrayList<>(0);
            }

            while (itProperties.hasNext()) {
                MetaProperty metaProp = itProperties.next();
                Label label = metaProp.getAnnotation(Label.class);
                String nomColonne = label != null ? label.value() : metaProp.name();

                ChoosableColumnEntry colAf =
                    new ChoosableColumnEntry(nomColonne, clazz.getName(),
                                             "get" + metaProp.getName());
                result.add(colAf);
            }
            map.put(clazz, result);
            return result;
        } else {
            return map.get(clazz);
        }
    }
}
