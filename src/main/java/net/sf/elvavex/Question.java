package net.sf.elvavex;

import java.util.Scanner;

/**
 * Tools to ask question to the user
 *
 */
public class Question {
	/**
	 * Ask a generic question to user and if not yes in answer interrupt current execution
	 */
	public static void askToContinue() {
		askToContinue(null);
	}

	/**
	 * Ask a generic question (with initial msg if defined) to user and if not yes in answer interrupt current execution
	 * @param message printed to user so he know what he is really agreeing to
	 */
	public static void askToContinue(String message) {
		if (message != null) {
			System.out.println(message);
		}
		System.out.println("Voulez vous continuer. Tapez oui pour continuer : ");
		Scanner sc = new Scanner(System.in);
		String reponse = sc.nextLine();
		if (!reponse.equalsIgnoreCase("oui")) {
			throw new RuntimeException("Abandon");
		}
	}

	/**
	 * @param message question to ask user
	 * @return user's answer
	 */
	public static String ask(String message) {
		System.out.println(message);
		Scanner sc = new Scanner(System.in);
		return sc.nextLine();
	}
	
	public static void waitForSeconds(int seconds) {
		while (seconds>0) {
			System.out.println(new StringBuilder("Waiting for ").append(seconds).append(" seconds ").toString());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			seconds--;
		}		
	}
}
