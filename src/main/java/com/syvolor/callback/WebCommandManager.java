/*
 * Registers web commands and dispatches them by name, and turns a picked image into a PNG data URL
 * for the web page. attach must run before dispatch. It stores the host context and, on the first
 * attach, registers UploadImageCmd under "upLoadImg" in the static commands map.
 * handleActivityResult resolves the picker's URI to a file path using that context. A background
 * thread then downsamples and Base64-encodes the image and hands the result to UploadImageCmd. If
 * a JavaScript callback name is pending, it also caches the result by path and calls that function
 * through LiveChatManager.
 */
package com.syvolor.callback;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Base64;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.livechat.LiveChatManager;
import com.syvolor.webcommand.params.CommandRequest;
import com.syvolor.webcommand.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * the host class to manager all webcommand , it is a singleton
 */
public final class WebCommandManager {


    /**
     * 单例
     */
    private WebCommandManager() {
    }

    /**
     * inner static class to create a singleton object
     */
    private static final class InstanceHolder {
        /**
         * The JVM creates this field once, when getInstance first touches the holder class, so
         * every caller shares one manager.
         */
        static WebCommandManager instance = new WebCommandManager();
    }

    /**
     * get the singleton object
     * 
     * @return the only object of WebCommandManager
     */
    public static WebCommandManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set by attach and cleared by detach; dispatch throws while it is false.
     */
    private boolean attached = false;

    /**
     * Static and kept across detach, so attach only fills it while it is empty; after detach and
     * attach the same UploadImageCmd object is reused.
     */
    private static Map<String, WebCommand> commands = new HashMap<String, WebCommand>();

    /**
     * The host from attach, cleared by detach. dispatch uses it for requests without their own
     * context, and handleActivityResult needs it to be an Activity before it resolves a path.
     */
    Context context;

    /**
     * A blank value means no page callback is waiting. The decode thread reads it and resets it to
     * "", so volatile makes writes from other threads visible there.
     */
    volatile String pendingCallback = "";

    /**
     * Maps file path to data URL; filled from the decode thread, hence the synchronized wrapper,
     * and emptied only by clearUploadCache.
     */
    Map<String, String> uploadedImages = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * attach
     * 
     * @param context context
     */
    public void attach(Context context) {
        // The context is replaced even on repeat calls, so a later attach with a new Activity
        // re-hosts the manager without registering commands again.
        this.context = context;
        if (!attached) {
            attached = true;
            // Non-empty here means an earlier attach already registered the commands, so they are
            // not instantiated again.
            if (commands.isEmpty()) {
                WebCommand command;
                // instantiate returns null on failure, and nothing is registered then; dispatching
                // "upLoadImg" would then only log "no command".
                command = instantiate(UploadImageCmd.class);
                if (command != null) {
                    commands.put("upLoadImg", command);
                }
                
                clearCommands();
            } else {
                clearCommands();
            }
        }
    }

    private static void clearCommands() {
        for (WebCommand wc : commands.values()) {

        }
    }

    /**
     * detach
     */
    public void detach() {
        // Only the flag is reset; the registered commands stay in the static map for the next
        // attach.
        if (attached) {
            for (WebCommand wc : commands.values()) {

            }
            attached = false;
        }
        // With a null context, a later picker result returns true early, because null is not an
        // Activity.
        context = null;
    }

