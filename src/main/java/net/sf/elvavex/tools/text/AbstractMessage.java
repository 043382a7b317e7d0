/*
 * Collects log rows of five severities in an in-memory detail buffer, mirrors rows flagged as
 * summary into a second buffer, and passes each row to the subclass callbacks unless quiet is set.
 * The info, addText, addError, addWarning, addDebug and addSucces variants all go through the
 * private addText. pushLevel and popLevel also append group delimiters directly, so all row and
 * group markup comes from the four abstract prefix/suffix getters. Before each new row the detail
 * buffer is cut down by character count and, if configured, by row count. toString prints the
 * summary section, when there is one, ahead of the details. The error flag and the progression
 * values are separate state, updated alongside the text.
 */
package net.sf.elvavex.tools.text;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Permet de tracer des informations, warnings et des exceptions. Les traces
 * sont reçues au fur et à mesure. Les traces sont mises en mémoire dans un
 * StringBuffer.
 */
public abstract class AbstractMessage {

    /**
     * addText uses the Type to choose the colour wrapper and the callback; only Error also sets
     * hasErrors.
     */
    public enum Type {
        Debug, Info, Error, Warning, Success
    }

    /**
     * Detail buffer holding every row; clear and setText replace it, and addText trims it from the
     * front.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Les résumés stockés dans cet objet. On stocke uniquement ceux ajoutés via
     * les méthodes qui on le paramètre summary à TRUE
     */
    private StringBuffer summary = new StringBuffer();

    private String title = "";

    private final boolean timed;
    /**
     * Created only when timed is true, and addText reads it only under that same test.
     */
    private final SimpleDateFormat sdf;

    private boolean hasErrors = false;

    /**
     * When true, every on* callback is skipped, but rows are still buffered exactly as in the
     * non-quiet case.
     */
    private final boolean quiet;

    /**
     * Both stay null until setProgression or setMaxProgression is called, and clear sets them back
     * to null.
     */
    private Integer maxProgression;
    private Integer currentProgression;

    /**
     * Cree un objet pour stocker les traces
     *
     * @param timed préfixe chaque trace par la date et l'heure
     * @param quiet n'appelle pas les méthodes de notification
     */
    public AbstractMessage(boolean timed, boolean quiet) {
        this.timed = timed;
        this.quiet = quiet;
        if (timed) {
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        } else {
            sdf = null;
        }
    }

    /**
     * Ajoute tous les logs et les résumés de l'autre message.
     *
     * @param message
     */
    public void add(AbstractMessage message) {
        // Appends the other message's summary and detail text after this one's. Title, lastText
        // and progression are not copied, and the error flag can only be switched on here, never
        // off.
        this.summary.append(message.summary);
        this.sb.append(message.sb);
        if (message.hasErrors) {
            hasErrors = true;
        }
    }

    /**
     * RAZ. Remise à zero des messages
     */
    public void clear() {
        // The summary buffer, maxSize, maxRows, timed and quiet are left as they are; only
        // details, title, last text, progression and the error flag are reset.
        lastText = null;
        this.title = "";
        sb = new StringBuffer();

        maxProgression = null;
        currentProgression = null;
        hasErrors = false;
    }

    @Override
    public String toString() {

        String res = "";

        // The header and separators appear only when a summary exists; otherwise the result is
        // exactly the detail buffer.
        if (summary.length() > 0) {
            res += "================  R\u00e9sum\u00e9  ==========================";
            res += summary;
            res += "====================================================<br>";
            res += "================= D\u00e9tails ==========================";
        }

        res += sb.toString();

        return res;
    }

    public void setText(String text) {
        // Replaces only the detail text; summary, hasErrors and lastText keep their values.
        sb = new StringBuffer(text);
    }

    /**
     * Formatted text of the latest row, including rows written by pushLevel and popLevel(text);
     * null until the first row and after clear.
     */
    private String lastText = null;

