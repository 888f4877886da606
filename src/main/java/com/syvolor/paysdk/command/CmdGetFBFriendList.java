/*
 * Fetches a player's Facebook friends and hands them to a FetchFBFriendsCallbackListener as a JSON
 * array string. doInvoke first asks FbInviteChecker whether the current game uid is bound to a
 * Facebook user, then checks that the SDK's current access token belongs to that user and has not
 * expired. A true first parameter takes the server path: getFbAppFriendsFromServer posts account
 * and role data on a new thread, and dealWithAppFriendsListResult parses the reply into FriendInfo
 * objects. A false first parameter takes the Graph path: getAllInviteableFriends pages
 * "/me/invitable_friends", sorts the friends by id, drops duplicates and builds JSON without a
 * game uid.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.facebook.AccessToken;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.lanvevex.paysdk.interfaces.FetchFBFriendsCallbackListener;
import com.stone.endpoints.UrlConfig;
import com.syvolor.facebookActivity.web.GraphRequestHelper;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.facebookActivity.web.bridge.BridgeResult;
import com.syvolor.facebookActivity.web.bridge.ResultCallback;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;
import com.syvolor.x.activity.auth.FbInviteChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CmdGetFBFriendList
  extends IComandImpl
{
  public CmdGetFBFriendList() {}
  
  /**
   * Validates the parameters, then does all further work inside the binding check's callback, so
   * every result reaches the listener asynchronously; invalid parameters return silently and the
   * listener is never called.
   */
  @Override
  public void doInvoke(final InvokeParam paramInvokeParam)
  {
    LogUtil.e("getAllFbFreinds doInvoke 0");
    if (isParamCorrect(paramInvokeParam))
    {
      LogUtil.e("getAllFbFreinds doInvoke 1");
      // Parameter 0 picks the source: true gives friends from the game server with their game
      // uids, false gives invitable friends from the Graph API.
      final boolean appFriendsOnly = ((Boolean)paramInvokeParam.getParam(0)).booleanValue();
      final FetchFBFriendsCallbackListener localFetchFBFriendsCallbackListener = (FetchFBFriendsCallbackListener)paramInvokeParam.getParam(1);
      FbInviteChecker.checkGameUidBinding(paramInvokeParam.getContext(), new FbInviteChecker.BindResultListener()
      {
        @Override
        public final void onBound(boolean bound, String message, String fbUserId)
        {
          LogUtil.e("getAllFbFreinds doInvoke 2");
          // Three outcomes: an unbound game uid fails, a bound uid with a missing, mismatched or
          // expired token goes to onTokenError with the checker's message, and only a usable token
          // starts a request.
          if (!bound)
          {
            localFetchFBFriendsCallbackListener.onFetchFBFriendsFail(new Exception("fb unaccessable"));
          }
          else if (!((AccessToken.getCurrentAccessToken() != null)
              && (AccessToken.getCurrentAccessToken().getUserId().equals(fbUserId))
              && (!AccessToken.getCurrentAccessToken().isExpired())))
          {
            localFetchFBFriendsCallbackListener.onTokenError(message);
          }
          else
          {
            // This catch covers only exceptions thrown while the request is being started;
            // failures after that are reported by the request callbacks themselves.
            try
            {
              if (appFriendsOnly)
              {
                getAllAppFriends(paramInvokeParam.getContext(), localFetchFBFriendsCallbackListener);
              }
              else
              {
                getAllInviteableFriends(paramInvokeParam.getContext(), localFetchFBFriendsCallbackListener);
              }
            }
            catch (Exception localException)
            {
              localFetchFBFriendsCallbackListener.onFetchFBFriendsFail(localException);
            }
          }
        }
        
        @Override
        public final void onError(Exception paramAnonymousException)
        {
          LogUtil.e("getAllFbFreinds doInvoke 3");
          localFetchFBFriendsCallbackListener.onFetchFBFriendsFail(paramAnonymousException);
        }
      });
    }
  }
  


  /**
   * Always null: this command reports its results only through the listener.
   */
  @Override
  public Object returnValue(String paramString, Object... paramVarArgs)
  {
    return null;
  }
  
  /**
   * Carries one friend from either source; every field starts as an empty string, but the
   * constructor stores whatever it is given, including null.
   */
  public static final class FriendInfo
  {
    String gameUid = "";
    String iconUrl = "";
    String id = "";
    String nickname = "";
    
    public FriendInfo(String friendId, String friendNickname, String friendIconUrl, String friendGameUid)
    {
      id = friendId;
      nickname = friendNickname;
      iconUrl = friendIconUrl;
      gameUid = friendGameUid;
    }
  }
  
  /**
   * Requires exactly two parameters in a fixed order, a Boolean then the listener; both casts in
   * doInvoke rely on this check having passed.
   */
  @Override
  protected boolean isParamCorrect(InvokeParam paramInvokeParam)
  {
    return (paramInvokeParam.getContext() != null) && (paramInvokeParam.getParams() != null) && (paramInvokeParam.getParams().length == 2) && ((paramInvokeParam.getParam(1) instanceof FetchFBFriendsCallbackListener)) && ((paramInvokeParam.getParam(0) instanceof Boolean));
  }
  
  /**
   * The Graph path: the result callback parses the page, and any exception while parsing or
   * building JSON goes to onFetchFBFriendsFail.
   */
  private void getAllInviteableFriends(Context paramContext, final FetchFBFriendsCallbackListener paramFetchFBFriendsCallbackListener)
  {
    GraphRequestHelper.fetchPage(BridgeRequest.create().setCallback(new ResultCallback()
    {
      @Override
      public final void onResult(BridgeResult paramAnonymousBridgeResult)
      {
        try
        {
          // Expects the result data to be a JSON string shaped like {"data":{"list":[...]}}; a
          // missing level throws and is reported as a failure.
          JSONArray localJSONArray = new JSONObject((String)paramAnonymousBridgeResult.getData()).getJSONObject("data").getJSONArray("list");
          LogUtil.d("inviteable friends:" + localJSONArray.toString());
          int n = localJSONArray.length();
          JSONArray localJSONArray1 = new JSONArray();
          List<FriendInfo> friends = new ArrayList<>();
          int i = 0;
          while (i < n)
          {
            JSONObject localJSONObject = localJSONArray.getJSONObject(i);
            String iconUrl = "";
            String friendId = localJSONObject.optString("id", "");
            String friendName = localJSONObject.optString("name", "");
            // The icon URL sits two levels down at picture.data.url; if either level is missing,
            // the icon stays an empty string.
            JSONObject picture = localJSONObject.optJSONObject("picture");
            if (picture != null)
            {
              JSONObject pictureData = picture.optJSONObject("data");
              if (pictureData != null) {
                iconUrl = pictureData.optString("url", "");
              }
            }
            // The Graph reply has no game uid, so it is left empty and is also left out of the
            // output below.
            friends.add(new FriendInfo(friendId, friendName, iconUrl, ""));
            i += 1;
          }
          // Sorts with String.compareTo, so the order is lexicographic rather than numeric: "10"
          // sorts before "9".
          Collections.sort(friends, new Comparator()
          {
            @Override
            public final int compare(Object first, Object second)
            {
              CmdGetFBFriendList.FriendInfo firstFriend = (CmdGetFBFriendList.FriendInfo)first;
              CmdGetFBFriendList.FriendInfo secondFriend = (CmdGetFBFriendList.FriendInfo)second;
              return firstFriend.id.compareTo(secondFriend.id);
            }
          });
          // The list is sorted by id, so duplicates are neighbours.
          Iterator localIterator = friends.iterator();
          // Holds the last kept entry; an entry whose id equals it is removed through the
          // iterator. For ids "b","a","b", sorting gives "a","b","b" and removal leaves "a","b".
          FriendInfo previous = null;
          while (localIterator.hasNext())
          {
            FriendInfo localFriendInfo = (FriendInfo)localIterator.next();
            if (previous == null)
            {
              previous = localFriendInfo;
            }
            else if (previous.id.equals(localFriendInfo.id))
            {
              localIterator.remove();
            }
            else
            {
              previous = localFriendInfo;
            }
          }
          // Each output object has friendID, fbNickname and iconURL; with no friends the listener
          // gets "[]".
          for (FriendInfo friend : friends)
          {
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("friendID", friend.id);
            localJSONObject.put("fbNickname", friend.nickname);
            localJSONObject.put("iconURL", friend.iconUrl);
            localJSONArray1.put(localJSONObject);
          }
          paramFetchFBFriendsCallbackListener.onFetchFBFriendsSuccess(localJSONArray1.toString());
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          paramFetchFBFriendsCallbackListener.onFetchFBFriendsFail(localException);
        }
      }
    }), null, "/me/invitable_friends", null);
  }
  
  /**
   * The server path: the list arrives on the background thread started by
   * getFbAppFriendsFromServer, so the listener is called from that thread as well.
   */
  private void getAllAppFriends(Context paramContext, final FetchFBFriendsCallbackListener paramFetchFBFriendsCallbackListener)
  {
    getFbAppFriendsFromServer(paramContext, new FriendListCallback()
    {

      @Override
      public final void onResult(List<CmdGetFBFriendList.FriendInfo> friends, int code, Exception exception)
      {
        // Only the code decides failure. If the reply has code 0 but no data or friendList, the
        // list is empty and the listener receives "[]" as a success.
        if (code != 0)
        {
          paramFetchFBFriendsCallbackListener.onFetchFBFriendsFail(exception);
          return;
        }
        try
        {
          // Unlike the Graph path, this list is neither sorted nor de-duplicated and keeps the
          // server's order.
          int size = friends.size();
          JSONArray localJSONArray = new JSONArray();
          int i = 0;
          while (i < size)
          {
            JSONObject localJSONObject = new JSONObject();
            CmdGetFBFriendList.FriendInfo localFriendInfo = friends.get(i);
            localJSONObject.put("friendID", localFriendInfo.id);
            localJSONObject.put("fbNickname", localFriendInfo.nickname);
            localJSONObject.put("gameUID", localFriendInfo.gameUid);
            localJSONObject.put("iconURL", localFriendInfo.iconUrl);
            localJSONArray.put(localJSONObject);
            i += 1;
          }
          paramFetchFBFriendsCallbackListener.onFetchFBFriendsSuccess(localJSONArray.toString());
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          paramFetchFBFriendsCallbackListener.onFetchFBFriendsFail(localException);
        }
      }
    });
  }

