/*
 * Runs the Utils plug-in jobs against a real OSGi framework started in this JVM, for manual use
 * from main and as shared setup for the tests. start launches the framework from the first
 * FrameworkFactory found, installs every class-path entry that has a bundle manifest plus the
 * plug-in folder, and starts them. utils, option and call then reach Utils only through reflection
 * on the copy loaded by the org.tt.f95 bundle. stop must follow every start, so callers put it in
 * a finally block.
 */
package org.tt.f95.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The host's part for Utils' plug-in jobs: starts Equinox in-process with every bundle on the class
 * path (target/classes is this project's bundle) and a plug-in folder, then copies the plug-in's
 * folder out with Utils.copyPluginFolders.
 * Arguments: pluginFolder path toFolder excludePattern...
 */
public class PluginExample {

	public static void main(String[] args) throws Exception {
		File pluginFolder = new File(args[0]);
		Framework framework = start(Files.createTempDirectory("osgi").toFile(), pluginFolder);
		try {
			// The plug-in is looked up by the same "reference:" location string that start used to
			// install it.
			String plugin = framework.getBundleContext().getBundle("reference:" + pluginFolder.toURI()).getSymbolicName();
			Class<?> utils = utils(framework);
			// The exclude patterns go in as a single String[] argument, so call passes them
			// through unchanged as the final vararg parameter.
			File to = (File) call(utils, "copyPluginFolders", plugin, args[1], args[2], option(utils, "CopyFolderOptions", "OVERWRITE"),
					option(utils, "CopyType", "exclude"), Arrays.copyOfRange(args, 3, args.length));
			System.out.println("Copied to " + to);
			File from = (File) call(utils, "getPluginFile", plugin, args[1]);
			for (File file : FileUtils.listFiles(to, null, true)) {
				// Maps each copied file back to its place under the extraction folder, e.g.
				// to/sub/c.txt becomes from/sub/c.txt, which is then looked up.
				File extracted = from.toPath().resolve(to.toPath().relativize(file.toPath())).toFile();
				System.out.println(file + " <- " + call(utils, "getFileMapping", extracted.getAbsolutePath()));
			}
		} finally {
			stop(framework);
		}
	}

	public static Framework start(File storage, File pluginFolder) throws Exception {
		// The framework is taken from the first FrameworkFactory that ServiceLoader finds; its
		// storage goes to the folder the caller passes.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Collections.singletonMap(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath()));
		framework.start();
		String classPath = System.getProperty("java.class.path") + File.pathSeparator + pluginFolder;
		for (String entry : classPath.split(File.pathSeparator)) {
			String name = symbolicName(new File(entry));
			// Entries without a Bundle-SymbolicName are skipped, and so is org.eclipse.osgi, which
			// already runs as the system bundle.
			if (name != null && !name.equals("org.eclipse.osgi")) {
				// A "reference:" location installs the folder or jar where it lies, without
				// copying it into storage.
				framework.getBundleContext().installBundle("reference:" + new File(entry).toURI());
			}
		}
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			// Fragments cannot be started, so only bundles without a Fragment-Host header are
			// started, and those keep any lazy activation policy they declare.
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
				bundle.start(Bundle.START_ACTIVATION_POLICY);
			}
		}
		return framework;
	}

	public static void stop(Framework framework) throws Exception {
		framework.stop();
		// Waits at most 30 seconds and ignores the event it returns.
		framework.waitForStop(30000);
	}

	private static String symbolicName(File entry) throws Exception {
		Manifest manifest = null;
		// A directory entry is read through its META-INF/MANIFEST.MF and a file entry as a jar;
		// anything else yields null.
		if (new File(entry, "META-INF/MANIFEST.MF").isFile()) {
			try (InputStream in = new FileInputStream(new File(entry, "META-INF/MANIFEST.MF"))) {
				manifest = new Manifest(in);
			}
		} else if (entry.isFile()) {
			try (JarFile jar = new JarFile(entry)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		// Drops directives, so "a.b;singleton:=true" becomes "a.b".
		return name == null ? null : name.split(";")[0].trim();
	}

	/** Utils as this project's bundle loads it, so that it sees the running Platform. */
	public static Class<?> utils(Framework framework) throws Exception {
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if ("org.tt.f95".equals(bundle.getSymbolicName())) {
				return bundle.loadClass(Utils.class.getName());
			}
		}
		throw new IllegalStateException("bundle org.tt.f95 is not installed");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object option(Class<?> utils, String type, String name) throws Exception {
		// Loads the nested enum by its binary name, e.g. Utils$CopyType, through the bundle's
		// loader. An unknown constant makes Enum.valueOf throw IllegalArgumentException.
		return Enum.valueOf((Class) utils.getClassLoader().loadClass(utils.getName() + "$" + type), name);
	}

	public static Object call(Class<?> utils, String method, Object... args) throws Exception {
		// Matches by name only, so the first public method with that name is invoked statically,
		// and args must fit its parameters.
		for (Method m : utils.getMethods()) {
			if (m.getName().equals(method)) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(method);
	}
}
