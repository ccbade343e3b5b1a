/*
 * Unpacks a tar stream into a destination folder entry by entry, until the zero block that ends
 * the archive, and then closes the stream. Each 512-byte header gives the entry's name, size and
 * type. Long names and link targets from 'L' and 'K' entries carry over to the next header only.
 * Excluded names are skipped, as are files, directories and symlinks that resolve outside the
 * destination. Each regular file is passed to the subclass's reportProgress before it is written.
 */
package com.welveria.qtloader;

import android.annotation.SuppressLint;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

abstract class TarExtractor {
    final QtLoader qtLoader;
    DataInputStream input;

    TarExtractor(QtLoader qtLoader, InputStream inputStream) {
        this.qtLoader = qtLoader;
        this.input = new DataInputStream(inputStream);
    }

    /**
     * Rounds up to the 512-byte tar block size: 0 stays 0, 1 and 512 give 512, and 513 gives 1024.
     */
    int alignToBlock(int value) {
        return value % 512 == 0 ? value : value + (512 - value % 512);
    }

    /**
     * Removes every NUL character, not just trailing ones, and decodes with the platform default
     * charset.
     */
    String readNullTerminated(byte[] bytes) {
        return new String(bytes).replace("\0", "");
    }

    String readNullTerminatedAt(byte[] bytes, int start, int count) {
        return new String(bytes, start, count).replace("\0", "");
    }

    /**
     * Copies exactly size bytes in chunks of at most 4096. readFully throws EOFException if the
     * stream ends first.
     */
    void copyBytes(DataInputStream inputStream, OutputStream outputStream, int size) throws IOException {
        byte[] buffer = new byte[4096];
        while (size > 0) {
            int bytesToRead = Math.min(buffer.length, size);
            inputStream.readFully(buffer, 0, bytesToRead);
            size -= bytesToRead;
            outputStream.write(buffer, 0, bytesToRead);
        }
    }

    abstract void reportProgress(String name);

    /**
     * Compares canonical paths, so ".." segments and existing symlinks are resolved before the
     * check. The prefix includes the separator, so "/data/qt2" does not pass for base "/data/qt".
     */
    private boolean isWithin(String basePath, String path) throws IOException {
        String base = new File(basePath + "/").getCanonicalPath();
        String candidate = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return candidate.equals(base) || candidate.startsWith(prefix);
    }
    
    /**
     * Creates source as a link that points at target. It uses Os.symlink from API 21 and the ln
     * command before that, waiting for ln to finish.
     */
    void createSymlink(String target, String source) throws ErrnoException, IOException, InterruptedException {
        if (Build.VERSION.SDK_INT >= 21) {
            Os.symlink(target, source);
        } else {
            Process process = Runtime.getRuntime().exec(new String[] {"ln", "-s", target, source});
            process.waitFor();
        }
    }

