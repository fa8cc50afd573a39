/*
 * Checks, inside a running framework, that copyPluginFolders copies the sample plug-in's files
 * folder minus .log files. It also checks that getFileMapping traces an extracted file back to its
 * source and that extraction happens only once.
 */
package org.tt.f95.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.launch.Framework;

public class PluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyPluginFoldersExtractsOnceAndMapsFiles() throws Exception {
		File pluginFolder = new File("src/test/resources/plugin");
		Framework framework = PluginExample.start(tmp.newFolder(), pluginFolder);
		try {
			Class<?> utils = PluginExample.utils(framework);
			File to = new File(tmp.getRoot(), "out");
			PluginExample.call(utils, "copyPluginFolders", "org.tt.f95.sample", "files", to.getPath(),
					PluginExample.option(utils, "CopyFolderOptions", "OVERWRITE"), PluginExample.option(utils, "CopyType", "exclude"),
					new String[] { ".*\\.log" });
			assertTrue(new File(to, "a.txt").isFile() && new File(to, "sub/c.txt").isFile());
			assertFalse(new File(to, "b.log").exists());

			// The extracted copy is expected in the plug-in bundle's own data area, under files/.
			File extracted = framework.getBundleContext().getBundle("reference:" + pluginFolder.toURI()).getDataFile("files/a.txt");
			assertEquals(new File(pluginFolder, "files/a.txt").getAbsolutePath(),
					PluginExample.call(utils, "getFileMapping", extracted.getAbsolutePath()));
			// Deleting the extracted file shows that a second getPluginFile call returns the same
			// folder without extracting again.
			assertTrue(extracted.delete());
			assertEquals(extracted.getParentFile(), PluginExample.call(utils, "getPluginFile", "org.tt.f95.sample", "files"));
			assertFalse(extracted.exists());
		} finally {
			PluginExample.stop(framework);
		}
	}
}
