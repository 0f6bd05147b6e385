package ch.dunes.vso.app.util;

import ch.dunes.io.InvalidObfuscatedFileException;
import ch.dunes.io.ObfuscatedFileManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Manages reading obfuscated files (version with header).
 * Appropriately handles the legacy (plain text) Policy definition files.
 */
public class PolicyFileManager extends ObfuscatedFileManager {

	public PolicyFileManager(String path) {
		super(path);
	}
	
	protected String getContentName() {
		return "policy";
	}
	
    /**
     * Reads the content of the file.
     * This method takes care of legacy (not obfuscated) file load, by reading them
     * as plain text and storing the content as UTF-16 bytes.
     * @throws IOException 
     */
	public void readContent() throws IOException {
		boolean legacyFile = false;
		try {
			super.readContent();
		} catch (InvalidObfuscatedFileException e) {
			// legacy
			// Not a good file 
			// Try to read it and reset content
			legacyFile = true;
		}
		
		if (legacyFile){
			System.out.println("Legacy policy file !");
			// FileReader uses the platform default charset, so how legacy characters decode
			// depends on the host.
			FileReader fr = new FileReader(getfile());
			StringWriter writer = new StringWriter();
			int c = fr.read();

			while (c != -1) {
                // The reader is not closed if a read throws here.
                writer.write(c);   
                c = fr.read();   
			}
			writer.flush();
			fr.close();
			
			// Legacy text is stored as UTF-16 bytes so m_content matches what callers expect for
			// decoded content; getBytes with "UTF-16" also adds a byte-order mark.
			m_content = writer.getBuffer().toString().getBytes("UTF-16");
		}
	}
 }