/**
 * Builds a signed GET request on a new thread and passes the raw reply to
 * dealWithInviteAbleFriendsListResult. If anything throws, including a missing access token or
 * account, the callback gets a null list with code 1000, but only when it is non-null.
 */
public void getInviteAbleFriends(final Context paramContext, final FriendListCallback paramFriendListCallback)
{
  ThreadUtil2.runInNewThread(new Runnable()
  {
    @Override
    public final void run()
    {
      try
      {
        String url = UrlConfig.fbFriendListUrl();
        Context localContext = paramContext;
        List<NameValuePair> params = new ArrayList<>();
        AccountInfo localAccountInfo = SyvolorAccountManager.getInstance(localContext).getCurrentAccount();
        String gameUid = SyvolorAccountManager.getInstance(localContext).getCurrentGameUid(localContext);
        String boundFbUid = SyvolorAccountManager.getGameUidBindFbUid(localContext, gameUid);
        String boundFbNickName = SyvolorAccountManager.getGameUidBindFbNickName(localContext, gameUid);
        // With login type 2 the account's own oauth id and nickname are sent; with any other login
        // type the Facebook uid and nickname stored for the current game uid are sent.
        if (localAccountInfo.getLoginType() == 2)
        {
          params.add(new BasicNameValuePair("fbuid", localAccountInfo.getOauthId()));
          params.add(new BasicNameValuePair("fbname", localAccountInfo.getNickName()));
        }
        else
        {
          params.add(new BasicNameValuePair("fbuid", boundFbUid));
          params.add(new BasicNameValuePair("fbname", boundFbNickName));
        }
        // Needs a current access token; without one this throws and ends in the catch below.
        params.add(new BasicNameValuePair("fbtoken", AccessToken.getCurrentAccessToken().getToken()));
        params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(localContext).getCpid()));
        params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(localContext).getGameIdForLog()));
        params.add(new BasicNameValuePair("pn", localContext.getPackageName()));
        params.add(new BasicNameValuePair("serverid", SyvolorAccountManager.getInstance(localContext).getCurrentServerID(localContext)));
        params.add(new BasicNameValuePair("servername", SyvolorAccountManager.getInstance(localContext).getCurrentServerName(localContext)));
        params.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(localContext).getCurrentAccount().getGameUid()));
        params.add(new BasicNameValuePair("rolename", SyvolorAccountManager.getInstance(localContext).getCurrentRoleName(localContext)));
        params.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(localContext).getCurrentRoleIDUseGameUidInplace(localContext)));
        params.add(new BasicNameValuePair("sessionToken", SyvolorAccountManager.getInstance(localContext).getCurrentAccount().getSessionToken()));
        params.add(new BasicNameValuePair("from", "invite"));
        List<Header> headers = HeaderManager.instance.getHeaders();
        // Runs after every parameter has been added, so the signing step sees the complete list
        // before the request is built.
        SignUtils.signWithDefaultKey(params);
        // Sent as a plain GET with no loading indicator and no encryption; a null result is
        // treated as a network error in the parser.
        String result = HttpRequestBuilder.create(paramContext, url, params, headers).setShowLoading(false).setEncrypt(false).doGet();
        dealWithInviteAbleFriendsListResult(paramContext, result, paramFriendListCallback);
      }
      catch (Exception localException)
      {
        if (paramFriendListCallback != null) {
          paramFriendListCallback.onResult(null, 1000, localException);
        }
      }
    }
  });
}

