/*
 * Enumerates the user-interface messages of the look-and-feel layer, mostly as French text, some
 * with icon paths and pixel sizes. Each constant hands its per-locale entries to the constructor,
 * which stores them in a Langages map, and getLangage resolves a locale through that map with its
 * French fallback. A single static Common object is built once, after every constant exists, and
 * is registered with this enum and three other classes. Every constant returns that same object
 * from getCommon.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

import net.sf.elvono.crud.tools.batchmenu.BatchMenu;
import net.sf.elvono.extensions.lang.CommonBundle_fr;
import net.sf.elvono.extensions.login.LoginBundle_fr;

public enum ElvoNoBundle implements InternationalizedText,
InternationalizedCommand, LBundle {
    waiting(new FR("Votre travail est en cours de traitement...")),
    waitingFor(new FR("En attente de :")),
    waitingComment(new FR("Veuillez patienter quelques secondes (<i>rechargement automatique</i>)")),
    progression(new FR("Progression")),
    message(new FR("Message")),
    open(new FR("Ouvrir")),
    haltConversation(new FR("Arreter le processus")),
    pendingHaltComment(new FR("Vous pouvez stopper le processus en cours en cliquant sur le bouton <b>arrêter</b>")),
    pendingHaltingComment(new FR("Arrêt en cours !<br> Veuillez patienter (10s à 15s)...")),
    refresh(new FR("Reprendre")),
    logonPanel(new FR("Veuillez vous identifier")),
    logon(new FR("Se connecter")),
    login(new FR("Nom d'utilisateur")),
    logout(new FR("Se deconnecter")),
    password(new FR("Mot de passe")),
    parameters(new FR("Paramètres")),
    objectClass(new FR("Classe")),
    directAccessClass(new FR("Accès direct Classes")),
    menu(new FR("Menu")),
    group(new FR("Groupe")),
    command(new FR("Commande")),
    choose(new FR("Choisir")),
    /**
     * The three-argument setImage attaches a 25x25 icon and returns the entry, so it can be built
     * inline as a constructor argument.
     */
    supportMessage(new FR("support").setImage("images/icons/support-icon.gif",25,25)),
    illegalAccessPermission(new FR("Vous n'avez pas les droits d'accés !")),
    helpMessage(new FR("Aide").setImage("images/icons/help-icon.gif",25,25)),
    homeMessage(new FR("Accueil").setImage("images/icons/home-icon.gif",25,25)),
    faqMessage(new FR("FAQ").setImage("images/icons/home-faq.jpg",25,25)),
    faqTourMessage(new FR("FAQ").setImage("images/icons/icon-faq.png",25,25)),
    unparseable( new FR("Erreur de saisie")),
    required(new FR("Obligatoire")),
    requireElements(new FR("Requiert des lignes")),
    emptyList(new FR("")),
    TRUE(new FR("Oui")),
    FALSE(new FR("Non")),
    pleaseReviewErrors(new FR("Veuillez contrôler ces erreurs")),
    invalidTidException(new FR("Les boutons précédents et suivants du navigateur ne doivent pas être utilisés")),
    causedBy(new FR("Causé par")),
    trace(new FR("Trace")),
    emptyName(new FR("")),
    /**
     * The four-argument setImage sets a normal and a disabled icon at 16x16; the short first text
     * is shown beside or instead of the icon.
     */
    firstSubRecords(new FR("<<","Premiers enregistrements").setImage("images/crud/first.gif","images/crud/_first.gif",16,16)),
    previousSubRecords(new FR("<","Enregistrements précédents").setImage("images/crud/previous.gif","images/crud/_previous.gif",16,16)),
    nextSubRecords(new FR(">","Enregistrements suivants").setImage("images/crud/next.gif","images/crud/_next.gif",16,16)),
    lastSubRecords(new FR(">>","Derniers enregistrements").setImage("images/crud/last.gif","images/crud/_last.gif",16,16)),
    sortSubRecord(new FR("o","Trier les enregistrements").setImage("images/crud/sort.gif","images/crud/_sort.gif",16,16)),
    moreSubRecords(new FR("+","Afficher plus de lignes").setImage("images/records/moreRecords.gif","images/records/_moreRecords.gif",16,16)),
    lessSubRecords(new FR("-","Afficher moins de lignes").setImage("images/records/lessRecords.gif","images/records/_lessRecords.gif",16,16)),
    /**
     * The same path is given for both states, so the disabled sort icon looks the same as the
     * active one.
     */
    sortColumn(new FR("o","Trier les enregistrements").setImage("images/sorter.gif","images/sorter.gif",16,16)),
    uploadNotInitialized(new FR("L'uploader de fichier n'a pas été initialisé")),
    uploadFilePathNotSpecified(new FR("Le chemin de destination du fichier reçu n'a pas été spécifié")),
    uploadWriteFailed(new FR("Le fichier envoyé n'a pas pu être enregistré :<br/> peut-être un problème d'autorisation en écriture")),
    /**
     * Doubled quotes are MessageFormat's escape for a literal apostrophe; getText(1024, "a.txt",
     * "/tmp") fills {0} to {2} and prints one quote, while getText() without arguments returns
     * both quotes unchanged.
     */
    uploadWriteFailedMoreInfos(new FR("Impossible d''écrire le fichier reçu : (taille : {0} octets ; nom : {1} ; destination : {2}) : peut-être un problème d''autorisation en écriture.\n")),
    uploadMaxSizeExceeded(new FR("La taille du fichier envoyée ({0} octects)<br/> dépasse la taille autorisée ({1} octects)")),
    uploadMaxSizeImageExceeded(new FR("La taille de l''image envoyée ({0}x{1} px) dépasse la taille autorisée ({2}x{3} px)")),
    uploadMinSizeImageExceeded(new FR("La taille de l''image envoyée ({0}x{1} px) est inférieure à la taille autorisée ({2}x{3} px)")),
    upAllowedExtensions(new FR("Seuls les fichiers des types suivants sont autorisés : {0}")),
    /**
     * This is the only constant with English and Chinese entries; every other constant resolves to
     * its French entry whatever locale is asked for.
     */
    chooseLang(new FR("Choix de la langue"), new EN("Choose Language"), 
            new ZH("选择语言")
            ),
    ok(new FR("Ok")),
    cancel(new FR("Annuler")),
    enableAdminMode(new FR("admin-mode-on")),
    disableAdminMode(new FR("admin-mode-off")),
    notab(new FR("notab")),
    batch(new FR("Lancer des batchs")),
    resultcontentsComplete(new FR("{0} lignes extraites.")),
    resultcontentsPartial(new FR("Attention résultat incomplet {0} lignes (limite max {1}) ")),
    
    /**
     * The lone semicolon ends the constant list, which Java requires before the fields and methods
     * that follow.
     */
    ;
    /**
     * Shared by all constants; enum constants are constructed before this static block runs, so a
     * constructor must not read this field, which is still null at that point.
     */
    public static final Common common;
    static{
        common = new Common(ElvoNoBundle.class);
        common.add(CommonBundle_fr.class);
        common.add(LoginBundle_fr.class);
        // Unlike the two bundle classes above, BatchMenu is registered with an explicit French
        // label.
        common.add(BatchMenu.class, new FR("Menu"));
        }
    /**
     * The first entry is mandatory and the rest are optional; if two entries share a locale, the
     * later one replaces the earlier in the map.
     */
    private ElvoNoBundle(Langage text,  Langage... texts) {
        this.langages = new Langages(text,texts);
    }

    private final Langages langages;
    public Langages getLangages() {
        return langages;
    }
    /**
     * Without arguments this returns the stored entry itself; with arguments it returns a proxy
     * that formats with them by default.
     */
    public Langage getLangage(Locale locale, Object... arguments) {
        return langages.get(locale,arguments);
    }

    public Common getCommon() {
        return common;
    }

}
