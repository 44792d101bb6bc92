package dk.ixdefen.nsp.slalog.impl;

import java.io.File;
import java.util.Properties;

/**
 * The directory where configuration files are looked up when there is no classpath configuration file.
 * A directory that does not exist holds no files.
 */
public class SLALogConfigDirectory {

	/** Config and system property naming the configuration directory; the working directory when absent. */
	public static final String CONFIG_KEY_CONFIG_DIR = "dk.ixdefen.nsp.slalog.configuration.dir";

	private final File directory;

	private SLALogConfigDirectory(String directory) {
		this.directory = new File(directory);
	}

	/**
	 * @return the directory named by the system property {@link #CONFIG_KEY_CONFIG_DIR}, else the working directory
	 */
	public static SLALogConfigDirectory getDirectoryImplementation() {
		return new SLALogConfigDirectory(System.getProperty(CONFIG_KEY_CONFIG_DIR, System.getProperty("user.dir")));
	}

	/**
	 * @return the directory named by {@link #CONFIG_KEY_CONFIG_DIR} in the given properties, else as {@link #getDirectoryImplementation()}
	 */
	public static SLALogConfigDirectory getDirectoryImplementation(Properties properties) {
		String directory = properties.getProperty(CONFIG_KEY_CONFIG_DIR);
		return directory != null ? new SLALogConfigDirectory(directory) : getDirectoryImplementation();
	}

	public boolean hasFile(String name) {
		File file = new File(pathTo(name));
		return file.isFile() && file.canRead();
	}

	public String pathTo(String name) {
		return getAbsolutePath() + name;
	}

	/**
	 * @return the absolute path of the directory, ending in a separator
	 */
	public String getAbsolutePath() {
		return directory.getAbsolutePath() + File.separator;
	}
}