/**
 * Reports through one call whose code is -3 for a null reply, the server's state.code when it is
 * non-zero, 1000 for a parse failure and 0 otherwise; the list is never null here, but may be
 * empty.
 */
private void dealWithInviteAbleFriendsListResult(Context paramContext, String paramString, FriendListCallback callback)
{
  LogUtil.d("friendsList result:" + paramString);
  List<FriendInfo> localList = new ArrayList<>();
  if (paramString == null)
  {
    callback.onResult(localList, -3, new Exception("invite network error"));
    return;
  }
  try
  {
    JSONObject result = new JSONObject(paramString);
    JSONObject jsonObject = result.getJSONObject("state");
    // A missing code counts as 1000 and is reported as a failure; a missing "state" object throws
    // and also ends as 1000.
    int i = jsonObject.optInt("code", 1000);
    if (i != 0)
    {
      callback.onResult(localList, i, new Exception(jsonObject.optString("msg", "empty msg")));
      return;
    }
    // From here on the code is 0, so a missing data or friendList object is reported with code 0
    // and an exception, not as a failure code.
    JSONObject data = result.optJSONObject("data");
    if (data == null)
    {
      callback.onResult(localList, i, new Exception("empty data"));
      return;
    }
    JSONArray friendList = data.optJSONArray("friendList");
    if (friendList == null)
    {
      callback.onResult(localList, i, new Exception("empty friendList"));
      return;
    }
    LogUtil.d("inviteable friends:" + friendList.toString());
    int k = friendList.length();
    for (int j = 0; j < k; j++)
    {
      JSONObject localJSONObject = friendList.getJSONObject(j);
      localList.add(new FriendInfo(localJSONObject.optString("id", ""), localJSONObject.optString("name", ""), localJSONObject.optString("imgUrl", ""), localJSONObject.optString("gameUid", "")));
    }
    callback.onResult(localList, i, null);
  }
  catch (Exception localException)
  {
    localException.printStackTrace();
    callback.onResult(localList, 1000, localException);
  }
}

