/*
 * A lazily created singleton whose method builds a File object from a directory and a child name
 * without touching the file system.
 */
package com.torrarex.android.simplyreliable.util;

import java.io.File;

public class FileFactory {
	
	private static FileFactory fileFactory;
	
	private FileFactory() {
		
	}
	
	public synchronized static FileFactory getInstance() {
		if( fileFactory == null )
			fileFactory = new FileFactory();
		return fileFactory;
	}
	
	public File createFileWithDirectoryAndFileName(File directory, String fileName) {
		return new File(directory, fileName);
	}
	
}
