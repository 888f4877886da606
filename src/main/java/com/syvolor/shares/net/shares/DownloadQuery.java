package com.syvolor.shares.net.shares;

import android.app.DownloadManager;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.download.DownloadStatusReader;

/**
 * The system DownloadManager as SyvolorDownload uses it: enqueue a request, read a download's
 * bytes so far, total size and status, remove downloads. With log true each status read is logged.
 */
public final class DownloadQuery {
    private final DownloadManager downloadManager;
    private final DownloadStatusReader statusReader;
    private final boolean log;

    public DownloadQuery(Context context, boolean log) {
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.statusReader = new DownloadStatusReader(downloadManager);
        this.log = log;
    }

    public long enqueue(DownloadManager.Request request) {
        return downloadManager.enqueue(request);
    }

    /** {bytes so far, total bytes, status}; {-1, -1, 0} when the download is unknown. */
    public int[] getBytesAndStatus(long downloadId) {
        int[] result = statusReader.getProgress(downloadId);
        if (log) {
            LogUtil.d("download " + downloadId + ": " + result[0] + "/" + result[1] + " status " + result[2]);
        }
        return result;
    }

    public int remove(long[] ids) {
        return downloadManager.remove(ids);
    }
}