    void extract(String destinationPath, String[] excludes) throws IOException {
        String lastReadName = null;
        String lastReadLinkName = null;
        String name = null;
        byte[] buffer = new byte[512];
        byte[] emptyBlock = new byte[512];

        for (;;) {
            input.readFully(buffer); // First 512 bytes is a header

            name = readNullTerminatedAt(buffer, 0, 100);

            //check if this block is empty, if so, archive end is met.
            if (Arrays.equals(buffer, emptyBlock)) {
                input.skipBytes(512); // Skip second block then. It must be empty too.
                input.close();
                break;
            }

            // Check for ustar header
            if (new String(buffer, 257, 5).equals("ustar")) {
                // The ustar prefix field, 155 bytes at offset 345, is joined to the 100-byte name
                // field with a slash.
                String alternativePathPrefix = readNullTerminatedAt(buffer, 345, 155);
                if (!alternativePathPrefix.equals("")) {
                    name = alternativePathPrefix + "/" + name;
                }
            }

            // A long name read from a preceding 'L' entry applies to this entry only.
            if (lastReadName != null) {
                name = lastReadName;
                lastReadName = null;
            }

            String targetPath = destinationPath + "/" + name;
            // The size is 11 octal digits at offset 124, so "00000001750" gives 1000. The value is
            // parsed into an int.
            int fileSize = Integer.parseInt(new String(buffer, 124, 11), 8);

            boolean isExcluded = false;
            // A pattern starting with "*" matches by suffix, so "*.a" excludes "lib/libQt5Core.a".
            // Any other pattern matches the path itself or anything below it: "include" excludes
            // "include/QtCore/qglobal.h" but not "includes/x".
            for (String exclude : excludes) {
                if (exclude.startsWith("*")) {
                    if (name.endsWith(exclude.substring(1))) {
                        isExcluded = true;
                    }
                } else {
                    if (name.startsWith(exclude + "/") || name.equals(exclude)) {
                        isExcluded = true;
                    }
                }
            }

            if (isExcluded) {
                // Skipping the padded size keeps the stream on the next header.
                input.skipBytes(alignToBlock(fileSize));
                continue;
            }

            char fileType = (char) buffer[156];

            // Only files, directories and symlinks get the containment check. 'L' and 'K' entries
            // write nothing, and other types are skipped below.
            if ((fileType == '2' || fileType == '5' || fileType == '0')
                    && !isWithin(destinationPath, targetPath)) {
                Log.w("CuteLoader", "Skipped file " + name + " outside of " + destinationPath);
                input.skipBytes(alignToBlock(fileSize));
                continue;
            }

            if (fileType == '2' || fileType == '5' || fileType == '0') {
                // Removes any existing entry first, so a stale file or link does not block the new
                // one. A non-empty directory is left as it is, because delete fails on it.
                new File(targetPath).delete();
            }

            switch (fileType) {
                case '5':
                    new File(targetPath).mkdirs();
                    input.skipBytes(alignToBlock(fileSize));
                    break;
                case 'L':
                case 'K':
                    byte[] readNameBytes = new byte[fileSize];
                    input.readFully(readNameBytes);
                    // The name data is read, then the rest of its block is skipped; for a 120-byte
                    // name that is 392 bytes.
                    input.skipBytes(alignToBlock(fileSize) - fileSize);
                    String readName = readNullTerminated(readNameBytes);
                    if (fileType == 'L') {
                        lastReadName = readName;
                    } else {
                        lastReadLinkName = readName;
                    }
                    break;
                case '2': // Symbolic link
                    String linkName = readNullTerminatedAt(buffer, 157, 100);
                    // A pending 'K' target replaces the 100-byte link field and is used up here.
                    linkName = lastReadLinkName != null ? lastReadLinkName : linkName;
                    lastReadLinkName = null;
                    // Resolve the link target against the directory containing the link.
                    String path = new File(targetPath).getParent() + "/" + linkName;
                    if (!isWithin(destinationPath, path)) {
                        Log.w("CuteLoader", "Skipped symlink " + targetPath + " to " + path
                                + " outside of " + destinationPath);
                    } else {
                        try {
                            // The link points at the resolved path, not the raw target text. A
                            // failure is only logged, and extraction goes on.
                            createSymlink(path, targetPath);
                        } catch (Exception e) {
                            Log.w("CuteLoader", "Failed to create symlink: "
                                    + targetPath + " " + path);
                            e.printStackTrace();
                        }
                    }
                    input.skipBytes(alignToBlock(fileSize));
                    break;
                case '0':
                    // Parent folders are created here because a file may come before its directory
                    // entry, or have none.
                    new File(targetPath).getParentFile().mkdirs();
                    reportProgress(name);
                    FileOutputStream outputStream = new FileOutputStream(targetPath);
                    try {
                        copyBytes(input, outputStream, fileSize);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    setFullPermissions(targetPath);

                    // Skips the padding after the data, so a 1000-byte file consumes 24 more bytes
                    // before the next header.
                    input.skipBytes(alignToBlock(fileSize) - fileSize);
                    break;
                default:
                    // Hard links, devices and other types produce only a warning.
                    Log.w("CuteLoader", "Skipped file " + name + " of type " + fileType);
                    input.skipBytes(alignToBlock(fileSize));
                    break;
            }
        }
    }

    /**
     * Marks the file readable, writable and executable. With these one-argument calls, the
     * permissions apply to the owner only.
     */
    @SuppressLint("NewApi")
    void setFullPermissions(String targetPath) {
        File target = new File(targetPath);
        target.setExecutable(true);
        target.setReadable(true);
        target.setWritable(true);        
    }
}
