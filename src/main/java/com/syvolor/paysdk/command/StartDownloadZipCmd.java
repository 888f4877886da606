package com.syvolor.paysdk.command;

import android.os.Handler;

import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.syvolor.paysdk.func.SyvolorDownload;

/**
 * Starts a zip download on the calling thread. Expects params [0] UnzipInfo and [1] Handler, both
 * handed to SyvolorDownload.
 */
public class StartDownloadZipCmd extends IComandImpl {


    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getParams().length == 2;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        final UnzipInfo info = (UnzipInfo) param.getParam(0);
        final Handler handler = (Handler) param.getParam(1);
        SyvolorDownload.startDownload(param.getContext(), info, handler);

    }


    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }
}
