/*
 * Helpers for file names, size labels, byte and text reads and writes, and swapping one file for
 * another. Most failures are logged and become null, an empty result or false; writeFile and
 * writeText declare IOException and can pass errors on. Extension handling is split between
 * getExtension, which skips a leading dot, and removeExtension, which cuts at any last dot, and
 * createTempFileWithExtension combines both. writeText empties the file and then hands the text to
 * writeLine.
 */
package unnamed;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class FileExtensions {
    public static File createTempFileWithExtension(String fileName, File directory) {
        File tempFile;
        try {
            // For photo.jpg the prefix is photo and the suffix .tmp.jpg. A prefix under three
            // characters, as for ab.jpg or .hidden, makes createTempFile throw
            // IllegalArgumentException, which this catch does not handle.
            String suffix = ".tmp." + getExtension(fileName);
            tempFile = File.createTempFile(removeExtension(fileName), suffix, directory);
        } catch (IOException ex) {
            LogUtil.error(ex);
            tempFile = null;
        }

        return tempFile;
    }

    public static File writeFile(String directory, String fileName, byte[] fileBytes) throws IOException {
        File file = null;
        // Null bytes return null without touching the disk; write errors reach the caller after
        // the stream is closed.
        if (fileBytes != null) {
            OutputStream stream = null;

            try {
                file = new File(directory, fileName);
                file.getParentFile().mkdirs();
                stream = new FileOutputStream(file);
                stream.write(fileBytes);
                stream.flush();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        LogUtil.error(ex);
                    }
                }

            }
        }

        return file;
    }

    public static String formatSize(long size) {
        String formatted;
        if (size <= 0L) {
            formatted = "0";
        } else {
            String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // The unit index is the whole part of the base-1024 logarithm. 1536 gives about 1.06,
            // so index 1 and 1.5 KB; 500 gives index 0 and 500 B. Sizes of 1024^5 bytes or more
            // index past TB and throw.
            int unitIndex = (int) (Math.log10(size) / Math.log10(1024.0D));
            double value = size;
            double divisor = Math.pow(1024.0D, unitIndex);
            formatted = (new DecimalFormat("#,##0.#")).format(value / divisor) + " " + units[unitIndex];
        }

        return formatted;
    }

    public static String getExtension(String fileName) {
        String extension = "";
        int dotIndex = fileName.lastIndexOf('.');
        // A dot at index 0 does not start an extension, so .nomedia gives an empty string;
        // a.tar.gz gives gz, and a trailing dot gives an empty string.
        if (dotIndex > 0) {
            extension = fileName.substring(dotIndex + 1);
        }

        return extension;
    }

    public static List readLines(File file) {
        ArrayList lines = new ArrayList();
        // A missing file gives an empty list; a read error keeps the lines read so far.
        if (file.exists()) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(file));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ex) {
                LogUtil.error(ex);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        LogUtil.error(ex);
                    }
                }

            }
        }

        return lines;
    }

    public static void writeText(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // Deleting and recreating empties the file, and writeLine then adds the text and a line
        // separator. Errors inside writeLine are logged there and never reach this caller.
        file.delete();
        file.createNewFile();
        writeLine(file, text, false);
    }

    public static void writeLine(File file, String line, Boolean append) {
        PrintWriter writer = null;

        try {
            file.getParentFile().mkdirs();
            // A null append fails unboxing inside the try and is only logged.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(file, append)));
            writer.println(line);
        } catch (Exception ex) {
            LogUtil.error(ex);
        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }

        }
    }

    public static boolean replaceFile(File sourceFile, File target) {
        target.getParentFile().mkdirs();
        boolean targetExists = target.exists();
        // For /a/b.jpg this is the relative path .//a/b.jpg.bkp, resolved against the working
        // directory.
        File backup = new File("." + target.getAbsolutePath() + ".bkp");
        boolean replaced;
        // Moves the target aside first; if that fails, nothing is touched and false is returned.
        // After the source rename, the backup is deleted on success or renamed back on failure.
        if (!targetExists || target.renameTo(backup)) {
            replaced = sourceFile.renameTo(target);
            if (targetExists) {
                if (replaced) {
                    backup.delete();
                } else {
                    backup.renameTo(target);
                }
            }
        } else {
            replaced = false;
        }

        return replaced;
    }

    /**
     * Returns the first line that is not empty (a line of spaces counts), or null for a missing
     * file, a file with no such line, or a read error.
     */
    public static String readText(File file) {
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                String line;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    line = reader.readLine();
                    while (line != null && line.length() <= 0) {
                        line = reader.readLine();
                    }
                } catch (Throwable ex) {
                    // Closes the reader and rethrows to the outer catch, which logs the error.
                    if (reader != null) {
                        reader.close();
                    }
                    throw ex;
                }

                reader.close();
                return line;
            } catch (Exception ex) {
                LogUtil.error(ex);
            }
        }

        return null;
    }

    public static String removeExtension(String filename) {
        String baseName = null;
        if (filename != null) {
            // Cuts at the last dot anywhere, unlike getExtension: a.b.c gives a.b, .hidden gives
            // an empty string, and null gives null.
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex != -1) {
                baseName = filename.substring(0, dotIndex);
            } else {
                baseName = filename;
            }
        }

        return baseName;
    }

    public static String getFileExtension(File file) {
        return file == null ? "" : getExtension(file.getName());
    }

    public static byte[] readBytes(File file) {

        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int offset;
            int read;

            // read may return fewer bytes than asked, so the loop goes on from offset until the
            // array is full or the stream ends.
            for (offset = 0; offset < bytes.length; offset += read) {
                read = stream.read(bytes, offset, bytes.length - offset);
                if (read < 0) {
                    break;
                }
            }

            // A file that shrank after its length was taken ends early and yields null; bytes
            // added after that point are not read.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " +
                        file.getName());
            }
            return bytes;
        } catch (Exception ex) {
            LogUtil.error(ex);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    LogUtil.error(ex);
                }
            }
        }
    }

    public static boolean hasReadableSubdirectory(File directory) {
        boolean found = false;
        try {
            if (directory.canRead()) {
                // listFiles returns null for a non-directory or an I/O error; the exception that
                // follows is logged and false is returned.
                for (File subDir : directory.listFiles()) {
                    if (subDir.isDirectory() && subDir.canRead() && !subDir.isHidden()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.error(ex);
        }

        return found;
    }
}
