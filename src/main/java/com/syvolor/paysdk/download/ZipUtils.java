/*
 * Verifies and extracts an archive on a new thread, reporting through the UnzipTask's callback.
 * Result codes are 0 for done or already done, 5 for a checksum mismatch and -1 for an exception.
 * An existing extract path counts as already done. When a checksum is given, the archive's MD5
 * must match it before unzip runs. unzip either extracts the single "data.png" entry for certain
 * game ids, or extracts every entry with per-entry progress and then writes a one-byte marker file
 * at the extract path. The counters and progressListener are static fields shared by all calls.
 */
package com.syvolor.paysdk.download;

import android.text.TextUtils;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.brand.BrandConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private static final String pathSeparator = File.separator;

    private static int totalEntries = 0;
    private static int extractedEntries = 0;
    private static long bytesRead = 0;
    private static UnzipTask progressListener = null;
    private static String unzipMessage = "Unzip ";

    /**
     * The extract path is the marker file that unzip writes after a full extraction, so its
     * presence skips all work.
     */
    public static void checkAndUnzip(final UnzipTask unzipTask) {
        new Thread() {
            @Override
            public void run() {
                String extractPath = unzipTask.getExtractPath();
                if (new File(extractPath).exists()) {
                    unzipTask.getCallback().onResult(0);
                    return;
                }
                LogUtil.d("Check zip begin time=" + System.currentTimeMillis());
                //增加MD5验证
                String md5Str;
                if (!StringUtil.isBlank(unzipTask.getChecksum())) {
                    unzipTask.getCallback().onStatus("MD5检验中... ");
                    // State 101 is sent before the checksum work starts.
                    unzipTask.getCallback().onStateChange(101);
                    try {
                        md5Str = FileDigest.digestOf(new File(unzipTask.getArchivePath()));
                        LogUtil.d("addtion resource md5==" + md5Str);
                        // The comparison ignores case, so upper- and lower-case hex both match.
                        if (md5Str.equalsIgnoreCase(unzipTask.getChecksum())) {
                            //开始解压资源
                            unzipTask.getCallback().onStatus(unzipMessage);
                            unzip(unzipTask);
                        } else {
                            unzipTask.getCallback().onResult(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        unzipTask.getCallback().onResult(-1);
                    }
                } else if (!StringUtil.isBlank(unzipTask.getChecksum())) {
                    //增加crc验证
                    unzipTask.getCallback().onStatus("CRC检验中... ");
                    unzipTask.getCallback().onStateChange(101);
                    boolean result = Crc32Verifier.verify(unzipTask.getArchivePath(), unzipTask.getChecksum());
                    if (!result) {
                        unzipTask.getCallback().onResult(5);
                    } else {
                        //开始解压资源
                        unzipTask.getCallback().onStatus(unzipMessage);
                        unzip(unzipTask);
                    }
                } else {
                    unzipTask.getCallback().onStatus(unzipMessage);
                    unzip(unzipTask);
                }
                LogUtil.d("Check zip end time=" + System.currentTimeMillis());
            }
        }.start();

    }

    private static void unzip(UnzipTask unzipTask) {
        progressListener = unzipTask;
        try {

            unzipTask.getCallback().onStatus(unzipMessage);
            final String archivePath = unzipTask.getArchivePath();
            final String destinationPath = unzipTask.getOutputDir();
            LogUtil.e("ZipUtils unzip began");
            String gameId = PaySdkConfig.getInstance(null).getGameId();
            if (!TextUtils.isEmpty(gameId) && (gameId.equals("koudaidazuozhan") || gameId.equals("koudaixunlianshien"))) {
                // these games only extract the single "data.png" entry
                ZipFile zipFile = null;
                try {
                    LogUtil.d(BrandConfig.channelName + " unzip, before unzip");
                    zipFile = new ZipFile(archivePath);
                    int BUFFER = 1024;
                    // If the archive has no "data.png" entry, ze is null and the next line throws.
                    // The result is then -1.
                    ZipEntry ze = zipFile.getEntry("data.png");
                    Long size = ze.getSize();
                    Integer zipSize = Integer.valueOf(size / 1024 + "");
                    // The entry size in KB divided by 100 gives the number of 1024-byte reads per
                    // progress step. For example, an entry of 1,024,000 bytes gives zipSize 1000
                    // and bnum 10, so about 1000 reads produce about 100 steps. Under 100 KB bnum
                    // is 0, so every read counts as a step.
                    Integer bnum = zipSize / 100;
                    LogUtil.d("Unzip ZipSize: " + size);
                    int count;
                    long ans = 0;
                    byte data[] = new byte[BUFFER];
                    int i = 0;
                    int unzipProgress = 0;
                    if (!ze.isDirectory()) {
                        LogUtil.d("upZipFile, file ze.getName() = " + ze.getName());
                        //如果是文件，就先创建一个文件，然后用io流把内容copy过去
                        File targetFile = ZipUtil.getOutputFile(destinationPath, "data.png");
                        // false opens the file for overwrite rather than append.
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(ZipUtil.getOutputFile(destinationPath, "data.png"), false));
                        InputStream is = null;
                        try {
                            is = new BufferedInputStream(zipFile.getInputStream(ze));
                            while ((count = is.read(data, 0, BUFFER)) != -1) {
                                os.write(data, 0, count);
                                i++;

                                ans += count;
                                if (i >= bnum) {
                                    unzipProgress++;
                                    if (progressListener != null) {
                                        progressListener.getCallback().onProgress(100, unzipProgress);
                                    }
                                    i = 0;
                                }
                            }
                            LogUtil.d("Unzip ZipSize after: " + ans);
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            os.close();
                        }

                    } else {
                        LogUtil.d("upZipFile, dir ze.getName() = " + ze.getName());
                        //如果是目录
                        String str = destinationPath + ze.getName();
                        File targetFile = new File(str);
                        targetFile.mkdir();
                    }


                    zipFile.close();


                    LogUtil.d(BrandConfig.channelName + " unzip, finish");
                    LogUtil.d(BrandConfig.channelName + " unzip, after unzip");
                    LogUtil.d(BrandConfig.channelName + " unzip, return result:0");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(BrandConfig.channelName + " unzip, unzip error");
                    // The rethrow reaches the outer catch, which reports -1; the finally still
                    // closes the archive.
                    throw e;
                } finally {
                    if (zipFile != null) {
                        zipFile.close();
                    }
                }

            } else {
                File source = new File(archivePath);
                // The ZipFile is opened only to count entries, which gives the progress total.
                ZipFile countFile = new ZipFile(archivePath);
                totalEntries = countFile.size();
                countFile.close();
                extractedEntries = 0;
                File destination = new File(destinationPath);
                ZipInputStream input = new ZipInputStream(new FileInputStream(source));
                try {
                    extractEntries(input, destination);
                } finally {
                    input.close();
                }
                // The extract path from the task receives a single byte as the marker that
                // checkAndUnzip tests. The "data.png" branch writes no marker.
                String unzipPath = progressListener.getExtractPath();
                LogUtil.e("decompress unzipPath==" + unzipPath);
                LogUtil.e("decompress srcPath==" + archivePath);
                File zipResultFile = new File(unzipPath);
                OutputStream zipOs = new FileOutputStream(zipResultFile);
                zipOs.write(1);
                zipOs.flush();
                zipOs.close();

            }
            unzipTask.getCallback().onResult(0);
        } catch (Exception e) {
            e.printStackTrace();
            unzipTask.getCallback().onResult(-1);
        }
    }


    /**
     * Walks the stream entry by entry and places each one at destination + separator + entry name.
     * An entry whose resolved path leaves the destination throws an IOException that ends the
     * whole extraction, and files already written stay on disk. Progress is reported once per
     * entry as extracted out of total.
     */
    private static void extractEntries(ZipInputStream input, File destination) throws Exception {
        bytesRead = 0;
        while (true) {
            ZipEntry entry = input.getNextEntry();
            if (entry == null) break;
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(destination.getPath())
                    .append(pathSeparator)
                    .append(entry.getName());
            String filePath = pathBuilder.toString();

            File file = new File(filePath);
            if (!isInsideDir(destination, file)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            ensureParentDir(file);

            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                copyEntry(input, file);
            }
            input.closeEntry();
            extractedEntries++;
            if (progressListener != null) {
                progressListener.getCallback().onProgress(totalEntries, extractedEntries);
            }

        }
    }


    /**
     * Canonical paths resolve ".." and symlinks. The separator suffix stops "/data/out" from
     * accepting "/data/output/x", while "/data/out/x" and "/data/out" itself are accepted.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Recurses up to the first existing ancestor and then creates the missing folders top-down;
     * mkdir results are not checked.
     */
    private static void ensureParentDir(File file) {
        File parentDir = file.getParentFile();
        if (!parentDir.exists()) {
            //create parent-parent first
            ensureParentDir(parentDir);
            parentDir.mkdir();
        }
    }

    /**
     * Reading stops at -1, which marks the end of the current entry rather than of the whole
     * stream. An 8 MB buffer is allocated for each file, and bytesRead keeps adding across entries
     * until extractEntries resets it.
     */
    private static void copyEntry(ZipInputStream input, File destination) throws Exception {
        FileOutputStream fOutput = new FileOutputStream(destination);
        BufferedOutputStream bufOutput = new BufferedOutputStream(fOutput);
        byte[] buffer = new byte[8 * 1024 * 1024];
        int read;
        try {
            while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                bufOutput.write(buffer, 0, read);
                bytesRead += read;
            }
        } finally {
            bufOutput.close();
        }
    }

}
