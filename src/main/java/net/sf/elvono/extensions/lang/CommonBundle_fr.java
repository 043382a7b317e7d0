/*
 * A bundle of French texts as an enum. Each constant stores its own Langages built from one FR
 * text, and some chain setImage onto that FR to attach image paths. Callers get a constant's text
 * for a Locale through getLangage and reach the class-wide Common through getCommon.
 * getIconFromExtension maps a file extension to one of the file-type icon constants.
 */
package net.sf.elvono.extensions.lang;

import java.util.Locale;

import net.sf.elvono.laf.lang.Common;
import net.sf.elvono.laf.lang.FR;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.Langages;

/**
 * CommonBundle_fr grouped bundles of common texts.
 */
public enum CommonBundle_fr implements InternationalizedText, InternationalizedCommand, LBundle {

    /**
     * Every constant passes exactly one FR to the constructor, so each Langages is built from a
     * single entry. Constants in this first block carry plain text with no image.
     */
    invalidwdaterange(new FR("La date doit être comprise entre 01/01/1800 et 01/01/3000")),
    processErrorField(new FR("Le nombre maximal d'utilisateur est atteint")), processErrorComment(new FR("Veuillez rééssayer ultérieurement")),
    showAdmin(new FR("Administration")), showVersion(new FR("Version")), freeMemory(new FR("Mémoire disponible")), releasedMemory(new FR("Mémoire libérée")), threads(new FR("Nombre de threads actifs")),
    disconnectUsers(new FR("Deconnecter les utilisateurs dans X mn")), disconnect(new FR("Deconnecter")), reconnect(new FR("Reconnecter")),
    disableUsers(new FR("Désactiver les accés utilisateurs")), disable(new FR("Désactiver")), enable(new FR("Activer")),
    lastAccess(new FR("Dernier accès")), 
    /**
     * setImage is chained onto the FR, and its result is what the constructor receives as a
     * Langage. exportToExcel uses the form with two image paths and two numbers; excelFile uses
     * the form with one path and two numbers.
     */
    exportToExcel(new FR("Excel", "Générer un fichier excel").setImage("images/excelicon.gif", "images/excelicon.gif", 16, 16)), excelFile(new FR("Excel").setImage("images/excel.gif", 85, 79)),
    excelFile1(new FR("Excel").setImage("images/excel1.gif", 97, 101)), excelFile2(new FR("Excel").setImage("images/excel2.gif", 97, 101)),
    txtFile(new FR("TXT", "Cliquez pour télécharger le fichier .txt").setImage("images/txt2.png", 40, 40)),
    csvFile(new FR("CSV").setImage("images/csv.gif", 85, 79)), pdfFile(new FR("PDF").setImage("images/pdf.gif", 78, 78)), zipFile(new FR("ZIP").setImage("images/zip.gif", 78, 78)),
    jpgFile(new FR("JPG").setImage("images/jpg.png", 78, 78)), pngFile(new FR("PNG").setImage("images/png.png", 78, 78)), bmpFile(new FR("BMP").setImage("images/bmp.png", 78, 78)),
    xmlFile(new FR("XML").setImage("images/xml.gif", 78, 78)), pdficone(new FR("PDF", "Document PDF").setImage("images/pdf-icone.png", 64, 64)),
    see(new FR("Voir", "Voir").setImage("images/loupe.png", 10, 10)), remove(new FR("Supprimer", "Supprimer").setImage("images/deleted.gif", 12, 10)),
    desactivate(new FR("Désactiver", "Désactiver").setImage("images/deleted.gif", 12, 10)),
    /**
     * addLine, like pdf and word below, calls setImage with only a path and no numbers.
     */
    addLine(new FR("Ajouter ligne", "Ajouter ligne").setImage("images/add.png")), removeLine(new FR("Supprimer ligne", "Supprimer la ligne").setImage("images/trash.png", 11, 13)),
    pdf(new FR("Voir Pdf", "Voir Pdf").setImage("images/icons/pdf.jpg")), word(new FR("Voir Word", "Voir Word").setImage("images/icons/word.jpg")),
    downloadFile(new FR("Télécharger", "Télécharger").setImage("images/download.png", 14, 14)),
    /**
     * downloadFileMax repeats downloadFile's texts and image path and differs only in the two
     * numbers, 70 and 70 instead of 14 and 14.
     */
    downloadFileMax(new FR("Télécharger", "Télécharger").setImage("images/download.png", 70, 70)),
    
    edit(new FR("Modifier")), newRecord(new FR("Nouveau", "Créer un nouvel enregistrement")), runSearch(new FR("Rechercher")), deleteSearch(new FR("Afficher tout")), recordOrders(new FR("tris:")), recordFilters(new FR("filtres:")), record_created(new FR("Enregistrement Ajouté")), record_updated(new FR("Enregistrement Modifié")),
    /**
     * Each record-navigation constant passes two image paths, plus 16 and 16. The second path is
     * the same file name prefixed with an underscore.
     */
    firstRecords(new FR("Debut", "Premiers enregistrements").setImage("images/records/firstRecords.gif", "images/records/_firstRecords.gif", 16, 16)),
    previousRecords(new FR("Précedent", "Enregistrements précédents").setImage("images/records/previousRecords.gif", "images/records/_previousRecords.gif", 16, 16)),
    nextRecords(new FR("Suivant", "Enregistrements suivants").setImage("images/records/nextRecords.gif", "images/records/_nextRecords.gif", 16, 16)),
    lastRecords(new FR("Dernier", "Derniers enregistrements").setImage("images/records/lastRecords.gif", "images/records/_lastRecords.gif", 16, 16)),
    sortRecord(new FR("Trier", "Trier les enregistrements").setImage("images/records/sorticon.gif", "images/records/_sorticon.gif", 16, 16)),
    moreRecords(new FR("Plus", "Afficher plus de lignes").setImage("images/records/moreRecords.gif", "images/records/_moreRecords.gif", 16, 16)),
    lessRecords(new FR("Moins", "Afficher moins de lignes").setImage("images/records/lessRecords.gif", "images/records/_lessRecords.gif", 16, 16)),
    /**
     * recordCount is the only text here with numbered placeholders {0}, {1} and {2}. getLangage
     * forwards its parameters to Langages.get unchanged.
     */
    recordCount(new FR("{0}-{1} sur {2} enregistrement(s)")), runSort(new FR("Lancer le tri")), column(new FR("Colonne")), order(new FR("Ordre")),
    /**
     * This text and supportSendOk embed an HTML <br> line break inside the string itself.
     */
    listRecord_comment(new FR("Choisissez l'élément qui vous interesse dans la liste<br>Vous pouvez vous déplacer entre les enregistrements, effectuer un tri, placer un filtre...")),
    sortRecord_comment(new FR("Definisssez l'ordre de tri pour chacune des colonnes")),
    editRecord_comment(new FR("Entrez vos données et cliquez sur le bouton sauver pour sauvegarder vos changements")),
    