    /**
     * Builds one row as prefix, optional colour tag, optional timestamp, text, optional closing
     * tag and suffix. It writes the row to the detail buffer, writes the same pieces to the
     * summary when summary is true, and then fires the matching callback.
     */
    private void addText(String text, Type type, Throwable e, boolean summary, Object... args) {

        // Keeps the last maxSize characters and marks the cut. With maxSize 10 and a 14-character
        // buffer, 4 characters are removed and "[...]" is prepended, so the buffer is 15
        // characters before the new row is added.
        if (sb.length() > getMaxSize()) {
            sb.delete(0, sb.length() - getMaxSize());
            sb.insert(0, "[...]");
        }
        // Row trimming is also done before appending, so it counts only rows that already exist.
        if (getMaxRows() > 0) {
            limitRows();
        }

        // Formatting runs only when arguments are passed, so texts sent through the non-O methods
        // keep any braces or quotes as written; an O call with no arguments is not formatted
        // either.
        if (args != null && args.length > 0) {
            text = MessageFormat.format(text, args);
        }

        this.lastText = text;

        if (type == Type.Error) {
            hasErrors = true;
        }

        sb.append(getRowPrefix());
        if (summary) {
            this.summary.append(getRowPrefix());
        }

        // Computed once so that the detail and summary copies carry the same timestamp.
        String dateS = null;
        if (timed) {
            dateS = sdf.format(new Date()) + ": ";
        }

        switch (type) {
            case Debug:
                if (timed) {
                    sb.append(dateS);
                    if (summary) {
                        this.summary.append(dateS);
                    }
                }
                sb.append(text);
                if (summary) {
                    this.summary.append(text);
                }
                if (!quiet) {
                    onDebug(text);
                }
                break;


            case Info:
                if (timed) {
                    sb.append(dateS);
                    if (summary) {
                        this.summary.append(dateS);
                    }
                }
                sb.append(text);
                if (summary) {
                    this.summary.append(text);
                }
                if (!quiet) {
                    onNormal(text);
                }
                break;

            case Error:
                sb.append("<font color=red>");
                if (summary) {
                    this.summary.append("<font color=red>");
                }
                if (timed) {
                    sb.append(dateS);
                    if (summary) {
                        this.summary.append(dateS);
                    }
                }
                // A non-null throwable is appended after ": " inside the red tag, e.g. "Load
                // failed: java.io.IOException: disk".
                sb.append(text + (e != null ? ": " + e.toString() : "") + "</font>");
                if (summary) {
                    this.summary.append(text + (e != null ? ": " + e.toString() : "") + "</font>");
                }
                if (!quiet) {
                    onError(text, e);
                }
                break;

            case Warning:
                sb.append("<font color=orange>");
                if (summary) {
                    this.summary.append("<font color=orange>");
                }
                if (timed) {
                    sb.append(dateS);
                    if (summary) {
                        this.summary.append(dateS);
                    }
                }
                sb.append(text + "</font>");
                if (summary) {
                    this.summary.append(text + "</font>");
                }
                if (!quiet) {
                    onWarn(text);
                }
                break;

            case Success:
                sb.append("<font color=green>");
                if (summary) {
                    this.summary.append("<font color=green>");
                }
                if (timed) {
                    sb.append(dateS);
                    if (summary) {
                        this.summary.append(dateS);
                    }
                }
                sb.append(text + "</font>");
                if (summary) {
                    this.summary.append(text + "</font>");
                }
                if (!quiet) {
                    onSuccess(text);
                }
                break;
        }

        sb.append(getRowSuffix());
        if (summary) {
            this.summary.append(getRowSuffix());
        }

    }

    /**
     * Character limit for the detail buffer, 200000 by default.
     */
    private int maxSize = 200000;

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Zero or a negative value turns row limiting off.
     */
    private int maxRows = 0;

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Keeps only the newest maxRows complete rows by scanning backwards for suffix/prefix pairs.
     * With prefix "[" and suffix "]", maxRows 2 and buffer "[a][b][c]", it finds "[c]" and then
     * "[b]" at index 3. It deletes the first 3 characters and prepends "[...]", giving
     * "[...][b][c]".
     */
    private void limitRows() {
        int maxRows = getMaxRows();
        if (maxRows <= 0) return;

        String start = getRowPrefix();
        String end = getRowSuffix();
        // Rows without delimiters (TXT) cannot be counted; getMaxSize still bounds them.
        if (start.isEmpty() || end.isEmpty()) return;

        // on remonte les lignes depuis la fin jusqu'à en compter maxRows
        int nbRows = 0;
        // Search starts at the end; each pass finds the last suffix at or before indexS, then the
        // prefix opening that row, and indexS becomes that prefix's position.
        int indexS = sb.length();
        do {
            int indexE = sb.lastIndexOf(end, indexS);
            indexS = sb.lastIndexOf(start, indexE);
            if (indexS >= 0) nbRows++;
        } while (nbRows < maxRows && indexS >= 0);

        // When indexS is 0 the kept rows already start the buffer, so nothing is cut; when fewer
        // than maxRows rows are found, the buffer stays whole.
        if (nbRows >= maxRows && indexS > 0) {
            sb.delete(0, indexS);
            sb.insert(0, "[...]");
        }
    }

    protected abstract void onSuccess(String text);

    protected abstract void onNormal(String text);

    protected abstract void onDebug(String text);

    protected abstract void onWarn(String text);

    protected abstract void onError(String message, Throwable error);

    protected abstract void onProgress(String message, int currentValue, int maxValue);

    protected abstract void onPush(String level);

    protected abstract void onPop();

    /**
     * addText wraps every row in these two delimiters, and limitRows counts rows by them; an empty
     * value for either disables row limiting.
     */
    protected abstract String getRowSuffix();

    protected abstract String getRowPrefix();

    /**
     * pushLevel appends this delimiter and popLevel appends the group suffix, to the details and
     * to a non-empty summary.
     */
    protected abstract String getGroupPrefix();

