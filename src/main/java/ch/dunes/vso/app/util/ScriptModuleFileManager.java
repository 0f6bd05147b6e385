package ch.dunes.vso.app.util;

import ch.dunes.io.InvalidObfuscatedFileException;
import ch.dunes.io.ObfuscatedFileManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

public class ScriptModuleFileManager extends ObfuscatedFileManager
{

	public ScriptModuleFileManager(String path)
	{
		super(path);
	}

	protected String getContentName()
	{
		return "action";
	}

	/** Fix the reading of a the content in a complete obfuscated file.
	 * If the file is a pure text file (old file implementation), all the file
	 * content are stored as is in the file.
	 */	 
	@Override
	public void readContent() throws IOException
	{
		boolean legacyFile= false;
		try
		{
			super.readContent();
		}
		catch (InvalidObfuscatedFileException e)
		{
			legacyFile= true;
		}
		if (legacyFile)
		{
			// Read file as normal text
			System.out.println("Legacy action file !");
			// FileReader uses the platform default charset to decode the legacy file.
			FileReader	fr= new FileReader(getfile());
			StringWriter writer= new StringWriter();
			int c= fr.read();
			while (c != -1)
			{
				writer.write(c);
				c= fr.read();
			}
			writer.flush();
			fr.close();
			// Content is stored as UTF-16 bytes, so readers of m_content must decode it with the
			// same charset.
			m_content= writer.getBuffer().toString().getBytes("UTF-16");
		}
	}
}
