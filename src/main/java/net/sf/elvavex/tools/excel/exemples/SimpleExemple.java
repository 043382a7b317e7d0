/*
 * Reads grocery article rows from a spreadsheet stored beside this class and prints each one.
 * launch finds the workbook as a classpath resource, opens its first sheet and builds a single
 * FieldValueGetter from every constant of the field enum. For each requested row it calls
 * getArticle, which reads each column through that getter by enum constant and fills an Article
 * bean. The bean's toString output goes to standard output. Row numbers passed to launch are
 * 1-based and inclusive.
 */
package net.sf.elvavex.tools.excel.exemples;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.excel.ExcelFinder;
import net.sf.elvavex.tools.excel.FieldValueGetter;
import net.sf.elvavex.tools.excel.IExcelField;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SimpleExemple {

  /**
   * Each constant names one spreadsheet field read through FieldValueGetter. The names differ from
   * the Article fields in two places: fournisseur fills refFournisseur and gencod fills gencode.
   */
  private static enum ChampsArticlesEpicerie implements IExcelField {
    rayon, libelleRayon, famille, refArticle, libelleArticle, fournisseur, nomFournisseur, prixDeVenteMoyen, matrice, gencod, libelleGroupe
  }

  /**
   * Mutable bean holding one spreadsheet row. getArticle creates it with the no-argument
   * constructor and fills it through the setters, one field at a time.
   */
  public static class Article {
    private Integer rayon;
    private String  libelleRayon;
    private String  famille;
    private String  refArticle;
    private String  libelleArticle;
    private Integer refFournisseur;
    private String  nomFournisseur;
    private Money   prixDeVenteMoyen;
    private Integer matrice;
    private Long    gencode;
    private String  libelleGroupe;

    public Article() {

    }

    /**
     * Assigns each argument to the field of the same name, in declaration order.
     */
    public Article(Integer rayon, String libelleRayon, String famille, String refArticle, String libelleArticle,
        Integer refFournisseur, String nomFournisseur, Money prixDeVenteMoyen, Integer matrice, Long gencode,
        String libelleGroupe) {
      this();
      this.rayon = rayon;
      this.libelleRayon = libelleRayon;
      this.famille = famille;
      this.refArticle = refArticle;
      this.libelleArticle = libelleArticle;
      this.refFournisseur = refFournisseur;
      this.nomFournisseur = nomFournisseur;
      this.prixDeVenteMoyen = prixDeVenteMoyen;
      this.matrice = matrice;
      this.gencode = gencode;
      this.libelleGroupe = libelleGroupe;
    }

    public Integer getRayon() {
      return rayon;
    }

    public String getLibelleRayon() {
      return libelleRayon;
    }

    public String getFamille() {
      return famille;
    }

    public String getRefArticle() {
      return refArticle;
    }

    public String getLibelleArticle() {
      return libelleArticle;
    }

    public Integer getRefFournisseur() {
      return refFournisseur;
    }

    public String getNomFournisseur() {
      return nomFournisseur;
    }

    public Money getPrixDeVenteMoyen() {
      return prixDeVenteMoyen;
    }

    public Integer getMatrice() {
      return matrice;
    }

    public Long getGencode() {
      return gencode;
    }

    public String getLibelleGroupe() {
      return libelleGroupe;
    }

    public void setRayon(Integer rayon) {
      this.rayon = rayon;
    }

    public void setLibelleRayon(String libelleRayon) {
      this.libelleRayon = libelleRayon;
    }

    public void setFamille(String famille) {
      this.famille = famille;
    }

    public void setRefArticle(String refArticle) {
      this.refArticle = refArticle;
    }

    public void setLibelleArticle(String libelleArticle) {
      this.libelleArticle = libelleArticle;
    }

    public void setRefFournisseur(Integer refFournisseur) {
      this.refFournisseur = refFournisseur;
    }

    public void setNomFournisseur(String nomFournisseur) {
      this.nomFournisseur = nomFournisseur;
    }

    public void setPrixDeVenteMoyen(Money prixDeVenteMoyen) {
      this.prixDeVenteMoyen = prixDeVenteMoyen;
    }

    public void setMatrice(Integer matrice) {
      this.matrice = matrice;
    }

    public void setGencode(Long gencode) {
      this.gencode = gencode;
    }

    public void setLibelleGroupe(String libelleGroupe) {
      this.libelleGroupe = libelleGroupe;
    }

    @Override
    public String toString() {
      // Lists all eleven fields. String concatenation prints any unset field as "null".
      return "Article [rayon=" + rayon + ", libelleRayon=" + libelleRayon + ", famille=" + famille
          + ", refArticle=" + refArticle + ", libelleArticle=" + libelleArticle + ", refFournisseur="
          + refFournisseur + ", nomFournisseur=" + nomFournisseur + ", prixDeVenteMoyen=" + prixDeVenteMoyen
          + ", matrice=" + matrice + ", gencode=" + gencode + ", libelleGroupe=" + libelleGroupe + "]";
    }

  }

  /**
   * startrow and endrow are 1-based and both inclusive. If endrow is less than startrow, the loop
   * never runs and nothing is printed.
   */
  public static void launch(int startrow, int endrow) throws Exception {

    File fichier = getFichierArticlesEpicerie();
    // The cast requires the finder to return the binary .xls workbook type. Any other workbook
    // class throws ClassCastException here.
    HSSFWorkbook wb = (HSSFWorkbook) ExcelFinder.getWorkBookFromFile(fichier);
    HSSFSheet firstSheet = wb.getSheetAt(0);

    // The getter is built once from all enum constants and reused for every row.
    FieldValueGetter getter = new FieldValueGetter(ChampsArticlesEpicerie.values());
    for (int i = startrow; i <= endrow; i++) {
      // HSSFSheet.getRow is 0-based, so each 1-based row number is shifted down by one. For
      // example, main's launch(3, 13) reads indices 2 through 12, which is eleven rows.
      HSSFRow row = firstSheet.getRow(i - 1);
      Article article = getArticle(row, getter);
      System.out.println(article.toString());
    }
  }

  private static File getFichierArticlesEpicerie() throws IOException {
    // getResource resolves the name relative to this class's package directory, so the file must
    // sit in that same package on the classpath. If it is absent, url is null and the next line
    // fails.
    URL url = SimpleExemple.class.getResource("articlesEpicerie.xls");
    // Decoding turns percent escapes in the URL path, such as %20, back into their characters.
    // This is needed so that File receives a usable filesystem path.
    return new File(URLDecoder.decode(url.getFile(), "UTF-8"));
  }

  public static Article getArticle(HSSFRow row, FieldValueGetter getter) throws Exception {
    Article article = new Article();
    article.setFamille(getter.getString(row, ChampsArticlesEpicerie.famille));
    article.setGencode(getter.getLong(row, ChampsArticlesEpicerie.gencod));
    article.setLibelleArticle(getter.getString(row, ChampsArticlesEpicerie.libelleArticle));
    article.setLibelleGroupe(getter.getString(row, ChampsArticlesEpicerie.libelleGroupe));
    article.setLibelleRayon(getter.getString(row, ChampsArticlesEpicerie.libelleRayon));
    article.setMatrice(getter.getInteger(row, ChampsArticlesEpicerie.matrice));
    article.setNomFournisseur(getter.getString(row, ChampsArticlesEpicerie.nomFournisseur));
    // getMoney is the only lookup here that takes a locale, and it is given the French one.
    article.setPrixDeVenteMoyen(getter.getMoney(row, ChampsArticlesEpicerie.prixDeVenteMoyen, Locale.FRANCE));
    article.setRayon(getter.getInteger(row, ChampsArticlesEpicerie.rayon));
    article.setRefFournisseur(getter.getInteger(row, ChampsArticlesEpicerie.fournisseur));
    article.setRefArticle(getter.getString(row, ChampsArticlesEpicerie.refArticle));

    return article;
  }

  /**
   * Prints the articles found on sheet rows 3 through 13.
   */
  public static void main(String[] args) throws Exception {
    launch(3, 13);
  }
}
