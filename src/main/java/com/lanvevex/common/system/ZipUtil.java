/*
 * Extracts every entry of a zip archive into a target directory and reports progress after each
 * entry. unzipFile checks each name with ensureInsideDir before writing anything. It then creates
 * the directory, or streams the file to the path from getOutputFile, which also creates missing
 * parent folders.
 */
package com.lanvevex.common.system;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipUtil {
    
    /**
     * Receives the number of entries handled so far and the archive's total entry count.
     */
    public static interface ProgressListener {
        public void onProgress(int progress, int max);
    }
    
    /**
     * Returns 0 when it finishes; failures come out as ZipException or IOException, and the
     * finally block closes the archive either way. progressListener is called with no null check,
     * so callers must pass one.
     */
    public static int unzipFile(File zipFile, String dstDir, boolean overwrite, 
            ProgressListener progressListener) 
    throws ZipException, IOException {
        ZipFile zipFile2 = new ZipFile(zipFile);
        int zipSize = zipFile2.size();
        Enumeration<?> entries = zipFile2.entries();
        byte[] buffer = new byte[1024];
        int unzipSize = 0;
        try {
        while(entries.hasMoreElements()){
            ZipEntry ze = (ZipEntry)entries.nextElement();
            ensureInsideDir(dstDir, ze.getName());
            if(ze.isDirectory()){
                Log.d("upZipFile", "dir ze.getName() = " + ze.getName());
                String str_Dir = dstDir+ze.getName();
                File temp_comUE1File = new File(dstDir, ze.getName());
                temp_comUE1File.mkdirs();
            }else {
                Log.d("upZipFile", "file ze.getName() = " + ze.getName());
                boolean unzipThisFile = true;
                // An existing file is kept when overwrite is false but still counts toward
                // progress; this call already creates the parent directories.
                if(getOutputFile(dstDir,ze.getName()).exists()) {
                    unzipThisFile = overwrite;
                }
                if(unzipThisFile) {
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(getOutputFile(dstDir,ze.getName()),false));
                    try {
                        InputStream is = new BufferedInputStream(zipFile2.getInputStream(ze));
                        try {
                            int readLen = 0;
                            while ((readLen = is.read(buffer, 0, 1024)) != -1) {
                                os.write(buffer, 0 , readLen);
                            }
                        } finally {
                            is.close();
                        }
                    } finally {
                        os.close();
                    }
                }
            }
            unzipSize++;
            // Directories count too: three entries report 1/3, 2/3 and 3/3, and an empty archive
            // reports nothing.
            progressListener.onProgress(unzipSize,zipSize);
        }
        } finally {
            zipFile2.close();
        }
        Log.d("upZipFile", "finish");
        return 0;
    }
    
     /**
      * Rejects names that resolve outside dstDir after canonicalisation: with dstDir /a/out, the
      * name ../y resolves to /a/y and throws. The separator-terminated prefix stops a sibling such
      * as /a/outer from passing the prefix test, and a name that resolves to dstDir itself is
      * allowed.
      */
     private static void ensureInsideDir(String dstDir, String name) throws IOException {
         String basePath = new File(dstDir).getCanonicalPath();
         String targetPath = new File(dstDir, name).getCanonicalPath();
         String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
             throw new ZipException("Entry is outside of the target dir: " + name);
         }
     }

     /**
      * Splits on / and makes every part except the last a directory: a/b/c.txt creates dstDir/a/b
      * and returns dstDir/a/b/c.txt.
      */
     public static File getOutputFile(String dstDir, String name) {
         String[] strs = name.split("/");
         File ret = new File(dstDir);
         if(strs.length > 0) {
             for(int i = 0;i<strs.length - 1;i++) {
                 ret = new File(ret,strs[i]);
             }
            Log.d("upZipFile", "1ret = "+ret);
             if(!ret.exists()) {
                 ret.mkdirs();
             }
             ret = new File(ret,strs[strs.length - 1]);
          Log.d("upZipFile", "2ret = "+ret);
         }
         return ret;
     }

}