    /**
     * instantiate
     *
     * @param clazz
     *            clazz
     * @return WebCommand
     */
    @SuppressWarnings({"rawtypes", "unchecked" })
    private static WebCommand instantiate(Class clazz) {
        // newInstance needs an accessible no-argument constructor; any exception is printed and
        // null is returned.
        WebCommand command = null;
        try {
            command = (WebCommand) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    /**
     * dispatch
     * 
     * @param commandName
     *            commandName
     * @param request
     *            request
     */
    public void dispatch(String commandName, CommandRequest request) {
        // Precondition: attach must have run, otherwise every dispatch throws.
        if (!attached) {
            throw new RuntimeException("must register WebCommandManager first");
        }
        
        // A context already set by the caller wins; the attached one is only a fallback.
        if (request.getContext() == null) {
            request.setContext(context);
        }
        LogUtil.d("invoke1:" + commandName);
        // Unknown names are only logged; the caller gets no error.
        if (!commands.containsKey(commandName)) {
            LogUtil.e("no command:" + commandName);
        } else {
        	LogUtil.d("invoke2:" + commandName);
            WebCommand command = commands.get(commandName);
            // Exceptions thrown by a command are logged here and are not passed on to the caller
            // of dispatch.
            try {
            	LogUtil.d("invoke3:" + commandName);
                command.execute(request);
            } catch (Exception e) {
            	LogUtil.d("invoke4:" + commandName);
                LogUtil.e(e);
            }
            LogUtil.d("invoke5:" + commandName);
        }
        
    }
    
    /**
     * Only request code 101 is handled. It returns true when the picker gave no URI, the context
     * is not an Activity, or decoding has started. It returns false after an unresolved path or an
     * exception (both after an error toast), and for other request codes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == 101) {
    		Uri uri = null;
    		try
    		{
    			// A cancelled picker or a missing Intent leaves uri null, which is consumed
    			// silently with no toast.
    			if (data != null && resultCode == Activity.RESULT_OK) {
    				uri = data.getData();
    			}
    			if (uri == null || !(context instanceof Activity)) {
    				return true;
    			}
		        String imagePath = null;
		        //sdk版本是否大于4.4
		        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
		        	if("com.android.externalstorage.documents".equals(uri.getAuthority())) {
		        		String docId = DocumentsContract.getDocumentId(uri);
		        		// The document id has the form "type:rest", so "primary:DCIM/a.png"
		        		// becomes the external storage directory plus "/DCIM/a.png"; non-primary
		        		// volumes stay unresolved.
		        		String[] split = docId.split(":");
		        		String type = split[0];
		        		if("primary".equalsIgnoreCase(type)) {
		        			imagePath = Environment.getExternalStorageDirectory()+"/"+split[1];
		        		}
		        	} else if("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
		        		String id = DocumentsContract.getDocumentId(uri);
		        		// The download document id is parsed as a long; a non-numeric id throws,
		        		// which the catch below turns into a toast and false.
		        		Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(id));
		        		imagePath = UriUtil.getDataColumn(context,contentUri,null,null);
		        	} else if("com.android.providers.media.documents".equals(uri.getAuthority())) {
		        		String docId = DocumentsContract.getDocumentId(uri);
		        		String[] split = docId.split(":");
		        		String type = split[0];
		        		Uri contentUri = null;
		        		// For "image:42" the images table is queried with _id=42; types other than
		        		// image, video or audio pass a null content URI to getDataColumn.
		        		if("image".equals(type)) {
		        			contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		        		} else if("video".equals(type)) {
		        			contentUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		        		} else if("audio".equals(type)) {
		        			contentUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		        		}
		        		final String selection = "_id=?";
		        		final String[] selectionArgs = new String[] {split[1]};
		        		imagePath = UriUtil.getDataColumn(context, contentUri, selection, selectionArgs);
		        	}
		        	
		        } else if("content".equalsIgnoreCase(uri.getScheme())) {
		        	// For this photos authority the path is taken from the last path segment;
		        	// other content URIs are queried for their data column.
		        	if("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
		        		imagePath = uri.getLastPathSegment();
		        	} else {
		        		imagePath = UriUtil.getDataColumn(context,uri,null,null);
		        	}
		        } else if("file".equalsIgnoreCase(uri.getScheme())) {
		        	imagePath = uri.getPath();
		        }
		        
		        LogUtil.d("path="+imagePath);
			
    			if(!StringUtil.isBlank(imagePath))	
    			{
    				final String path = imagePath;
    				final Context hostContext = context;
    				// Decoding and encoding run off the calling thread; path and hostContext are
    				// copied to finals so a later detach does not change this run.
    				ThreadUtil2.runInNewThread(new Runnable() {
						@Override
						public void run() {
							// Each pass sets inSampleSize to ceil(fileLength / maxSize). For a
							// 3,500,000-byte file the first pass uses 4. If the data URL is still
							// over 2,097,152 characters, maxSize becomes 524,288 and the next pass
							// uses 7, then 14. Files up to 1 MiB start at full size.
							long maxSize = 1024*1024;//1M
							String encodeString = "";
							// re-encode with a growing sample size until the data url is at most 2M chars
							do {
								BitmapFactory.Options options = new BitmapFactory.Options();
								File imgFile = new File(path);
								//压缩处理


								double size = imgFile.length()/((double)maxSize);
								options.inSampleSize = (int) Math.ceil(size);
								LogUtil.d("imgFile length: " + imgFile.length() + " maxSize=" + maxSize + " size=" + size +" inSampleSize="+options.inSampleSize);
								options.inJustDecodeBounds = false;
								Bitmap bm = BitmapFactory.decodeFile(path, options);
								// An undecodable file shows the error toast and ends the thread;
								// UploadImageCmd is not called and pendingCallback stays set.
								if (bm == null) {
									ToastUtil.showShortAtCenter(ResourceUtil2.getString(hostContext,"witchsplay_get_pic_error_hint",""), hostContext);
									return;
								}
								LogUtil.d("bitmap width: " + bm.getWidth()+" height: "+bm.getHeight());
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// PNG is lossless and ignores the quality value, so the output
								// shrinks only through the larger sample size of later passes.
								bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
								byte[] bytes = bos.toByteArray();
								LogUtil.d("img length"+bytes.length);
								byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
								String encodeString2 = new String(encode);
								encodeString = "data:image/png;base64,"+encodeString2;
								
								// Halving maxSize roughly doubles the next sample size; the loop
								// stops once the data URL, prefix and Base64 line breaks included,
								// is at most 2*1024*1024 characters.
								maxSize = maxSize/2;
							} while(encodeString.length() > 2*1024*1024);
							final String finalUrl = encodeString;
							String url = "javascript:uploadImg('"+finalUrl+"','"+toJsStringContent(path)+"')";
							// The encoded image goes to UploadImageCmd whether or not a page
							// callback is pending.
							UploadImageCmd.newCallbackArg(encodeString);
							LogUtil.d("img encodeString length" + encodeString.length());
							// The script passes only the escaped path, and the data URL stays in
							// uploadedImages under that path. pendingCallback is reset so the
							// callback runs once per registration.
							if (!StringUtil.isBlank(pendingCallback)) {
								uploadedImages.put(path, finalUrl);
								String text = "javascript:" + pendingCallback + "('"
										+ toJsStringContent(path) + "');";
								LiveChatManager.getInstance().loadUrl(text);
								pendingCallback = "";
							}
						}
    		        });
    				// True is returned as soon as the thread starts; the result arrives later on
    				// that thread.
    				return true;
    			}
    			// Reached when no path could be resolved from the URI.
    			ToastUtil.showShortAtCenter(ResourceUtil2.getString(context,"witchsplay_get_pic_error_hint",""), context);

    		} catch (Exception e) {
    			LogUtil.e(e);
    			ToastUtil.showShortAtCenter(ResourceUtil2.getString(context,"witchsplay_get_pic_error_hint",""), context);
    			return false;
    		}

    	}
		return false;
    }
    
    public void clearUploadCache() {
    	uploadedImages.clear();
    }

    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

   
}
