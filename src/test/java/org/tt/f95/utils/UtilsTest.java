/*
 * Exercises Utils directly on files in a temporary folder: the three copy options, include and
 * exclude patterns, log appending, chmod and the null/empty string check.
 */
package org.tt.f95.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tt.f95.utils.Utils.CopyFolderOptions;
import org.tt.f95.utils.Utils.CopyType;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the file together with any missing parent folders and writes its own relative path
	 * into it as content.
	 */
	private File file(String path) throws Exception {
		File file = new File(tmp.getRoot(), path);
		FileUtils.writeStringToFile(file, path, "UTF-8");
		return file;
	}

	@Test
	public void copyFoldersFollowsTheOption() throws Exception {
		File from = file("from/a.txt").getParentFile();
		File to = file("to/old.txt").getParentFile();
		// The target folder already exists, so nothing is copied.
		Utils.copyFolders(from, to, CopyFolderOptions.NO_COPY_IF_DIRECTORY_EXISTS, CopyType.exclude);
		assertFalse(new File(to, "a.txt").exists());
		// OVERWRITE copies into the existing folder and keeps old.txt.
		Utils.copyFolders(from, to, CopyFolderOptions.OVERWRITE, CopyType.exclude);
		assertTrue(new File(to, "a.txt").exists() && new File(to, "old.txt").exists());
		// DELETE_IF_EXISTS_AND_COPY empties the target first, so old.txt is gone.
		Utils.copyFolders(from, to, CopyFolderOptions.DELETE_IF_EXISTS_AND_COPY, CopyType.exclude);
		assertTrue(new File(to, "a.txt").exists());
		assertFalse(new File(to, "old.txt").exists());
	}

	@Test
	public void copyFoldersMatchesWholeNamesAndDescendsIntoFolders() throws Exception {
		file("from/a.log");
		file("from/sub/b.logx");
		file("from/sub/c.log");
		File from = new File(tmp.getRoot(), "from");
		// ".*\.log" must match the whole name: b.logx survives exclusion and is left out under
		// include, and c.log in sub/ shows that nested folders are filtered too.
		File out = Utils.copyFolders(from, new File(tmp.getRoot(), "ex"), CopyFolderOptions.OVERWRITE, CopyType.exclude, ".*\\.log");
		assertFalse(new File(out, "a.log").exists() || new File(out, "sub/c.log").exists());
		assertTrue(new File(out, "sub/b.logx").exists());
		out = Utils.copyFolders(from, new File(tmp.getRoot(), "in"), CopyFolderOptions.OVERWRITE, CopyType.include, ".*\\.log");
		assertTrue(new File(out, "a.log").exists() && new File(out, "sub/c.log").exists());
		assertFalse(new File(out, "sub/b.logx").exists());
	}

	@Test
	public void logAppendsALine() throws Exception {
		String log = new File(tmp.getRoot(), "x.log").getPath();
		Utils.log(log, "one");
		Utils.log(log, "two");
		// Each call adds its message plus a trailing newline.
		assertEquals("one\ntwo\n", FileUtils.readFileToString(new File(log), "UTF-8"));
	}

	@Test
	public void chmodSetsTheMode() throws Exception {
		File file = file("x.sh");
		// 0755 is octal, owner rwx and others r-x. A return of 0 means success.
		assertEquals(0, Utils.chmod(file.getPath(), 0755));
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
	}

	@Test
	public void isNullOrEmpty() {
		assertTrue(Utils.isNullOrEmpty(null));
		assertTrue(Utils.isNullOrEmpty(""));
		assertFalse(Utils.isNullOrEmpty("x"));
	}
}
