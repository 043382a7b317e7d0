/*
 * Supplies a fixed SSH password to JSch without user interaction, optionally DES-decrypting it
 * first; passphrase and yes/no prompts are declined, and server messages are logged.
 */
package net.sf.elvavex.tools.ssh;

import com.jcraft.jsch.UserInfo;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.crypt.DESCrypter;

public final class MyUserInfo implements UserInfo {
	
	private static DESCrypter des = new DESCrypter(new byte[]{0x00, 0x00, 0x00,	0x00, 0x00, 0x00, 0x00, 0x00});
	
	private String password;

	public MyUserInfo(String password, boolean encrypted) {
		super();
		this.password = password;
		if (encrypted) {
			try {
				// If decryption throws, the error is logged and password keeps the given text.
				this.password = des.decrypt(password);
			} catch (Exception e) {
				Log.getCurrent().error("", e);
			}
		}
	}

	public String getPassphrase() {
		return null;
	}

	public String getPassword() {
		return password;
	}

	public boolean promptPassword(String message) {
		// Returning true lets JSch go on to read getPassword.
		return true;
	}

	public boolean promptPassphrase(String message) {
		return false;
	}

	public boolean promptYesNo(String message) {
		return false;
	}

	public void showMessage(String message) {
		Log.getCurrent().info(message);
	}
}
