/*
 * Describes one archive to extract: its path, the folder it lives in, an optional checksum and a
 * destination. It holds the caller's callback behind a CallbackDispatcher.
 */
package com.syvolor.paysdk.download;

import java.io.File;

public final class UnzipTask {

    /**
     * Public and non-final, so any change affects every extract path built afterwards.
     */
    public static String UNZIP_SUFFIX = ".unzip";

    private String archivePath = null;
    private String checksum = null;
    private String destinationPath = null;
    private String outputDir = null;
    private CallbackDispatcher callback = null;

    /**
     * Wrapping the callback here means the constructing thread needs a Looper when the callback is
     * non-null. Events will later be delivered on that thread.
     */
    public UnzipTask(String zipFilePath, String outputDir, DownloadCallback callback) {
        this.archivePath = zipFilePath;
        this.outputDir = outputDir;
        this.callback = new CallbackDispatcher(callback);
    }

    public final String getArchivePath() {
        return archivePath;

    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final String getDestinationPath() {
        return destinationPath;
    }

    public final void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public final String getOutputDir() {
        return outputDir;
    }

    /**
     * Returns the dispatcher wrapper, not the callback passed in, so events go through its
     * Handler.
     */
    public final DownloadCallback getCallback() {
        return callback;
    }

    /**
     * Joins outputDir, the archive's file name and the suffix twice. For example, "/out" and
     * "/sd/res.zip" give "/out/res.zip.unzip.unzip", and a path without a separator is used whole.
     */
    public final String getExtractPath() {
        String extractPath = new StringBuilder(outputDir)
                .append(File.separator)
                .append(archivePath.substring(archivePath.lastIndexOf(File.separator) + 1, archivePath.length()))
                .append(UNZIP_SUFFIX)
                .append(UNZIP_SUFFIX).toString();
        return extractPath;
    }
}
