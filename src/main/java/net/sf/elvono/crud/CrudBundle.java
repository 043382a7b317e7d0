/*
 * Lists the CRUD screens' user-facing texts as enum constants, each built from one or more Langage
 * values, here always a single French FR. Every constant wraps them in a Langages, and the
 * interface methods delegate to it to return the text for a locale or the default text, passing
 * parameters on for texts with {0}-style placeholders. Some FR values also carry a longer
 * description, a mnemonic character with its shortcut label, or images set through setImage. The
 * static common instance groups this enum with ElvoNoBundle and is returned by every constant.
 */
package net.sf.elvono.crud;

import java.util.Locale;

import net.sf.elvono.laf.lang.Common;
import net.sf.elvono.laf.lang.FR;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.LBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.Langages;

public enum CrudBundle implements InternationalizedText,InternationalizedCommand,LBundle
{
	/**
	 * Each constant here passes exactly one Langage; the constructor accepts more for further
	 * languages.
	 */
	addEmptyLines	( new FR("Ajouter lignes vides")),
	erroron	( new FR("Erreur {0} sur {1}")),
	unparsable	( new FR("Erreur")),
	back	( new FR("Retour")),
	sort	( new FR("Trier")),
	faqOFF				( new FR("Désactiver aide")),
	faqON				( new FR("Activer l'aide").setImage("images/icons/icon-faq.png",25,25)),
	addIcon				( new FR("Ajouter").setImage("images/icons/add.gif",10, 10)),
	backToList			( new FR("Retour")),
	/**
	 * Two-string FR: a short label plus a longer description; this setImage form takes a main
	 * image, a second image and a 16 by 16 size.
	 */
	exportToExcel2007	( new FR("excel","Générer un fichier excel 2007 Formaté").setImage("images/excelicon.gif","images/recorreds/_excelicon.gif",16,16)),
	exportToExcel		( new FR("excel","Générer un fichier excel Formaté").setImage("images/excelicon.gif","images/recorreds/_excelicon.gif",16,16)),
	exportToPlainExcel	( new FR("excel","Générer un fichier excel simple").setImage("images/pexcelicon.gif","images/recorreds/_excelicon.gif",16,16)),
	/**
	 * The Big variants use a 120 by 92 size instead of 16 by 16, while keeping the same second
	 * image as the small export entries.
	 */
	exportToPlainExcelBig		( new FR("excel","Générer un fichier excel simple").setImage("images/excel-img.gif", "images/recorreds/_excelicon.gif", 120, 92)),
	exportToPDFBig				( new FR("pdf","Générer un fichier pdf").setImage("images/pdf-img.gif", "images/recorreds/_excelicon.gif", 120, 92)),
	exportToFormatedExcelBig	( new FR("excel","Générer un fichier excel formaté").setImage("images/fexcel-img.gif", "images/recorreds/_excelicon.gif", 120, 92)),
	exportToCSV			( new FR("csv","Générer un fichier csv").setImage("images/csvicon.gif","images/recorreds/_excelicon.gif",16,16)),
	exportToCSVBig		( new FR("csv","Générer un fichier csv").setImage("images/csv-img.gif", "images/recorreds/_excelicon.gif", 120, 92)),
	exportToDOCXBig     ( new FR("docx","Générer un fichier word").setImage("images/word-img.gif", "images/recorreds/_excelicon.gif", 120, 92)),
	/**
	 * Contains HTML break tags, as do listRecord_comment and freeEntryComment.
	 */
	searchTips			( new FR("Vous pouvez utiliser le caractère générique \"%\" dans vos recherches. <br>Par exemple entrez \"Mart%\" pour trouver tous les noms commençant par Mart...")),
	search				( new FR("Recherche")),
	runSearch			( new FR("Rechercher","Lancer la recherche")),
	deleteSearch		( new FR("Afficher tout","Effacer les critères de recherches")),
	recordOrders		( new FR("tris:")),
	recordFilters		( new FR("filtres:")),
	record_created		( new FR("Enregistrement Ajouté")),
	record_updated		( new FR("Enregistrement Modifié")),
	record_deleted		( new FR("Enregistrement Supprimé")),
	newRecord			( new FR("Nouveau","Créer un nouvel enregistrement").setImage("images/crud/new.gif", 16, 16)),
	/**
	 * Paging entries pair each image with an underscore-prefixed variant of the same icon.
	 */
	firstRecords		( new FR("<<","Premiere page").setImage("images/crud/first.gif","images/crud/_first.gif", 16, 16)),
	previousRecords		( new FR("<","Page précédente").setImage("images/crud/previous.gif","images/crud/_previous.gif", 16, 16)),
	nextRecords			( new FR(">","Page suivante").setImage("images/crud/next.gif","images/crud/_next.gif", 16, 16)),
	lastRecords			( new FR(">>","Derniere page").setImage("images/crud/last.gif","images/crud/_last.gif", 16, 16)),
	sortRecord			( new FR("o", "Trier les enregistrements").setImage("images/crud/sort.gif", "images/crud/_sort.gif", 16, 16)),
	exportExcel			( new FR("Excel").setImage("images/excelicon.gif", 16, 16)),
	/**
	 * Sort column images keep width 21, while the ascending and descending arrows drop the height
	 * from 9 to 4.
	 */
	sortColumn			( new FR("","Trier les enregistrements").setImage("images/sortn.gif", "images/sortn.gif", 21, 9)),
	sortColumnAsc			( new FR("","Trier les enregistrements").setImage("images/sorta.gif", "images/sorta.gif", 21, 4)),
	sortColumnDesc			( new FR("","Trier les enregistrements").setImage("images/sortd.gif", "images/sortd.gif", 21, 4)),
	moreRecords			( new FR("+","Afficher plus de lignes").setImage("images/records/moreRecords.gif", "images/records/_moreRecords.gif", 16, 16)),
	lessRecords			( new FR("-","Afficher moins de lignes").setImage("images/records/lessRecords.gif", "images/records/_lessRecords.gif", 16, 16)),
	/**
	 * Takes three parameters, {0} to {2}, supplied in that order.
	 */
	recordCount			( new FR("{0}-{1} sur {2} enregistrement(s)")),
	recordLimit			( new FR("Nombre de lignes")),
	runSort				( new FR("Lancer le tri")),
	column				( new FR("Colonne")),
	chooseColumns		( new FR("Choisir Colonnes")),
	order				( new FR("Ordre")),
	display				( new FR("Display")),
	listRecord_comment	( new FR("Choisissez l'élément qui vous interesse dans la liste<br>Vous pouvez vous déplacer entre les enregistrements, effectuer un tri, placer un filtre...")),
	sortRecord_comment	( new FR("Definisssez l'ordre de tri pour chacune des colonnes")),
	editRecord_comment	( new FR("Entrez vos données et cliquez sur le bouton sauver pour sauvegarder vos changements")),
	/**
	 * Form with a mnemonic character and its shortcut text, such as N with Alt-N; deleteRecord
	 * uses lowercase e with Alt-E, so the character's case need not match the shortcut text.
	 */
	createRecord		( new FR("Nouveau",'N',"Alt-N")),
	saveRecord			( new FR("Enregistrer",'S',"Alt-S")),
	refreshRecord		( new FR("Rafraichir")),
	checkRecord			( new FR("Vérifier")),
	deleteRecord		( new FR("Supprimer",'e',"Alt-E")),
	synchronizeRecord	( new FR("Synchroniser")),
	subListEditRecord	( new FR("Modif")),
	editCurrentRecord	( new FR("Modifier")),
	print				( new FR("Imprimer")),
	chooseRecord		( new FR("Choisir")),
	selectPage			( new FR("Tout cocher sur cette page")),
	deselectPage		( new FR("Tout décocher")),
	validateRecord		( new FR("Enregistrer")),
	subListEditNew		( new FR("Ajouter")),
	subListChoose		( new FR("Choisir")),
	subListChooseInSearch ( new FR("Choisir")),
	subListRemove		( new FR("Enlever")),
	subChoose			( new FR("Choisir")),
	subEdit				( new FR("Modifier")),
	subEditNew			( new FR("Modifier")),
	/**
	 * Three image paths plus a 16 by 10 size; subZoom and subZoomOrEdit share identical values.
	 */
	subZoom				( new FR("Détails","Afficher les détails").setImage("images/crud/info.gif", "images/crud/d_info.gif", "images/crud/o_info.gif", 16, 10)),
	subZoomOrEdit			( new FR("Détails","Afficher les détails").setImage("images/crud/info.gif", "images/crud/d_info.gif", "images/crud/o_info.gif", 16, 10)),
	subInfo				( new FR("Détails","Afficher les détails").setImage("images/records/searchicon.gif", "images/records/infoicon.gif", "images/records/_infoicon.gif", 16, 16)),
	subDetails			( new FR("Voir")),
	subDetailsOrEdit	( new FR("Voir")),
	sendByMail			( new FR("Envoyer par mail")),
	receiver			( new FR("Destinataire")),
	confirmSendByMail	( new FR("Envoyer")),
	unableToSendMail	( new FR("Impossible d'envoyer le mail")),
	message				( new FR("Message")),
	menu				( new FR("Menu")),
	SearchResultEmpty	( new FR("Aucun élément correspondant à ces critères n'a été trouvé")),
	setSynchronizedRecord( new FR("Affecter Synchro")),
	oldValues			( new FR("Anciennes valeurs")),
    test                ( new FR("Test")),
	emptyName			( new FR("")),
	recordsFromToOn     ( new FR("Enregistrements de {0} à {1} sur {2}")),
	recordsTotal        ( new FR("{0} enregistrement(s)")),
	exportAllResultToExcel97( new FR("..au format excel 97")),
	exportAllResultToExcel2007( new FR("..au format excel 2007")),
	exportAllResultToCSV( new FR("..au format csv")),
	exportAllResultToMail( new FR("..par mail")),
	max1500				( new FR("1500 premiers éléments")),
	/**
	 * Doubled apostrophes appear only in entries that also have placeholders, consistent with
	 * java.text.MessageFormat quoting where '' prints one apostrophe; placeholder-free texts such
	 * as faqON keep a single one.
	 */
	notAString			( new FR("{0} n''est pas une chaine ")),
	notANumber			( new FR("{0} n''est pas un nombre")),
	notADate			( new FR("{0} n''est pas une date")),
	/**
	 * {0} and {1} are the inclusive lower and upper bounds, as the text states.
	 */
	badRange			( new FR("doit être compris entre  {0} et {1} (inclus) ")),
	badLength			( new FR("doit avoir entre  {0} et {1} (inclus) caractères ")),
	badExactLength		( new FR("doit avoir exactement {0} caractères ")),
	badPastPeriod		( new FR("doit être avant le {0} ")),
	badFuturePeriod		( new FR("doit être après le {0} ")),
	badPattern			( new FR("doit correspondre à {0} ")),
	selection			( new FR("{0} éléments sélectionnés")),
	warning				( new FR("Attention")),
	confirm				( new FR("Confirmer")),
	query				( new FR("Requete")),
	join				( new FR("Jointure")),
	select				( new FR("Select")),
	ok					( new FR("Ok")),
	validate			( new FR("Valider")),
	clear				( new FR("Effacer")),
	next				( new FR("Suivant")),
	freeEntryComment	( new FR("Vous pouvez faire un copier coller dans cette zone (separateur saut de ligne),<br/> ou entrer des valeurs séparées par un ; ")),
	freeEntry			( new FR("")),
	subReset			( new FR("Supprimer", "Supprime sélection").setImage("images/deleted.gif", 12, 10)),
	category			( new FR("Categorie")),
	/**
	 * Single-path setImage with no size, used by the period and ordering buttons.
	 */
	periodePrec			( new FR("Précédent", "Période précédente").setImage("images/records/left.png")),
	periodeSuiv			( new FR("Suivant", "Période suivante").setImage("images/records/right.png")),
	convert				( new FR("Convertir", "Convertir").setImage("images/icons/convert.png")),
	moveUp				( new FR("Monter", "Monter").setImage("images/up.gif")),
	moveDown			( new FR("Descendre", "Descendre").setImage("images/down.gif")),
	theme				( new FR("Thème / Couleurs", "Modifier l'apparence de l'application")),

	/**
	 * The semicolon closes the constant list; the comma before it is legal, so new constants can
	 * be added above it.
	 */
	;

	/**
	 * Enum constants are created before this static block runs, so common is built from a complete
	 * CrudBundle and then extended with ElvoNoBundle's texts.
	 */
	static public final Common common = new Common(	CrudBundle.class);
	static { common.add(ElvoNoBundle.class); }

	/**
	 * Holds every language for the constant; set once in the constructor and never replaced.
	 */
	private final Langages langages;

	/**
	 * The first Langage is required and the varargs add optional others, so each constant has at
	 * least one text.
	 */
	private CrudBundle(Langage text, Langage... texts) { this.langages = new Langages(text,texts); }

	public Langages getLangages() { return langages; }

	/**
	 * Picks the entry for locale from langages, forwarding parameters.
	 */
	public Langage getLangage(Locale locale, Object... parameters) { return this.langages.get(locale, parameters); }

	/**
	 * Every constant returns the same shared static Common.
	 */
	public Common getCommon() {	return common; }

	/**
	 * Default text without a locale, with the same parameter forwarding.
	 */
	public String getDefaultText(Object... parameters) { return this.langages.getDefaultText(parameters); }
}
