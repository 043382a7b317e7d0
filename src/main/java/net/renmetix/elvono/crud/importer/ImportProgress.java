package net.renmetix.elvono.crud.importer;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;

/**
 * Represente l'etat d'avancement des imports.
 */
public class ImportProgress {

    /** Processing mode. */
    public Importer.ProcessingMode processingMode;

    /** Nombre de lignes traites. */
    public int processedRows;

    /**
     * Instant (ns) en System.nanoTime du dernier log affichant le nombre de lignes traites.
     */
    public long lastLogNanos;

    /** Le numero de la ligne au moment du dernier log. */
    public int lastLogRow;

    /**
     * Wall-clock start of the average speed, set once by setTimestamps. Zero means not started,
     * and getAverageSpeed then returns zero. reset() does not clear it, so the average keeps
     * counting from the first log.
     */
    private long firstLogMillis;

    /**
     * Nombre de lignes discriminees traitees, incremente en meme temps que <code>processedRows</code>.
     */
    public int discriminatedProcessedRows;

    /**
     * Nombre total de lignes discriminees a traiter. S'il est different de -1, le log affiche
     * discriminatedProcessedRows/discriminatedCount
     */
    public int discriminatedCount = -1;

    /**
     * Each update also increments changesCount, so changesCount = updateCount + addCount.
     */
    private int updateCount;

    private int addCount;

    private int changesCount;

    /**
     * Snapshot written only by saveChangesCount; reset() sets it back to zero.
     */
    private int lastChangesCount;

    private int ignoredCount;

    /** Le nombre de lignes lues sur lequel se base l'import. */
    public int sourceCount;

    public Object lowerLimitObject;

    /**
     * Always positive, because needLogProgression takes rows modulo this value.
     */
    private int nbRowsForlogStep = 1000;

    /**
     * Ajoute au message de progression dans le log. A utiliser pour les imports ou la migration ou il y a
     * plusieurs threads
     */
    private String logPrefix = "";

    private long workStartTime;

    private long workElapsedTime;

