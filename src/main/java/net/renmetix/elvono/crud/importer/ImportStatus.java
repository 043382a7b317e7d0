package net.renmetix.elvono.crud.importer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sourceforge.valvovio.annotations.Order;

/**
 * Kept out of the JPA second-level cache so each find reads the current lock state from the
 * database.
 */
@Cacheable(false)
@Entity
@Table(name = "IMPORT_STATUS")
public class ImportStatus {
    /**
     * Limit formats are told apart only by string length: 10 characters, 19 characters, anything
     * else.
     */
    private static final String TRUNC_FORMAT = "dd/MM/yyyy";

    private static final String SHORT_FORMAT = "dd/MM/yyyy HH:mm:ss";

    public static final String DEFAULT_FORMAT = "dd/MM/yyyy HH:mm:ss.SS";

    static final long serialVersionUID = 1L;

    private String importId;

    private String importCategory;

    private String importDesc;

    private String importLowerlimit;

    private String importHighterlimit;

    private Date lastTime;

    private String message;

    private String lastResult;

    private Status status;

    private String locker;

    private Integer version;

    /**
     * Persisted by name (EnumType.STRING), so renaming a constant stops stored rows from mapping.
     */
    public static enum Status {
        FREE, LOCKED
    }

    /**
     * JPA optimistic version: when two transactions update the same row, the later commit fails.
     */
    @Version
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public ImportStatus() {
    }

    public ImportStatus(String name) {
        setImportId(name);
    }

    @Id
    @Order(100)
    @Column(name = "IMPORT_ID", length = 50)
    public String getImportId() {
        return importId;
    }

    public void setImportId(String value) {
        this.importId = value;
    }

    @Order(200)
    @Column(name = "IMPORT_CATEGORY", length = 50)
    public String getImportCategory() {
        return importCategory;
    }

    public void setImportCategory(String value) {
        this.importCategory = value;
    }

    @Order(300)
    @Column(name = "IMPORT_DESC", length = 50)
    public String getImportDesc() {
        return importDesc;
    }

    public void setImportDesc(String value) {
        this.importDesc = value;
    }

    @Order(400)
    @Column(name = "IMPORT_LOWERLIMIT", length = 50)
    public String getImportLowerlimit() {
        return importLowerlimit;
    }

    public void setImportLowerlimit(String value) {
        this.importLowerlimit = value;
    }

    @Order(500)
    @Column(name = "IMPORT_HIGHTERLIMIT", length = 50)
    public String getImportHighterlimit() {
        return importHighterlimit;
    }

    public void setImportHighterlimit(String value) {
        this.importHighterlimit = value;
    }

    @Order(600)
    @Column(name = "LAST_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date value) {
        this.lastTime = value;
    }

    @Order(700)
    @Column(name = "MESSAGE", length = 4000)
    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    @Order(800)
    @Column(name = "LAST_RESULT", length = 50)
    public String getLastResult() {
        return lastResult;
    }

    public void setLastResult(String value) {
        this.lastResult = value;
    }

