/*
 * Reads a workflow file through the superclass reader, which fills m_content. When that reader
 * rejects the file with its invalid-file exception, the file is reread as plain characters
 * instead. Those characters are stored in m_content as UTF-16 bytes. Other IOExceptions from the
 * superclass propagate to the caller.
 */
package ch.dunes.gui.workflow.util;

import ch.dunes.io.InvalidObfuscatedFileException;
import ch.dunes.io.ObfuscatedFileManager;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Class to read the physical (obfuscated) workflow file, falling back to
 * plain text for legacy files.
 */
public class WorkflowFileManager extends ObfuscatedFileManager
{

  public WorkflowFileManager(String path)
  {
    super(path);
  }

  protected String getContentName()
  {
    return "workflow";
  }

  public void readContent() throws IOException
  {
    boolean legacyFile = false;
    String cnt = null;
    try
    {
      super.readContent();
    }
    catch (InvalidObfuscatedFileException e)
    {
      // Only this exception type triggers the fallback; everything else from the superclass read
      // is rethrown unchanged.
      legacyFile = true;
    }
    if (legacyFile) {
      System.out.println("Legacy workflow file !");
      // FileReader decodes with the platform default charset, one character per read call.
      FileReader fr = new FileReader(getfile());
      StringWriter writer = new StringWriter();
      int c;
      for (c = fr.read(); c != -1; c = fr.read())
      {
        writer.write(c);
      }
      writer.flush();
      fr.close();
      // Java's "UTF-16" encoder writes a byte-order mark followed by big-endian bytes.
      m_content = writer.getBuffer().toString().getBytes("UTF-16");
    }
  }

}
