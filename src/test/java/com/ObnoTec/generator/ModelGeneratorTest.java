/*
 * Runs ModelGenerator in a separate JVM inside a temporary folder and compares its output with the
 * model classes in src/main/java/com/ObnoTec/model. modelLines reduces each file to the lines that
 * define the model. The comparison therefore covers the file names and those lines, not the whole
 * text.
 */
package com.obnotec.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

public class ModelGeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The lines that carry the model, KEEP sections aside: declarations, the SQL and property
     * lines, table creation and DAO registration (the given files differ from the generator's
     * output in comments, imports and annotations only).
     */
    private static String modelLines(File file) throws Exception {
        StringBuilder lines = new StringBuilder();
        // keep is true from a "// KEEP " marker that does not end in " END" until the next marker
        // that does; the lines in between are skipped.
        boolean keep = false;
        for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("// KEEP ")) {
                keep = !trimmed.endsWith(" END");
            } else if (!keep && trimmed.matches("(public|protected|private|\").*|.*(new Property\\(|execSQL|Table\\(db|registerDao).*")) {
                lines.append(trimmed).append('\n');
            }
        }
        return lines.toString();
    }

    @Test
    public void generatesTheModelTheAppHolds() throws Exception {
        // the README's command: run in the folder that holds SharedModels/src/main/java
        File root = folder.getRoot();
        assertTrue(new File(root, "SharedModels/src/main/java").mkdirs());
        // A new JVM with the test's class path runs the generator's main, with the temporary
        // folder as its working directory and its output on the test's console.
        Process generator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), ModelGenerator.class.getName())
                .directory(root).inheritIO().start();
        // Exit code 0 is required before any file is compared.
        assertEquals(0, generator.waitFor());

        File generated = new File(root, "SharedModels/src/main/java/com/obnotec/model");
        // The path is relative, so the test must run from the project folder; the generated
        // package folder is lower-case obnotec, the reference one ObnoTec.
        File model = new File("src/main/java/com/ObnoTec/model");
        // Both sides are sorted sets, so the same file names must exist on each side, in any
        // order.
        assertEquals(new TreeSet<String>(Arrays.asList(model.list())), new TreeSet<String>(Arrays.asList(generated.list())));
        for (String name : generated.list()) {
            assertEquals(name, modelLines(new File(model, name)), modelLines(new File(generated, name)));
        }
    }
}
