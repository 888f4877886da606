package com.syvolor.callback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.callback.chooser.ChooserState;
import com.lanvevex.paysdk.command.ICommandHandler;
import com.syvolor.webcommand.params.CommandRequest;
import com.syvolor.paysdk.livechat.LiveChatManager;
import com.syvolor.paysdk.permission.PermissionRequester;
import com.syvolor.paysdk.permission.PermissionUtil;
import com.syvolor.paysdk.permission.callback.ChooserListener;

import java.util.Stack;

public class UploadImageCmd extends WebCommand {

  private static Stack<ICommandHandler> callbackStack = new Stack<ICommandHandler>();

  public static ChooserCallbackArg newCallbackArg(String name) {
    return new ChooserCallbackArg(name);
  }

  public static final class ChooserCallbackArg {

    ChooserCallbackArg(String name) {
      this.value = name;
    }

    String value;
  }

  @Override
  public final void execute(final CommandRequest request) {
    if (PermissionUtil.hasPermission(request.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      LogUtil.d("UpLoadImgCmd invoke");
      ICommandHandler listener = request.getListener();
      if (listener != null) {
        ChooserState.prepare();
        // Like WebCommandManager's pendingCallback, only the newest command waits for the chooser.
        callbackStack.clear();
        callbackStack.push(listener);
      }
      int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
      final Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
      if (sdkVersion < 19) {
        i.setAction(Intent.ACTION_GET_CONTENT);
      }
      i.addCategory(Intent.CATEGORY_OPENABLE);
      i.setType("image/*");
      if (request.getContext() != null && request.getContext() instanceof Activity) {
        LiveChatManager.getInstance().markNeedsRefresh();
        Activity context = (Activity) request.getContext();
        context.startActivityForResult(Intent.createChooser(i, "File Chooser"), 101);
      }
    } else {
      ThreadUtil2.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          PermissionRequester.create(request.getContext(), 4, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  .request(request.getContext(), new ChooserListener() {
                    @Override
                    public void onDenied() {
                      AnalyticsReporter.getInstance().reportImgCancel(request.getContext());
                    }

                    @Override
                    public void onGranted() {
                      AnalyticsReporter.getInstance().reportImgFinish(request.getContext());
                      if (PermissionUtil.hasPermission(request.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        execute(request);
                      }
                    }
                  });

        }
      });
    }
  }
}
