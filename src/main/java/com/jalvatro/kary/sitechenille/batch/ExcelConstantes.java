/*
 * Column headers read from the spreadsheets: id, email and amount to pay.
 */
package com.jalvatro.kary.sitechenille.batch;

public interface ExcelConstantes {
	String colId = "Id";
	String colMail = "E-Mail";
	String colCagnotte = "A Payer";

}
