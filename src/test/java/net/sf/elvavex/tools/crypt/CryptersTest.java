/*
 * Checks the crypters: DES text encryption to upper-case hex, AES round trips that fail under
 * another key, an MD5 digest, values tagged with the code of a registered crypter, byte encryption
 * keyed by a password from a subclass, and a folder decrypter that writes plain copies of
 * encrypted files.
 */
package net.sf.elvavex.tools.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.elvavex.numbers.EncryptedMoney;
import net.sf.elvavex.numbers.Money;

class CryptersTest {

	/**
	 * DES takes a 64-bit key; this string gives exactly eight bytes in UTF-8.
	 */
	private static final byte[] KEY = "8bytekey".getBytes(StandardCharsets.UTF_8);

	@Test
	void crypterRoundTripsAndDigest() throws Exception {
		DESCrypter des = new DESCrypter(KEY);
		String hex = des.encrypt("mot de passe é");
		assertTrue(hex.matches("[0-9A-F]+"), hex);
		assertEquals("mot de passe é", des.decrypt(hex));
		// Decryption accepts lower-case hex as well as the upper case that encrypt produces.
		assertEquals("mot de passe é", des.decrypt(hex.toLowerCase()));

		AESCrypter aes = new AESCrypter("a long secret".getBytes(StandardCharsets.UTF_8));
		assertEquals("donnée", aes.decrypt(aes.encrypt("donnée")));
		// Decrypting under a different key has to end in an exception, not in garbled text.
		assertThrows(Exception.class, () -> new AESCrypter("other".getBytes(StandardCharsets.UTF_8)).decrypt(aes.encrypt("donnée")));

		// The well-known MD5 digest of abc, written in upper-case hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", new MD5Crypter().encrypt("abc"));
	}

	@Test
	void encryptedValuesReadBackThroughTheirNamedCrypter() {
		// A crypter is registered under a three-character code, and each encrypted value starts
		// with that code so it can be decrypted later.
		EncryptedString.loadCrypter("T01", new DESCrypter(KEY));
		EncryptedString secret = new EncryptedString("T01", "IBAN FR76");
		assertTrue(secret.toEncryptedValue().startsWith("T01"));
		assertFalse(secret.toEncryptedValue().contains("IBAN"));
		assertEquals("IBAN FR76", secret.toString());
		// Replacing the prefix with an unregistered code gives an empty string instead of an
		// exception.
		assertEquals("", new EncryptedString("Z99" + secret.toEncryptedValue().substring(3)).toString());

		EncryptedMoney.loadDesCrypter("T01", new DESCrypter(KEY));
		EncryptedMoney salary = new EncryptedMoney("T01", new BigDecimal("2150.75"), "EUR");
		assertEquals(new Money(new BigDecimal("2150.75"), "EUR"), new Money(salary.toBigDecimal(), "EUR"));
		// Adding two encrypted amounts yields a plain Money: 2150.75 twice is 4301.50 in the same
		// currency.
		assertEquals(new Money(new BigDecimal("4301.50"), "EUR"), salary.add(salary));
		// Encrypted and plain amounts compare equal when value and currency agree.
		assertEquals(new Money(19.99, "EUR"), new EncryptedMoney("T01", 19.99, "EUR"));
	}

	@Test
	void passwordCrypterKeepsBinaryBytes() throws Exception {
		PasswordDESCrypter crypter = new PasswordDESCrypter() {
			@Override
			protected String getPassword() {
				return "paye2024";
			}
		};
		// The high bytes must come back unchanged, so the crypter has to work on bytes rather than
		// on text.
		byte[] pdf = { '%', 'P', 'D', 'F', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3 };
		assertArrayEquals(pdf, crypter.decrypt(crypter.encrypt(pdf)));
	}

	@Test
	void filesDecrypterWritesThePlainFiles(@TempDir Path dir) throws Exception {
		PasswordDESCrypter crypter = new PasswordDESCrypter() {
			@Override
			protected String getPassword() {
				return "paye2024";
			}
		};
		File in = Files.createDirectory(dir.resolve("encrypted")).toFile();
		File out = Files.createDirectory(dir.resolve("decrypted")).toFile();
		Files.write(in.toPath().resolve("bulletin.txt"), crypter.encrypt("Net à payer: 1 800,00".getBytes(StandardCharsets.UTF_8)));

		// Each file of in is decrypted into a file of the same name in out.
		FilesDecrypter.readCryptedFile(in, out, crypter);

		assertEquals("Net à payer: 1 800,00", Files.readString(out.toPath().resolve("bulletin.txt")));
	}
}
