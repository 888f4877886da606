/*
 * Sends a Facebook game request to friends chosen by the caller. doInvoke parses the invitee JSON,
 * checks the game uid binding and the current access token, and then shows the request dialog from
 * the invoking Activity. Its callbacks report success, cancel or failure to an
 * FBInviteCallbackListener. On success the listener gets back the same JSON string it was given,
 * not the recipient ids.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FBInviteCallbackListener;
import com.syvolor.paysdk.callback.FacebookLoginManager;
import com.syvolor.x.activity.auth.FbInviteChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdInviteFbFriends extends IComandImpl
{
  public CmdInviteFbFriends() {}
  
  @Override
  public Object returnValue(String paramString, Object... paramVarArgs)
  {
    return null;
  }
  
  /**
   * The invitee list is parsed before the binding check, so malformed input fails at once without
   * any network check.
   */
  @Override
  public void doInvoke(final InvokeParam paramInvokeParam)
  {
    if (isParamCorrect(paramInvokeParam))
    {
      final FBInviteCallbackListener listener = (FBInviteCallbackListener)paramInvokeParam.getParam(3);
      final ArrayList<CmdInviteFbFriends.InviteeInfo> invitees = new ArrayList<>();
      final String msg = (String)paramInvokeParam.getParam(2);
      final String title = (String)paramInvokeParam.getParam(1);
      try
      {
        JSONArray localJSONArray = new JSONArray((String)paramInvokeParam.getParam(0));
        int length = localJSONArray.length();
        for (int j = 0; j < length; j++)
        {
          JSONObject localJSONObject = localJSONArray.getJSONObject(j);
          // Each element needs both friendID and fbNickname; if either is missing, getString
          // throws and the whole invite fails. Only the ids reach the dialog.
          invitees.add(new CmdInviteFbFriends.InviteeInfo(localJSONObject.getString("friendID"), localJSONObject.getString("fbNickname")));
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        listener.onSendFBInviteRequestFail(localException);
        return;
      }
      FbInviteChecker.checkGameUidBinding(paramInvokeParam.getContext(), new FbInviteChecker.BindResultListener()
      {

        @Override
        public final void onError(Exception paramAnonymousException)
        {
          listener.onSendFBInviteRequestFail(paramAnonymousException);
        }
        
        @Override
        public final void onBound(boolean bound, String message, String fbUserId)
        {
          if (!bound)
          {
            listener.onSendFBInviteRequestFail(new Exception("unbind"));
            return;
          }
          try
          {
            List<String> localList = new ArrayList<>();
            int i = 0;
            while (i < invitees.size())
            {
              localList.add(invitees.get(i).id);
              i += 1;
            }
            // An empty invitee array ends here, after the binding check, as a failure.
            if (localList.size() == 0)
            {
              listener.onSendFBInviteRequestFail(new Exception("not frineds select to invite"));
              return;
            }
            // Token errors are checked after the empty-list check, so an empty selection never
            // reaches onTokenError.
            if (!isTokenValueAble(paramInvokeParam.getContext(), fbUserId))
            {
              listener.onTokenError(message);
              return;
            }
			   new GameRequestDialog((Activity)paramInvokeParam.getContext()).registerCallback(FacebookLoginManager.getCallbackManager(), new FacebookCallback()
			   {					
				    @Override
				    public final void onCancel()
				    {
				      LogUtil.d("Canceled");
				      listener.onCancel();
				    }
				    
				
				    @Override
				    public final void onError(FacebookException error)
				    {
				      LogUtil.d(String.format("Error: %s", new Object[] { error.toString() }));
				      listener.onSendFBInviteRequestFail(error);
				    }
								
					@Override
					public final void onSuccess(Object result) {
					    GameRequestDialog.Result responseResult = (GameRequestDialog.Result) result;
				        LogUtil.d("Success!");
				        LogUtil.d("FBInvite Request id: " + responseResult.getRequestId());
				        LogUtil.d("FBInvite Recipients id: " + responseResult.getRequestRecipients());
				        listener.onSendFBInviteRequestSuccess((String)paramInvokeParam.getParam(0));

					}	
			    });
			    // The optional fifth parameter becomes the request data; a missing, null or blank
			    // value leaves the data unset.
			    String data;
				try {
					if (paramInvokeParam.getParams().length >= 5) {
						data=  (String)paramInvokeParam.getParam(4);
					}else {
						data=null;
					}
				}catch (Exception e) {
					e.printStackTrace();
					data=null;
				}
				GameRequestContent.Builder builder = new GameRequestContent.Builder();
				builder.setTitle(title)
				.setMessage(msg)
				.setRecipients(localList);
				if (!StringUtil.isBlank(data)) {
					builder.setData(data);
				}
				LogUtil.d("data:" + data);
				GameRequestContent content = builder.build();
			
				// When the dialog cannot be shown, the listener gets a failure and no callback
				// from the dialog follows.
				if (GameRequestDialog.canShow()) {
					GameRequestDialog.show((Activity)paramInvokeParam.getContext(), content);
				} else {
					LogUtil.e("can not Show");
					
					listener.onSendFBInviteRequestFail(new Exception("can not show GameRequestDialog"));
				}
          }
          catch (Exception localException)
          {
            listener.onSendFBInviteRequestFail(localException);
          }
        }
      });
    }
  }
  
  /**
   * A token counts as usable only if it exists, belongs to userId and has not expired; the context
   * is not used.
   */
  private boolean isTokenValueAble(Context context, String userId) {
    return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getUserId().equals(userId) && !AccessToken.getCurrentAccessToken().isExpired();
  }
  
  @Override
  protected boolean isParamCorrect(InvokeParam paramInvokeParam)
  {
    
    // Accepts four or five parameters: three strings (invitee JSON, title, message), the listener,
    // and an optional string. The context must be an Activity because both the dialog and the cast
    // in doInvoke depend on it.
    return (paramInvokeParam.getContext() != null) && ((paramInvokeParam.getContext() instanceof Activity)) && (paramInvokeParam.getParams() != null) && ((4 == paramInvokeParam.getParams().length) || (5 == paramInvokeParam.getParams().length)) && (paramInvokeParam.getParam(0) instanceof String) && ((paramInvokeParam.getParam(1) instanceof String)) && (paramInvokeParam.getParam(2) instanceof String) && ((paramInvokeParam.getParam(3) instanceof FBInviteCallbackListener)) && ((5 != paramInvokeParam.getParams().length) || ((paramInvokeParam.getParam(4) instanceof String)));
  }
  
  final class InviteeInfo
  {
    String id = "";
    String nickname = "";
    
    public InviteeInfo(String friendId, String friendNickname)
    {
      id = friendId;
      nickname = friendNickname;
    }
  }
}