/**
 * Same account fields as getInviteAbleFriends, but with camel-case keys fbUid, fbToken, cpId and
 * gameId, an extra timestamp and no "from" field, and it is sent as a POST.
 */
public void getFbAppFriendsFromServer(final Context paramContext, final FriendListCallback paramFriendListCallback)
{
  ThreadUtil2.runInNewThread(new Runnable()
  {
    @Override
    public final void run()
    {
      try
      {
        String url = UrlConfig.fbAppFriendListUrl();
        List<NameValuePair> params = new ArrayList<>();
        AccountInfo localAccountInfo = SyvolorAccountManager.getInstance(paramContext).getCurrentAccount();
        String gameUid = SyvolorAccountManager.getInstance(paramContext).getCurrentGameUid(paramContext);
        String boundFbUid = SyvolorAccountManager.getGameUidBindFbUid(paramContext, gameUid);
        String boundFbNickName = SyvolorAccountManager.getGameUidBindFbNickName(paramContext, gameUid);
        if (localAccountInfo.getLoginType() == 2)
        {
          params.add(new BasicNameValuePair("fbUid", localAccountInfo.getOauthId()));
          params.add(new BasicNameValuePair("fbname", localAccountInfo.getNickName()));
        }
        else
        {
          params.add(new BasicNameValuePair("fbUid", boundFbUid));
          params.add(new BasicNameValuePair("fbname", boundFbNickName));
        }
        params.add(new BasicNameValuePair("fbToken", AccessToken.getCurrentAccessToken().getToken()));
        params.add(new BasicNameValuePair("cpId", PaySdkConfig.getInstance(paramContext).getCpid()));
        params.add(new BasicNameValuePair("gameId", PaySdkConfig.getInstance(paramContext).getGameIdForLog()));
        params.add(new BasicNameValuePair("pn", paramContext.getPackageName()));
        params.add(new BasicNameValuePair("serverid", SyvolorAccountManager.getInstance(paramContext).getCurrentServerID(paramContext)));
        params.add(new BasicNameValuePair("servername", SyvolorAccountManager.getInstance(paramContext).getCurrentServerName(paramContext)));
        params.add(new BasicNameValuePair("gameuid", SyvolorAccountManager.getInstance(paramContext).getCurrentAccount().getGameUid()));
        params.add(new BasicNameValuePair("rolename", SyvolorAccountManager.getInstance(paramContext).getCurrentRoleName(paramContext)));
        params.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(paramContext).getCurrentRoleIDUseGameUidInplace(paramContext)));
        params.add(new BasicNameValuePair("sessionToken", SyvolorAccountManager.getInstance(paramContext).getCurrentAccount().getSessionToken()));
        // The timestamp is in whole seconds: 12345 ms becomes "12".
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis() / 1000L)));
        List<Header> headers = HeaderManager.instance.getHeaders();
        SignUtils.signWithDefaultKey(params);
        String result = HttpRequestBuilder.create(paramContext, url, params, headers).setShowLoading(false).setEncrypt(false).doPost();
        dealWithAppFriendsListResult(paramContext, result, paramFriendListCallback);
      }
      catch (Exception localException)
      {
        if (paramFriendListCallback != null) {
          paramFriendListCallback.onResult(null, 1000, localException);
        }
      }
    }
  });
}

