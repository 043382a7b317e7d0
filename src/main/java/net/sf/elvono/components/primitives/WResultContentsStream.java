/*
 * Turns a Result into downloadable Excel or CSV ByteContents. Each with... call stores its option
 * and rebuilds the contents at once, so the last call sets the final state; a null result yields
 * null contents. Writing is deferred in a ContentSupplier lambda unless eager mode is on. In eager
 * mode each rebuild writes the whole result to memory, which is why withEagerMode should come
 * last.
 */
package net.sf.elvono.components.primitives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.sf.fenrorio.conversion.ResultToCSV;
import net.sf.fenrorio.conversion.ResultToExcel;
import net.sf.fenrorio.conversion.ResultToExcelStyleProcessor;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.extensions.lang.CommonBundle_fr;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sf.elvono.laf.primitives.ByteContents.ContentSupplier;
import net.sourceforge.renrorex.model.Identifier;

public class WResultContentsStream extends WByteContentsStream {
	
	/** Serialisation id */
	private static final long serialVersionUID = 1L;
	
	/** The result to export. */
	private Result result;
	private boolean eagerMode;
	private boolean writeDone;
	private boolean forceCSV;
	private String encoding;
	private boolean displayColumnRemarks;
	private ResultToExcelStyleProcessor styleProcessor;
	private String filename;

	/** Initialize with name */
	public WResultContentsStream() {
		this(CommonBundle_fr.excelFile);
	}

	public WResultContentsStream(Identifier name) {
		super(name, (ByteContents)null);
	}
	
	public WResultContentsStream(String name) {
		super(name, (ByteContents)null);
	}
	
	public WResultContentsStream withResult(Result result) {
		this.result = result;
		updateContents();
		return this;
	}
	
	public WResultContentsStream withForceCSV(boolean csv) {
		forceCSV=csv;
		// Compares by reference: the name switches to the CSV label only while it is still the
		// default Excel one, so a custom name is kept.
		if(csv && this.getIName()==CommonBundle_fr.excelFile)
			this.setIName(CommonBundle_fr.csvFile);
		updateContents();
		return this;
	}
	
	public WResultContentsStream withEncoding(String encoding) {
		this.encoding = encoding ;
		updateContents();
		return this;
	}
	
	public WResultContentsStream withDisplayColumnRemarks(boolean displayColumnRemarks) {
		this.displayColumnRemarks = displayColumnRemarks;
		updateContents();
		return this;
	}
	
	public WResultContentsStream withStyleProcessor(ResultToExcelStyleProcessor styleProcessor) {
		this.styleProcessor = styleProcessor;
		updateContents();
		return this;
	}
	
	public WResultContentsStream withFilename(String filename) {
		this.filename = filename;
		updateContents();
		return this;		
	}
	
	/**
	 * Call this method if you want the contents to be generated in memory
	 * @return this
	 */
	public WResultContentsStream withEagerMode(boolean eagerMode){
		this.eagerMode = eagerMode;
		this.updateContents();
		return this;
	}
	
	private void updateContents() {
		ByteContents contents = generateContents();
		// A filename is set on the new contents at every rebuild; with no result there are no
		// contents to name.
		if(null!=contents && null != filename)
			contents.setFileName(filename);
		setContents(contents);		
	}

	/** Transforms the result to Excel or CSV contents. */
	private ByteContents generateContents() {
		if(null==result) return null;
		ContentSupplier content = null;
		
		// Transforms to Excel
		if (result.getRowCount() < ResultToExcel.SIZE_MAX && !forceCSV) {
			
			// Excel is chosen only when the row count is below ResultToExcel.SIZE_MAX and CSV is
			// not forced; a result at or above the limit, or with forceCSV set, goes to CSV.
			content = out -> {
				ResultToExcel toExcel = new ResultToExcel(result);
				
				// The lambda reads these fields when it runs, not when it is created.
				if(displayColumnRemarks)
					toExcel.setDisplayColumnRemarks(displayColumnRemarks);

				if(null!=styleProcessor) {
					toExcel.setStyleProcessor(styleProcessor);
				}
				
				toExcel.write(out);
			};			
		}
		// Transforms to CSV
		else {
			
			content = out -> {
				ResultToCSV toCsv = new ResultToCSV(result);
				if(null!=encoding) 
					toCsv.withEncoding(encoding);
				toCsv.toCSV(out);
			};
		}
		
		// Start eagerly fetching of the contents
		if(eagerMode && result.getRowCount()>0) {
			//Protection if called twice !
			if(writeDone){
				// Reached when eager mode writes again, for example when another with... call
				// follows withEagerMode(true); the whole result is converted once more.
				ElvoNoLogger.critical("Bad performances !! you should call eagerMode in last place !!");
			}
			
			// The buffered bytes are discarded after the write; the returned contents hold the
			// supplier, not these bytes.
			try(ByteArrayOutputStream baos = new ByteArrayOutputStream()){
				//Initialize the contents
				content.writeContentTo(baos);
				writeDone = true;
			} catch (IOException e){
				// IOException is rethrown unchecked, so the builder methods need not declare it.
				throw new RuntimeException(e);
			}
		}
		
		// Returns the contents in correct type
		if(result.getRowCount() < ResultToExcel.SIZE_MAX && !forceCSV) {
			// Repeats the earlier test so the MIME type matches the writer chosen above.
			return new ByteContents(ByteContents.ContentCategory.Link, "application/vnd.ms-excel", content);
		}else {
			return new ByteContents(ByteContents.ContentCategory.Link, "text/csv", content);
		}
	}	
	
}
