package net.sf.elvono.components.transfert;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sourceforge.valvovio.annotations.Order;

/**
 * Uploaded file information.
 */
@TransientEntity
public class UploadedFile {

	private FileUpload file;

	/**
	 * @param file
	 */
	public UploadedFile(FileUpload file) {
		// Only a FileUpload that holds a file is kept, so both getters return null when nothing
		// was sent; a null argument throws here.
		if (file.hasFile())
			this.file = file;
	}

	@Order(10)
	@Visibilities.InList
	@Label("Fichier")
	public String getFileName() {
		if (null != file && file.hasFile())
			return file.getClientFileName();
		return null;
	}

	@Order(20)
	@Visibilities.InList
	@Label("Taille")
	public String getSize() {
		if (null != file && file.hasFile()) {
			BigDecimal size = BigDecimal.valueOf(file.getSize().longValue());
			String unite = "o";

			// Divisor
			BigDecimal div = BigDecimal.valueOf(1024);
			// Divides by 1024, up to Go, while the two-decimal quotient is at least 1: 1,572,864 bytes gives
			// 1536.00 Ko, then 1.50 Mo. Rounding counts 1020 bytes as 1.00 Ko.
			while (!unite.equals("Go") && size.divide(div, 2, RoundingMode.HALF_EVEN).compareTo(BigDecimal.ONE) >= 0) {
				size = size.divide(div, 2, RoundingMode.HALF_EVEN);
				if (unite.equals("o")) {
					unite = "Ko";
				} else if (unite.equals("Ko")) {
					unite = "Mo";
				} else if (unite.equals("Mo")) {
					unite = "Go";
				}
			}
			return size + " " + unite;
		}
		return null;
	}

	/**
	 * @return the file
	 */
	@Visibilities.Hidden
	public FileUpload getFile() {
		return file;
	}

	/**
	 * @param file
	 *            the file to set
	 */
	public void setFile(FileUpload file) {
		this.file = file;
	}

}
