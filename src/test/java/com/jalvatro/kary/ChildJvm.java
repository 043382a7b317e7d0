package com.jalvatro.kary;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program in a separate JVM whose working folder is given: the programs resolve their fixed
 * relative paths against the working folder, which a running JVM cannot change.
 */
public final class ChildJvm {

	/** java + the test class path + log folder, then the given arguments (main class or -jar, program arguments). */
	public static ProcessBuilder builder(File dir, String... javaArgs) {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-Dlog.dir.root=" + System.getProperty("log.dir.root", "target/logs"),
				"-cp", System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(javaArgs));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	/** Runs to the end (at most two minutes) and returns the exit code followed by the output. */
	public static String run(File dir, String... javaArgs) throws Exception {
		return run(builder(dir, javaArgs));
	}

	/** Same for a command made by {@link #builder} then changed (e.g. put under xvfb-run). */
	public static String run(ProcessBuilder builder) throws Exception {
		File out = File.createTempFile("out", ".txt", builder.directory());
		Process p = builder.redirectOutput(out).start();
		boolean done = p.waitFor(2, TimeUnit.MINUTES);
		if (!done) {
			p.destroyForcibly();
		}
		return (done ? p.exitValue() : "timeout") + "\n" + new String(Files.readAllBytes(out.toPath()));
	}
}
