package net.sf.fenrorio.conversion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.data.Result.Options;

/**
 * Convertir les données vers excel ou csv selon le nombre de lignes
 */
public class ResultToExcelOrCSV {
    /** données à exporter */
    private Result result;

    /** nombre de lignes max par fichier csv */
    private int maxLinesPerCsv = 0;

    /** forcer en zip */
    private boolean forceZip = false;

    /** supported options */
    private EnumSet<Options> options = EnumSet.noneOf(Options.class);

    /**
     * Constructeur
     *
     * @param r
     *            données à exporter
     */
    public ResultToExcelOrCSV(Result r) {
        // result must not be null; every write method reads its row count.
        this.result = r;
    }

    /**
     * Nombre de lignes max par fichier csv
     *
     * @param maxLinesPerCsv
     *            nombre lignes max par fichier csv
     * @return objet à chaîner
     */
    public ResultToExcelOrCSV withMaxLinesPerCsv(int maxLinesPerCsv) {
        this.maxLinesPerCsv = maxLinesPerCsv;
        return this;
    }

    /**
     * Forcer en zip
     *
     * @param forceZip
     *            force en zip
     * @return objet à chaîner
     */
    public ResultToExcelOrCSV withForceZip(boolean forceZip) {
        this.forceZip = forceZip;
        return this;
    }

    /**
     * choisir parmi les options
     *
     * @param options
     *            options
     *
     * @return objet à chaîner
     */
    public ResultToExcelOrCSV withOptions(Options... options) {
        this.options = EnumSet.noneOf(Options.class);
        for (Options option : options) {
            this.options.add(option);
        }

        return this;
    }

    /**
     * obtenir l'objet à partir duquel exporter en Excel
     *
     * @return objet ResultToExcel
     */
    private ResultToExcel excel() {
        ResultToExcel toExcel = new ResultToExcel(result);
        // A new converter per call, each given a copy of the options.
        toExcel.setOptions(options.toArray(new Options[options.size()]));
        return toExcel;
    }

    /**
     * obtenir l'objet à partir duquel exporter en CSV
     *
     * @return objet ResultToCSV
     */
    private ResultToCSV csv() {
        ResultToCSV toCsv = new ResultToCSV(result);
        toCsv.withOptions(options.toArray(new Options[options.size()]));
        return toCsv;
    }

    /**
     * Write result in the file
     *
     * @param file
     *            file path to write into
     * @return file
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public File write(String file) throws IOException {
        // Only the row count decides here, and a count equal to SIZE_MAX still goes to Excel.
        // forceZip and maxLinesPerCsv apply only to stream output.
        if (result.getRowCount() <= ResultToExcel.SIZE_MAX) {
            return excel().write(file);
        }
        return csv().toFile(file);
    }

    /**
     * Write result in the file
     *
     * @param file
     *            file path to write into
     * @return file
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public File write(File file) throws IOException {
        if (result.getRowCount() <= ResultToExcel.SIZE_MAX) {
            return excel().write(file);
        }
        return csv().toFile(file);
    }

    /**
     * Write result in the out stream
     *
     * @param out
     *            output stream
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public void write(OutputStream out) throws IOException {
        // Without forceZip, output is plain Excel when it fits, or one plain CSV when it needs no
        // split. Everything else is zipped.
        if (!forceZip) {
            if (result.getRowCount() <= ResultToExcel.SIZE_MAX) {
                excel().write(out);
                return;
            } else if (maxLinesPerCsv <= 0
                    || result.getRowCount() <= maxLinesPerCsv) {
                csv().toCSV(out);
                return;
            }
        }

        if (result.getRowCount() <= ResultToExcel.SIZE_MAX) {
            // finish() rather than close(), so the caller's stream stays open.
            ZipOutputStream zip = new ZipOutputStream(out);
            try {
                ZipEntry entry = new ZipEntry("file.xls");
                zip.putNextEntry(entry);
                try {
                    excel().write(zip);
                } finally {
                    zip.closeEntry();
                }
            } finally {
                zip.flush();
                zip.finish();
            }
            return;
        }
        ZipOutputStream zip = new ZipOutputStream(out);
        try {
            int start = 0;
            // limit is a long so rowCount + 1 and the later sums cannot overflow int. A limit of 0
            // means a single CSV entry.
            long limit = maxLinesPerCsv;
            if (maxLinesPerCsv == 0) {
                limit = result.getRowCount() + 1L;
            }

            int numFile = 0;
            // With 250 rows and a limit of 100, the entries are file-0-rows-0-to-100.csv,
            // file-1-rows-100-to-200.csv and file-2-rows-200-to-250.csv.
            while (start >= 0 && start < result.getRowCount()) {
                int end = (int) Math.min(limit, result.getRowCount());
                String filename = "file-%s-rows-%s-to-%s.csv";
                filename = String.format(filename, numFile, start, end);
                ZipEntry entry = new ZipEntry(filename);
                zip.putNextEntry(entry);
                try {
                    // A fresh CSV converter per chunk. end is an absolute row index and becomes
                    // the next start.
                    csv().withRowStart(start).withRowLimit(end).toCSV(zip);
                } finally {
                    zip.closeEntry();
                }
                numFile++;
                start = end;
                limit += maxLinesPerCsv;
            }

        } finally {
            zip.flush();
            zip.finish();
        }
    }

    /**
     * Write result into an array of bytes
     *
     * @return byte[] array of bytes
     * @exception IOException
     *                Signals that an I/O exception has occurred.
     */
    public byte[] writeBytes() throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            write(baos);
            return baos.toByteArray();
        }
    }
}