    @Order(900)
    @Column(name = "STATUS", length = 50)
    @Enumerated(EnumType.STRING)
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status value) {
        this.status = value;
    }

    @Order(1000)
    @Column(name = "LOCKER", length = 50)
    public String getLocker() {
        return locker;
    }

    public void setLocker(String value) {
        this.locker = value;
    }

    /** Met a jour la date de derniere modification avant chaque ecriture. */
    @PreUpdate
    @PrePersist
    public void setLastTime() {
        // Runs on every insert and update, so lastTime is the last write, not when the lock was
        // taken.
        setLastTime(new Date());
    }

    /**
     * @return importLowerlimit (lower limit represented as date) ; currently, supported formats for import
     *         limit are:
     *         dd/MM/yyyy ; dd/MM/yyyy HH:mm:ss ; dd/MM/yyyy HH:mm:ss.SS
     */
    public Date parseLowerLimitAsDate() throws ParseException {
        String lowerlimit = getImportLowerlimit();
        // A null or empty limit yields null.
        Date date = null;
        if (!ObjectUtils.isNullOrEmpty(lowerlimit)) {
            if (lowerlimit.length() == TRUNC_FORMAT.length()) {
                // A new SimpleDateFormat is built per call because instances are not thread-safe.
                // Text that fits none of the formats throws ParseException.
                date = new SimpleDateFormat(TRUNC_FORMAT).parse(lowerlimit);
            } else if (lowerlimit.length() == SHORT_FORMAT.length()) {
                date = new SimpleDateFormat(SHORT_FORMAT).parse(lowerlimit);
            } else {
                date = new SimpleDateFormat(DEFAULT_FORMAT).parse(lowerlimit);
            }
        }
        return date;
    }

    /**
     * @return importHigherLimit (higher limit represented as date) ; currently, supported formats for import
     *         limit are:
     *         dd/MM/yyyy ; dd/MM/yyyy HH:mm:ss ; dd/MM/yyyy HH:mm:ss.SS
     */
    public Date parseHighterLimitAsDate() throws ParseException {

        String highterLimit = getImportHighterlimit();
        Date date = null;
        if (!ObjectUtils.isNullOrEmpty(highterLimit)) {
            if (highterLimit.length() == TRUNC_FORMAT.length()) {
                date = new SimpleDateFormat(TRUNC_FORMAT).parse(highterLimit);
            } else if (highterLimit.length() == SHORT_FORMAT.length()) {
                date = new SimpleDateFormat(SHORT_FORMAT).parse(highterLimit);
            } else {
                date = new SimpleDateFormat(DEFAULT_FORMAT).parse(highterLimit);
            }
        }
        return date;
    }

    /** Exception levee lorsqu'on tente de deverrouiller un statut verrouille par un autre locker. */
    public static class LockedStatusException extends RuntimeException {
        static final long serialVersionUID = 1L;
    	private final long duration;

    	private final String statusMessage;

    	/** Constructeur de la classe. */
        public LockedStatusException(ImportStatus status) {
            // The message gives seconds, while getLockDuration gives ms. Requires a non-null
            // lastTime, which setLastTime fills on persist.
            super(status.getImportId() + " is locked by " + status.getLocker() + " for "
                    + (System.currentTimeMillis() - status.getLastTime().getTime()) / 1000 + "s");
            this.duration = System.currentTimeMillis() - status.getLastTime().getTime();
            this.statusMessage = status.getMessage();
        }

        /**
         * @return depuis combien de temps (ms) le statut est verrouille.
         */
        public long getLockDuration() {
            return this.duration;
        }

        /**
         * @return le dernier message emis par le statut.
         */
        public String getStatusMessage() {
            return this.statusMessage;
        }
    }

    /**
     * Permet de lire un import status. Si l'entite n'existe pas en base, elle est creee. Aucun lock n'est
     * applique sur l'entite. La methode est synchronized afin d'eviter de creer deux instances d'entites
     * simultanees.
     */
    public static synchronized ImportStatus readStatus(DataAccessLayer dataAccess, String importId)
            throws Exception {
        // synchronized on the class only serialises callers in this JVM.
        return readStatus(dataAccess, importId, null, null);
    }

    /**
     * Permet de lire un import status. Si l'entite n'existe pas en base, elle est creee avec importCategory et
     * importDesc. Aucun lock n'est applique sur l'entite. La methode est synchronized afin d'eviter de creer
     * deux instances d'entites simultanees.
     */
    public static synchronized ImportStatus readStatus(DataAccessLayer dataAccess, String importId,
            String importCategory, String importDescription) throws Exception {
        Log.setCurrent(importId, importCategory);
        Log.getCurrent().info("Read status for " + importId);
        ImportStatus status = dataAccess.find(ImportStatus.class, importId);
        if (status == null) {
            Log.getCurrent().info("    status not found => create new status...");
            status = new ImportStatus(importId);
            // New rows start at version 0.
            status.setVersion(0);
            status.setImportCategory(importCategory);
            status.setImportDesc(importDescription);
            dataAccess.add(status);
        } else {
            Log.getCurrent().info("    status found => " + status.getImportId() + ":" + status.getImportLowerlimit()
                    + "-" + status.getImportHighterlimit() + "-" + status.getLocker() + "-" + status.getLastTime());
        }
        return status;
    }

    /**
     * Permet de lire et locker l'import status. Si l'entite n'existe pas en base, elle est creee avant d'etre
     * lockee par dataAccess.lock(importStatus).
     */
    public static ImportStatus readAndLockStatus(DataAccessLayer dataAccess, String importId, String locker)
            throws Exception {
        // Creates the row if missing, since lockStatus only finds and would get null.
        readStatus(dataAccess, importId);
        return lockStatus(dataAccess, importId, locker);
    }

    /**
     * Permet de locker l'import status. L'entite est lockee par dataAccess.lock(importStatus), puis marquee
     * LOCKED avec le locker donne.
     */
    public static ImportStatus lockStatus(DataAccessLayer dataAccess, String importId, String locker)
            throws Exception {
        ImportStatus status = dataAccess.find(ImportStatus.class, importId);
        // Lock taken before the locker fields are written.
        dataAccess.lock(status);
        // The current locker is not checked here; it is replaced.
        status.setLocker(locker);
        status.setStatus(Status.LOCKED);
        dataAccess.update(status);
        return status;
    }

    /**
     * Deverouille le status d'import. Leve une exception si le status est encore locke par un id different de
     * celui passe en parametre.
     *
     * @see #forceUnlockStatus(DataAccessLayer, String, String)
     */
    public static void unlockStatus(DataAccessLayer dataAccess, ImportStatus status) throws Exception {
        unlockStatus(dataAccess, status.getImportId(), status.getLocker());
    }

    /**
     * Deverouille le status d'import. Leve une exception si le status est encore locke par un id different de
     * celui passe en parametre.
     *
     * @see #forceUnlockStatus(DataAccessLayer, String, String)
     */
    public static void unlockStatus(DataAccessLayer dataAccess, String importId, String locker) throws Exception {
        ImportStatus status = dataAccess.find(ImportStatus.class, importId);
        // A missing row is a no-op.
        if (null == status) {
            return;
        }
        // Null-safe comparison: a null locker matches only a null stored locker.
        if (!ObjectUtils.equals(locker, status.getLocker())) {
            throw new LockedStatusException(status);
        }
        status.setStatus(Status.FREE);
        status.setLocker(null);
        dataAccess.update(status);
    }

    /**
     * Force le deverouillage du status d'import. Debloque le statut quel que soit le "locker". A n'utiliser
     * que a bon escient ie il faut etre sur qu'il ne se passe plus rien.
     *
     * @see #unlockStatus(DataAccessLayer, String, String)
     */
    public static void forceUnlockStatus(DataAccessLayer dataAccess, String importId, String locker) throws Exception {
        ImportStatus status = dataAccess.find(ImportStatus.class, importId);
        if (null == status) {
            return;
        }
        status.setStatus(Status.FREE);
        status.setLocker(null);
        dataAccess.update(status);
    }

    /**
     * Runs read, lock, runner and unlock inside one statusFactory execution, on the same
     * DataAccessLayer.
     */
    public static void execute(String statusId, String processId, EJBBaseFactory statusFactory,
            final ImportStatusRunner runner) throws Exception {
        statusFactory.execute(false, statusTransaction -> doExecute(statusId, processId, runner, statusTransaction));
    }

    private static void doExecute(String statusId, String processId, final ImportStatusRunner runner,
            final DataAccessLayer statusTransaction) throws Exception {
        ImportStatus status = doReadStatus(statusId, processId, statusTransaction);
        try {
            runner.run(status);
        } finally {
            // Unlock runs even when the runner throws. If the unlock itself throws, for example
            // LockedStatusException after another process took the status, that exception replaces
            // the runner's.
            ImportStatus.unlockStatus(statusTransaction, statusId, processId);
        }
    }

    private static ImportStatus doReadStatus(String statusId, String processId,
            final DataAccessLayer statusTransaction) throws Exception {
        // Only guarantees the row exists; lockStatus reads it again.
        ImportStatus status = ImportStatus.readStatus(statusTransaction, statusId);
        status = ImportStatus.lockStatus(statusTransaction, statusId, processId);
        return status;
    }
}
