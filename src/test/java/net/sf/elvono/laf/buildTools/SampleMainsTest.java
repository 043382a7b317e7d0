/*
 * Runs sample main methods in this JVM with System.out captured, and checks the output for
 * expected fragments. The DisplayColors sample needs a display, so displayColorsUnderXvfb starts
 * this class's own main in a child JVM under xvfb-run and reads what it prints.
 */
package net.sf.elvono.laf.buildTools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvatro.kary.ChildJvm;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.sf.elvavex.manifest.ManifestReader;
import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.date.CalendarFactory;
import net.sf.elvavex.tools.memory.MemoryTool;
import net.sf.fenrorio.data.ResultGroupper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample main methods run as written (those of the formatters: FormatersTest); DisplayColors under Xvfb.
 */
public class SampleMainsTest {

	@TempDir
	File dir;

	@Test
	void samplesRunAsWritten() throws Exception {
		// The console is kept so that the finally block restores it even when a sample throws.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			for (Class<?> sample : List.of(Money.class, CalendarFactory.class, ManifestReader.class, MemoryTool.class, ResultGroupper.class,
					GenerateColorStylesClass.class, Read.class)) {
				// The cast to Object passes the empty array as the single main argument and stops
				// it being spread as varargs.
				sample.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			}
		} finally {
			System.setOut(console);
		}
		String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("EUR 100.00") && printed.contains("Semaine") && printed.contains("Aliceblue(StylesColor.FG_Aliceblue),")
				&& printed.contains("f0f8ff"), printed);
	}

	/** In a JVM under Xvfb: DisplayColors.main, then the titles of the frames it shows. */
	public static void main(String[] args) throws Exception {
		DisplayColors.main(args);
		// Waits for pending AWT events so the frames DisplayColors opens exist before they are
		// listed.
		EventQueue.invokeAndWait(() -> {});
		for (Frame frame : Frame.getFrames()) {
			System.out.println(frame.getTitle() + (frame.isShowing() ? " shown" : " hidden"));
		}
		// Exits explicitly, since live AWT threads would otherwise keep the child JVM running.
		System.exit(0);
	}

	@Test
	void displayColorsUnderXvfb() throws Exception {
		ProcessBuilder builder = ChildJvm.builder(dir, SampleMainsTest.class.getName());
		// "xvfb-run -a" is put before the java command so the child gets a free virtual display.
		builder.command().addAll(0, List.of("xvfb-run", "-a"));
		String out = ChildJvm.run(builder);
		// "Colors shown" comes from main's listing: a frame titled Colors that is showing.
		assertTrue(out.startsWith("0\n") && out.contains("Colors shown"), out);
	}
}
