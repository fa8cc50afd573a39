/*
 * Unpacks an Eclipse plugin bundle's entries into that bundle's data area and copies directory
 * trees with regex-based include or exclude filtering. unpack(plugin) walks the bundle through the
 * recursive overload, copying each file and recording the extracted path against its source in
 * fileMapping, so getFileMapping only answers after unpacking. getPluginFile unpacks before it
 * resolves a path, and copyPluginFolders chains it into copyFolders. Both maps are static, so
 * results last for the life of the class.
 */
package org.tt.f95.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class Utils {


	/**
	 * Plugin IDs already unpacked; the stored value is only a marker.
	 */
	private static HashMap<String, String> unpackedPluginList = new HashMap<>();
	/**
	 * Maps the absolute path of each extracted copy to the absolute path of the file it came from.
	 */
	private static HashMap<String, String> fileMapping = new HashMap<>();

	/**
	 * Returns null for any path that unpack has not recorded; the key must be the exact absolute
	 * path.
	 */
	public static String getFileMapping(String fileName) {
		System.out.println("Search:"+fileName);
		return fileMapping.get(fileName);
	}
	
	/**
	 * Opens the file in append mode on each call and writes one line; I/O errors are printed, not
	 * thrown.
	 */
	public static void log(String where,String log) {
		FileWriter fw;
		try {
			fw = new FileWriter(where, true);
			fw.write(log+"\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isNullOrEmpty(String s)
	{
		if(s==null || s.isEmpty())
			return true;
		else
			return false;
	}

	public static File copyPluginFolders(String plugin,String path, String to, CopyFolderOptions option, CopyType copyType, String... excludeFiles) throws IOException {
		File fromDir = getPluginFile(plugin, path);
		File toDir = new File(to);
		return copyFolders(fromDir, toDir, option, copyType, excludeFiles);
	}

	/**
	 * Unpacks the whole plugin first, so the returned File points into an already filled data
	 * area.
	 */
	public static File getPluginFile(String plugin, String path) {
		unpack(plugin);
		Bundle bundle = Platform.getBundle(plugin);
		return  bundle.getDataFile(path);
	}

	/**
	 * Later calls for the same plugin return at once; the plugin is marked done even if some
	 * entries failed, because the recursive overload swallows IOExceptions.
	 */
	public static void unpack(String plugin) {
		if ( unpackedPluginList.containsKey(plugin)) return;
		
		unpack(plugin, "/");
		
		unpackedPluginList.put(plugin, "done");
		
	}

	protected static void unpack(String plugin, String path) {
		Bundle bundle = Platform.getBundle(plugin);
		System.out.println("Extract: "+plugin +" path:"+path);
		// Entry paths come back relative, with directories ending in "/", and are passed as-is to
		// the recursive call.
		Enumeration<String> fileNames = bundle.getEntryPaths(path); // "/" for everything
		while (fileNames != null && fileNames.hasMoreElements()) {
			try {
				String filename = fileNames.nextElement();
				File toFile = bundle.getDataFile(filename);
				URL entryURL = bundle.getEntry(filename);
				URL fileURL = FileLocator.toFileURL(entryURL);
				File fromFile = new File(fileURL.getFile());

				// Directories whose names start with "." are not recursed into but take the file
				// branch.
				if (fromFile.isDirectory() && !filename.startsWith(".")) {
					toFile.mkdir();
					unpack(plugin, filename);
				} else {
					System.out.println(fromFile + " --> " +toFile);
					Utils.log(new File(System.getProperty("java.io.tmpdir"), "xtext.log").getPath(),"unpack: "+fromFile + " --> " +toFile);
					// The mapping is recorded before the copy, so it exists even if copyFile then
					// fails.
					fileMapping.put(toFile.getAbsolutePath(),fromFile.getAbsolutePath());
					FileUtils.copyFile(fromFile, toFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If toDir exists, NO_COPY_IF_DIRECTORY_EXISTS returns it untouched, DELETE_IF_EXISTS_AND_COPY
	 * clears it first, and OVERWRITE copies over it; the final true keeps file dates.
	 */
	public static File copyFolders(File fromDir, File toDir, CopyFolderOptions option, CopyType copyType, String... excludeFiles) throws IOException {
		List<String> fileList = Arrays.asList(excludeFiles);
		if (toDir.exists()) {
			if (option == CopyFolderOptions.NO_COPY_IF_DIRECTORY_EXISTS) {
				System.out.println("DIRECTORY EXISTS! Skip!");
				return toDir;
			}

			if (option == CopyFolderOptions.DELETE_IF_EXISTS_AND_COPY) {
				System.out.println("Directory exists! Delete!");
				FileUtils.deleteDirectory(toDir);
			}

		}

		FileUtils.copyDirectory(fromDir, toDir, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Directories not starting with "." always pass, so the tree is walked; other
				// entries pass in exclude mode when no pattern matches the name, and in include
				// mode when one does. With include and "Makefile", only files named Makefile are
				// copied.
				boolean doCopy = (pathname.isDirectory() && pathname.getName().charAt(0)!='.') ||(copyType == CopyType.exclude && !Utils.contains(fileList, pathname.getName())) || (copyType == CopyType.include && Utils.contains(fileList, pathname.getName()));
				System.out.println("Copy "+pathname + " " + doCopy);
				return doCopy;
			}
		}, true);

		return toDir;
	}

	// entries in fileList are regular expressions
	public static boolean contains(List<String> fileList, String fileName) {
		// String.matches needs the whole name to match, so ".*\\.o" accepts "a.o" but not "a.obj".
		for (String fileCheck : fileList) {
			if (fileName.matches(fileCheck))
				return true;
		}
		return false;
	}
	
	/**
	 * Calls the private JDK method through reflection and returns its result, or -1 if the class
	 * or method cannot be reached or anything throws.
	 */
	public static int chmod(String filename,int mode) {
		 try {
		      Class<?> fspClass = Class.forName("java.util.prefs.FileSystemPreferences");
		      Method chmodMethod = fspClass.getDeclaredMethod("chmod", String.class,Integer.TYPE);
		      chmodMethod.setAccessible(true);
		      return  (Integer) chmodMethod.invoke(null, filename, mode);
		 }
		 catch(Throwable ex) {
		      return -1;
		 }
	}
	/**
	 * Chooses whether the excludeFiles patterns act as an allow list or a block list.
	 */
	public static enum CopyType {
		include, exclude
	}

	

	public static enum CopyFolderOptions {
		NO_COPY_IF_DIRECTORY_EXISTS,
		OVERWRITE,
		DELETE_IF_EXISTS_AND_COPY
	}
}