    protected abstract String getGroupSuffix();

    /**
     * Indique le nombre de caractères contenus dans cette instance. Ceci permet
     * de savoir si la méthode toString() va renvoyer une chaine vide ou non.
     *
     * @return le nombre de caractères contenus dans cette instance.
     */
    public int size() {
        // Counts only the detail buffer; summary text is not included.
        return sb.length();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void info(String text) {
        addText(text);
    }

    public void addText(String text) {
        addText(text, false);
    }

    /**
     * The O variants format the text with MessageFormat and the given arguments before logging.
     */
    public void addTextO(String text, Object... args) {
        addText(text, Type.Info, null, false, args);
    }


    public void addText(String text, boolean summary) {
        addText(text, Type.Info, null, summary);
    }

    public void addError(String text) {
        addError(text, null, false);
    }

    public void addErrorO(String text, Object... args) {
        addText(text, Type.Error, null, false, args);
    }

    public void addError(String text, Exception e) {
        addError(text, e, false);
    }

    public void addError(String text, boolean summary) {
        addError(text, null, summary);
    }

    public void addError(String text, Throwable e) {
        addError(text, e, false);
    }

    public void addError(String text, Throwable e, boolean summary) {
        addText(text, Type.Error, e, summary);
    }


    public void addWarning(String text) {
        addText(text, Type.Warning, null, false);
    }

    public void addWarning(String text, boolean summary) {
        addText(text, Type.Warning, null, summary);
    }

    public void addWarningO(String text, Object... args) {
        addText(text, Type.Warning, null, false, args);
    }

    public void addDebug(String text) {
        addText(text, Type.Debug, null, false);
    }

    public void addDebug(String text, boolean summary) {
        addText(text, Type.Debug, null, summary);
    }

    public void addDebugO(String text, Object... args) {
        addText(text, Type.Debug, null, false, args);
    }

    public void addSucces(String text) {
        addText(text, Type.Success, null, false);
    }

    public void addSucces(String text, boolean summary) {
        addText(text, Type.Success, null, summary);
    }

    public void addSuccesO(String text, Object... args) {
        addText(text, Type.Success, null, false, args);
    }

    public void pushLevel() {
        pushLevel("", "");
    }

    public void pushLevel(String message) {
        pushLevel("", message);
    }

    /**
     * Writes the message as an Info row first, even when it is empty, then fires onPush and opens
     * the group. The summary receives the group prefix only if it already holds text.
     */
    public void pushLevel(String level, String message) {
        addText(message);
        if (!quiet) {
            onPush(level);
        }
        sb.append(getGroupPrefix());
        if (summary.length() > 0) { // s'il y a un résumé alors on le marque.
            summary.append(getGroupPrefix());
        }
    }

    /**
     * Closing a group does not check that a matching pushLevel happened.
     */
    public void popLevel() {
        if (!quiet) {
            onPop();
        }
        sb.append(getGroupSuffix());
        if (summary.length() > 0) { // s'il y a un résumé alors on le marque.
            summary.append(getGroupSuffix());
        }
    }

    /**
     * The text is logged inside the group, before the group suffix is appended.
     */
    public void popLevel(String text) {
        addText(text);
        popLevel();
    }


    public boolean hasErrors() {
        return hasErrors;
    }

    /**
     * On reinitialise le résumé.
     *
     * @param summary
     */
    public void setSummary(StringBuffer summary) {
        // Stores the given buffer itself, so later summary rows are appended into the caller's
        // object.
        this.summary = summary;
    }

    /**
     * Returns the live buffer, not a copy.
     */
    public StringBuffer getSummary() {
        return summary;
    }

    public Integer getMaxProgression() {
        return maxProgression;
    }

    public Integer getCurrentProgression() {
        return currentProgression;
    }

    /**
     * Both values are stored before notification, so a callback that reads the getters sees the
     * new values.
     */
    public void setProgression(String message, int currentValue, int maxValue) {
        this.currentProgression = currentValue;
        this.maxProgression = maxValue;


        if (!quiet) {
            onProgress(message, currentValue, maxValue);
        }


    }

    public String getLastText() {
        return this.lastText;
    }

    public void setProgression(String message, int currentValue) {
        // Keeps the stored maximum, or 0 if none has been set.
        setProgression(message, currentValue, null == maxProgression ? 0 : maxProgression);
    }

    public void setMaxProgression(int maxValue) {
        maxProgression = maxValue;
    }

    /**
     * Adds to the current value, starting from 0 if none is set. With current 5, increment 3 and
     * maximum 10, it reports 8 out of 10.
     */
    public void addProgression(String message, int currentValue) {
        Integer cp = getCurrentProgression();
        if (cp == null) {
            cp = 0;
        }
        setProgression(message, cp + currentValue, null == maxProgression ? 0 : maxProgression);
    }
}
