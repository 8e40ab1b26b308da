/*
 * A file-chooser filter that accepts directories and any file whose lowercased name ends with one
 * of the given extension strings. It describes itself by joining those extensions into one phrase.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtFileFilter extends FileFilter {
    private String[] extensions;

    public ExtFileFilter(String ext) {
        this(new String[] { ext });
    }

    public ExtFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    public boolean accept(File f) {
        if (f.isDirectory() || matches(f.getName().toLowerCase())) { //directories are always accepted
            return true;
        }
        return false;
    }

    private boolean matches(String name) {
        for (String ext : extensions) {
            // Each extension is matched as a plain suffix of the lowercased name, with no dot
            // added, so an extension must be lowercase to match.
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
    	String description = null;
    	
        switch (extensions.length) {
        case 1:
            description = extensions[0];
            break;
        case 2:
            description = extensions[0] + " or " + extensions[1];
            break;
        // Example: {"a","b","c"} gives "a, b or c". An empty array skips both the loop and the
        // final append and gives an empty string.
        default:
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < extensions.length - 2; i++) {
                builder.append(extensions[i]).append(", ");
            }
            if (extensions.length > 0) {
                builder.append(extensions[extensions.length - 2]).append(" or ").append(
                        extensions[extensions.length - 1]);
            }
            description = builder.toString();
            break;
        }
        
        return description;
    }
}