/**
 * Follows the same code rules as dealWithInviteAbleFriendsListResult, but reads each friend's id
 * from "fbUid" instead of "id".
 */
private void dealWithAppFriendsListResult(Context paramContext, String paramString, FriendListCallback callback)
{
  LogUtil.d("friendsList result:" + paramString);
  List<FriendInfo> localList = new ArrayList<>();
  if (paramString == null)
  {
    callback.onResult(localList, -3, new Exception("invite network error"));
    return;
  }
  try
  {
    JSONObject result = new JSONObject(paramString);
    JSONObject jsonObject = result.getJSONObject("state");
    int i = jsonObject.optInt("code", 1000);
    if (i != 0)
    {
      callback.onResult(localList, i, new Exception(jsonObject.optString("msg", "empty msg")));
      return;
    }
    JSONObject data = result.optJSONObject("data");
    if (data == null)
    {
      callback.onResult(localList, i, new Exception("empty data"));
      return;
    }
    JSONArray friendList = data.optJSONArray("friendList");
    if (friendList == null)
    {
      callback.onResult(localList, i, new Exception("empty friendList"));
      return;
    }
    LogUtil.d("inviteable friends:" + friendList.toString());
    int k = friendList.length();
    for (int j = 0; j < k; j++)
    {
      JSONObject localJSONObject = friendList.getJSONObject(j);
      localList.add(new FriendInfo(localJSONObject.optString("fbUid", ""), localJSONObject.optString("name", ""), localJSONObject.optString("imgUrl", ""), localJSONObject.optString("gameUid", "")));
    }
    callback.onResult(localList, i, null);
  }
  catch (Exception localException)
  {
    localException.printStackTrace();
    callback.onResult(localList, 1000, localException);
  }
}

/**
 * Callers read paramInt as the status, where 0 means success; the list is null only when the
 * request thread itself threw, and the exception may be non-null even with code 0.
 */
public static abstract interface FriendListCallback
{
  public abstract void onResult(List<CmdGetFBFriendList.FriendInfo> paramList, int paramInt, Exception paramException);
}
}