    /**
     * @param sourceCount the sourceCount to set
     */
    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }

    /**
     * Calcul la vitesse d'execution instantannee, en nb lignes/s, depuis le dernier log.
     *
     * @return la vitesse d'execution en nombre de lignes/seconde.
     */
    public double getComputeSpeed() {
        // Example: 5000 rows since the last log over 2e9 ns gives 2500 rows/s. It returns 0 when
        // no new row was counted or no time has passed.
        long timeDelta = System.nanoTime() - this.lastLogNanos;// en ns
        double speed = 0.0;
        if ((this.processedRows - this.lastLogRow > 0) && (timeDelta > 0)) {
            speed = (this.processedRows - this.lastLogRow) / (timeDelta / 1e9);
        }
        return speed;
    }

    /**
     * Calcule la vitesse moyenne d'execution en nomber de lignes/seconde. Permet de lisser les pics de charge
     * ou les chutes de connectivite.
     *
     * @return la vitesse moyenne avec deux chiffres apres la virgule.
     */
    public BigDecimal getAverageSpeed() {
        // Without a first log there is no time base, so zero is returned.
        if (this.processedRows > 0 && this.firstLogMillis > 0) {
            double millis = System.currentTimeMillis() - this.firstLogMillis;
            // Guards the division when the first log fell in the same millisecond.
            if (millis == 0) {
                return BigDecimal.ZERO;
            }
            // Shifting by three places turns rows per ms into rows per second. Example: 12000 rows
            // in 4000 ms gives 12000000 / 4000 = 3000.00.
            BigDecimal speed = BigDecimal.valueOf(this.processedRows).movePointRight(3)
                    .divide(BigDecimal.valueOf(millis), 2, RoundingMode.HALF_EVEN);
            return speed;
        }
        return BigDecimal.ZERO;

    }

    /**
     * Incremente le nombre de lignes traitees de 1.
     */
    public void rowProcessed() {
        this.processedRows++;
        this.discriminatedProcessedRows++;
    }

    /**
     * Incremente le nombre de lignes traitees de nbRows.
     */
    public void rowsProcessed(int nbRows) {
        this.processedRows += nbRows;
        this.discriminatedProcessedRows += nbRows;
    }

    /** Renvoie this.processedRows. */
    public int getProcessedRows() {
        return this.processedRows;
    }

    /**
     * Incremente le nombre de lignes qui ont amene un update.
     */
    public void increaseUpdateCount() {
        this.updateCount++;
        this.changesCount++;
    }

    /**
     * Incremente le nombre de lignes qui ont amene un update de la valeur donnee.
     */
    public void increaseUpdateCount(int count) {
        this.updateCount += count;
        this.changesCount += count;
    }

    /** Renvoie le nombre de lignes qui ont amene un update. */
    public int getUpdateCount() {
        return this.updateCount;
    }

    /**
     * Incremente le nombre de lignes qui ont amene une insertion.
     */
    public void increaseAddCount() {
        this.addCount++;
        this.changesCount++;
    }

    /**
     * Incremente le nombre de lignes qui ont amene une insertion.
     */
    public void increaseAddCount(int count) {
        this.addCount += count;
        this.changesCount += count;
    }

    /** Renvoie le nombre de lignes qui ont amene une insertion. */
    public int getAddCount() {
        return this.addCount;
    }

    /**
     * Renvoie le nombre de lignes qui ont amene une insertion ou une modification.
     */
    public int getChangesCount() {
        return this.changesCount;
    }

    /**
     * Memorise le nombre de changements.
     */
    public void saveChangesCount() {
        this.lastChangesCount = this.changesCount;
    }

    /**
     * Renvoie le nombre de changements memorise lors du dernier saveChangesCount.
     */
    public int getLastChangesCount() {
        return this.lastChangesCount;
    }

    /**
     * Incemente le nombre de lignes ignorees.
     */
    public void increaseIgnoredCount() {
        this.ignoredCount++;
    }

    /**
     * Incemente le nombre de lignes ignorees.
     */
    public void increaseIgnoredCount(int count) {
        this.ignoredCount += count;
    }

    /** renvoie le nombre de lignes ignorees. */
    public int getIgnoredCount() {
        return this.ignoredCount;
    }

    /**
     * Remise a zero des compteurs.
     */
    public void reset() {
        // Timestamps, discriminated counters, workElapsedTime and logPrefix are left as they are.
        this.processedRows = 0;
        this.lastLogRow = 0;
        this.updateCount = 0;
        this.addCount = 0;
        this.changesCount = 0;
        this.lastChangesCount = 0;
        this.ignoredCount = 0;
        this.sourceCount = 0;
    }

    /**
     * Ecrit la progression dans le log si necessaire (pour conserver une trace dans le cas ou le decompte
     * echoue).
     */
    public void logProgressIfNeeded(Log log) {
        // Only sets timestamps on the first call, so the 10 s rule counts from the first check.
        setTimestamps(false);
        if (needLogProgression()) {
            logProgression(log);
        }
    }

    /**
     * Ecrit la progression dans le log.
     */
    public void logProgression(Log log) {
        log.info(buildLogMessage());
        // The instant speed of the next log counts only rows after this one.
        this.lastLogRow = this.processedRows;
        setTimestamps(true);

    }

    /**
     * Ecrit la progression dans le log si necessaire (pour conserver une trace dans le cas ou le decompte
     * echoue).
     */
    public void logProgressIfNeeded(Message log) {
        setTimestamps(false);
        if (needLogProgression()) {
            logProgression(log);
        }

    }

    private void setTimestamps(boolean force) {
        // force moves only the instant-speed window; firstLogMillis is set once.
        if (force || this.lastLogNanos == 0) {
            lastLogNanos = System.nanoTime();
        }

        if (this.firstLogMillis == 0) {
            this.firstLogMillis = System.currentTimeMillis();
        }

    }

    /**
     * Ecrit la progression dans le log.
     */
    public void logProgression(Message log) {
        // A null log still advances lastLogRow and the timestamps, so the log interval restarts
        // without output.
        if (null != log) {
            log.info(buildLogMessage());
        }
        this.lastLogRow = this.processedRows;
        setTimestamps(true);
    }

    private String buildLogMessage() {
        // max(1, ...) avoids a division by zero when the total is unknown; the percent is then not
        // shown. Example: 250 of 1000 rows gives 25.
        int count = Math.max(1, this.sourceCount);
        int percent = this.processedRows * 100 / count;
        long rowPerSec = Math.round(getComputeSpeed());
        BigDecimal avgRowPerSec = getAverageSpeed();
        String discriminatedProgress = ""; // si rien n'est specifie, on n'affiche pas de progression
        if (this.discriminatedCount != -1) {
            discriminatedProgress = ", discriminated row " + this.discriminatedProcessedRows + " / "
                    + this.discriminatedCount;
        }
        String updatedString = "";
        if (this.updateCount != 0) {
            updatedString = ", " + updateCount + " updated rows";
        }
        String addedString = "";
        if (this.addCount != 0) {
            addedString = ", " + this.addCount + " added rows";
        }
        String ignoredString = "";
        if (this.ignoredCount != 0) {
            ignoredString = ", " + ignoredCount + " ignored rows";
        }
        String workSpeedString = "";
        // Same ms to per-second shift as the average speed. Omitted until some work time is
        // recorded.
        if (this.workElapsedTime != 0) {
            BigDecimal workSpeed = new BigDecimal(this.processedRows).movePointRight(3)
                    .divide(new BigDecimal(this.workElapsedTime), 2, RoundingMode.HALF_EVEN);
            workSpeedString = " -- Global processing: " + workElapsedTime + "ms at " + workSpeed + " rows/s";
        }
        String speedString = "at " + rowPerSec + " rows/s - instant; at " + avgRowPerSec + " rows/s - average";

        String message;
        // A sourceCount of 0 means the total is unknown, so no fraction or percent is shown.
        if (this.sourceCount != 0) {// si c'est le nombre de lignes chargees
                                    // et pas le discriminated count
            message = this.logPrefix + "Processing row " + this.processedRows + " / " + this.sourceCount + " ("
                    + percent + "% " + speedString + ")" + discriminatedProgress + updatedString + addedString
                    + ignoredString + workSpeedString;
        } else {
            message = this.logPrefix + "Processing row " + this.processedRows + " (" + speedString + ")"
                    + discriminatedProgress + updatedString + addedString + ignoredString + workSpeedString;
        }
        return message;
    }

    /**
     * Initialiser la progression simule un log. Cette methode doit etre appelee au debut d'une boucle.
     */
    public void initProgression() {
        // Starts the interval at the loop start rather than at the first check.
        setTimestamps(true);
    }

    /**
     * Indique s'il faut ecrire dans le log ou non, en se basant sur le nombre de process rows par rapport a
     * {@link #nbRowsForlogStep} et le temps depuis le dernier log.
     */
    public boolean needLogProgression() {
        return needLogProgression(this.processedRows, System.nanoTime() - this.lastLogNanos);
    }

    /**
     * Indique s'il faut ecrire dans le log ou non, en se basant sur le nombre de process rows par rapport a
     * {@link #nbRowsForlogStep} et le temps depuis le dernier log.
     */
    public boolean needLogProgression(int rows, long nsFromLastLog) {
        // 10 s expressed in ns (10 x 10^9). It applies whatever the row count.
        if (nsFromLastLog > 10L * 1000L * 1000L * 1000L) {// log au bout de
                                                          // 10s
            return true;
        }
        // With step 1000, this is true at rows 0, 1000, 2000. When rows are added in batches
        // (rowsProcessed), multiples can be skipped, and only the 10 s rule then fires.
        return (rows % this.nbRowsForlogStep == 0);
    }

    /**
     * Getter.
     *
     * @return the nbRowsForlogStep
     */
    public int getNbRowsForlogStep() {
        return this.nbRowsForlogStep;
    }

    /**
     * Setter.
     *
     * @param nbRowsForlogStep the nbRowsForlogStep to set
     */
    public void setNbRowsForlogStep(int nbRowsForlogStep) {
        // Zero or negative values are ignored and the previous step is kept.
        if (nbRowsForlogStep > 0) // on accepte pas 0 pour eviter la
                                  // division par 0
            this.nbRowsForlogStep = nbRowsForlogStep;
    }

    /**
     * Ajoute une chaine de charactere en premier au message de log
     */
    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    /**
     * Ajoute les compteurs du paramètre au compteurs de cet objet.
     *
     * @param detailedProgress L'objet a ajouter
     */
    public void collect(ImportProgress detailedProgress) {
        // Only counters and work time are summed. Discriminated counters, sourceCount and
        // timestamps of the argument are not merged.
        this.processedRows += detailedProgress.processedRows;
        this.addCount += detailedProgress.addCount;
        this.updateCount += detailedProgress.updateCount;
        this.changesCount += detailedProgress.changesCount;
        this.ignoredCount += detailedProgress.ignoredCount;
        this.workElapsedTime += detailedProgress.workElapsedTime;

    }

    /**
     * Mark the start of a work processing part of the loading. This method has to be used with the
     * {@link #endWork()} method in order to have the
     * {@link #getWorkElapsedTime()} to return the sum of all the enclosed
     * computing part.
     */
    public void startWork() {
        // Start marks do not nest; a second startWork before endWork replaces the first mark.
        this.workStartTime = System.currentTimeMillis();
    }

    /**
     * Mark the end of a work processing part of the loading. Call this method
     * with the {@link #startWork()}.
     */
    public void endWork() {
        // Requires a prior startWork; with workStartTime still 0, the whole epoch time would be
        // added.
        this.workElapsedTime += System.currentTimeMillis() - this.workStartTime;
    }

    /**
     * Reinitialise le temps qu'a mis l'import (workElapsedtime)
     */
    public void resetElapsedTime() {
        this.workElapsedTime = 0;
    }

    /**
     * Renvoie le temps cumule (ms) mesure entre les appels a {@link #startWork()} et {@link #endWork()}.
     */
    public long getWorkElapsedTime() {
        return this.workElapsedTime;
    }

}
