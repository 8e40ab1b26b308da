/*
 * A file-chooser filter that accepts directories and any file whose lowercased name ends with one
 * of the given extensions, written with or without a leading dot.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExportFileFilters extends FileFilter {
    //Accept all directories and all files with one of the given extensions.
    protected String[] ext;
    protected String desc;
    public ExportFileFilters(String[] ext, String desc) {
    	this.ext = ext;
    	// Lowercases the caller's array in place. A null array makes accept reject every file that
    	// is not a directory.
    	if (ext!=null)
        	for (int i=0; i<ext.length; i++)
        		ext[i]=ext[i].toLowerCase();
    	this.desc = desc;    	
    }
    public boolean accept(File f) {
    	if (f.isDirectory()) return true;
    	String fileName=f.getName().toLowerCase();
    	if (ext==null) return false;
    	for (String e:ext) {
    		if (e.startsWith(".")) {
    			if (fileName.endsWith(e)) return true;
    		} else if (fileName.endsWith("."+e)) return true;
    	}
    	return false;
    }
    public String getDescription() {
    	return desc;
    }
}
