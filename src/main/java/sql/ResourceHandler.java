/*
 * Loads config.properties into an in-memory Properties table when constructed. If the code-source
 * file name contains ".jar", the sql/config.properties entry is read from that jar; otherwise
 * config.properties is read as a resource beside this class. getResource reads from that table,
 * while setResource reloads the file and then changes the key only in the table.
 */
package sql;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ResourceHandler {
	Properties properties = new Properties();

	public ResourceHandler() {
		try {
			JarFile jarFile = null;
			InputStream inputStream;
			String location = ResourceHandler.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			String jarName[] =location.split("/");
			String jarFileName = jarName[jarName.length-1];
			// The location is URL-encoded, so spaces in the jar's file name appear as %20.
			jarFileName = jarFileName.replaceAll("%20", " ");
			if(jarFileName.contains(".jar"))
			{
				// toURI yields a decoded path for File, unlike the raw getPath string used above.
				jarFile = new JarFile(new File(ResourceHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
				JarEntry entry = jarFile.getJarEntry("sql/config.properties");
				inputStream = jarFile.getInputStream(entry);
			}
			else
			{
				inputStream = ResourceHandler.class.getResourceAsStream("config.properties");
			}
			
			// If the resource is missing, inputStream is null and the exception is caught, leaving
			// the table empty so every getResource returns null.
			properties.load(inputStream);
			inputStream.close();
			if(jarFile != null)
			{
				jarFile.close();
			}
		} 
		catch (Exception e) 
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public String getResource(String key) {
		// Returns null for keys that are absent or when loading failed.
		return properties.getProperty(key);
	}
	
	public boolean setResource(String key, String value) {
		boolean check = false;
		try 
		{
			JarFile jarFile = null;
			InputStream inputStream;
			String location = ResourceHandler.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			String jarName[] =location.split("/");
			String jarFileName = jarName[jarName.length-1];
			jarFileName = jarFileName.replaceAll("%20", " ");
			if(jarFileName.contains(".jar"))
			{
				jarFile = new JarFile(new File(ResourceHandler.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
				JarEntry entry = jarFile.getJarEntry("sql/config.properties");
				inputStream = jarFile.getInputStream(entry);
			}
			else
			{
				inputStream = ResourceHandler.class.getResourceAsStream("config.properties");
			}
			
			// Reloading replaces entries from the file, so a value set by an earlier setResource
			// call for a key in the file is reset.
			properties.load(inputStream);
			inputStream.close();
			if(jarFile != null)
			{
				jarFile.close();
			}
			properties.setProperty(key, value);
			check = true;
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		return check;
	}
}
