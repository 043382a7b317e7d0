/*
 * Wraps an iterator of print documents as a MultiDoc chain whose nodes each hold one document and
 * share the iterator.
 */
package net.sf.elvavex.tools.print;

import java.io.IOException;
import java.util.Iterator;

import javax.print.Doc;
import javax.print.MultiDoc;

public class SimpleMultiDoc implements MultiDoc {

    private final Iterator<Doc> docList;
    private Doc current;


    /**
     * Create an instance of MultiDoc.
     * 
     * @param pDocList
     *            List of document to print
     */
    public SimpleMultiDoc(final Iterator<Doc> pDocList) {
        this.docList = pDocList;
        // The iterator must have a document, else next throws NoSuchElementException.
        this.current = docList.next();
    }


    @Override
    public Doc getDoc() throws IOException {
        return this.current;
    }


    @Override
    public MultiDoc next() throws IOException {
        if (docList.hasNext()) {
            // Each call takes the next document from the shared iterator.
            return new SimpleMultiDoc(docList);
        } else {
            return null;
        }
    }
}