    pop(new FR("Continuer")),
    add(new FR("Ajouter")), back(new FR("Retour")), emptyList(new FR("")), selected(new FR("Selection")), button(new FR("Bouton")), value(new FR("Valeur")),
    required(new FR("Obligatoire")), cancel(new FR("Annuler")), choose(new FR("Choisir")), validate(new FR("Valider")), delete(new FR("Supprimer")), clear(new FR("Effacer")),
    previous(new FR("Précédent")), next(new FR("Suivant")), category(new FR("Categorie")), conditions(new FR("Conditions")),
    
    label(new FR("Libellé")), position(new FR("Position")), sort(new FR("Tri")),
    
    data(new FR("Données")), infos(new FR("Infos")), query(new FR("Requête")), note(new FR("Note")), 
    
    tree(new FR("Arbre")), result(new FR("Résultat")), load(new FR("Charger")), run(new FR("Executer")),
    
    queries(new FR("Requêtes")), description(new FR("Description")), id(new FR("Id")), date(new FR("Date")), duration(new FR("Durée")),
    display(new FR("Affichage")),
    
    save(new FR("Sauver")),
    
    illegalAccessPermission(new FR("Vous n'avez pas les droits d'accés !")),
    
    unparseable(new FR("Erreur de saisie ")),
    
    support(new FR("Support")),supportPhone(new FR("Téléphone")),supportLoggedAs(new FR("Connecté en tant que")),supportFrom(new FR("De la part de")),supportTo(new FR("A")),supportSend(new FR("Envoyer")),supportSendOk(new FR("Votre message à été transmis.<br> Nous vous contacterons dans les meilleurs délais.")),supportMessage(new FR("Votre message")),supportMessageComment(new FR("Indiquez de manière claire et précise le problème que vous rencontrez")),
    
    exit(new FR("Retour")),memoryFillSizeInMo(new FR("Remplir la Memoire (mo) ")),fill(new FR("Remplir")),release(new FR("Libérer")),releaseCache(new FR("Libérer le cache")),manageUsers(new FR("Gestion des utilisateurs")),pooledConnections(new FR("Pool de connections")),usedConnections(new FR("Connections utilisées")),
    
    locale(new FR("Locale")),
    dependencies(new FR("Dependencies")),
    /**
     * The lone semicolon ends the constant list and is required because fields and methods follow.
     */
    ;

 /**
  * Enum constants are constructed before this static field is initialized, so the constructor must
  * not read common. This one instance is shared by all constants and is what getCommon returns.
  */
 public static final Common common = new Common(CommonBundle_fr.class);
 
 private final Langages langages;
    
    /**
     * The first parameter makes at least one Langage mandatory. The varargs allow more, though
     * every constant here passes none.
     */
    CommonBundle_fr(Langage text, Langage...texts){
        langages = new Langages(text, texts);
    }

    @Override
    public Langages getLangages() {
       return langages;
    }
    
    /**
     * Resolving the text for a locale is left entirely to Langages.get, which receives the
     * parameters as given.
     */
    @Override
    public Langage getLangage(Locale locale, Object...parameters){
        return langages.get(locale, parameters);
    }

    @Override
    public Common getCommon() {
        return common;
    }
    
    /**
     * Maps a file extension, with or without dots, case-insensitively to its icon constant. Null
     * input and extensions without a mapping both return null.
     */
    public static CommonBundle_fr getIconFromExtension(String extension){
        if(extension ==  null) return null;
        // Every dot is removed, not just a leading one; for example ".PDF" becomes "PDF", which
        // then matches pdfFile.
        if(extension.contains(".")) extension = extension.replace(".", "");
        if(extension.equalsIgnoreCase("pdf")){
            return pdfFile;
        }
        if(extension.equalsIgnoreCase("png")){
            return pngFile;
        }
        if(extension.equalsIgnoreCase("jpg")){
            return jpgFile;
        }
        // Both xls and xlsx map to excelFile; excelFile1 and excelFile2 are never returned here.
        if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")){
            return excelFile;
        }
        if(extension.equalsIgnoreCase("csv")){
            return csvFile;
        }
        if(extension.equalsIgnoreCase("zip")){
            return zipFile;
        }
        if(extension.equalsIgnoreCase("bmp")){
            return bmpFile;
        }
        if(extension.equalsIgnoreCase("xml")){
            return xmlFile;
        }
        // Only pdf, png, jpg, xls, xlsx, csv, zip, bmp and xml are matched, so txt also yields
        // null even though a txtFile constant exists.
        return null;
    }

}
