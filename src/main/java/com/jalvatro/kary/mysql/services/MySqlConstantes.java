/*
 * Holds the user meta key under which a customer's balance is stored.
 */
package com.jalvatro.kary.mysql.services;

public interface MySqlConstantes {

	String Meta_Name_Cagnotte = "_uw_balance";

}
