/*
 * Writes selected entries of an external resource zip into an existing storage folder on a
 * background thread, XOR-ing every byte with a per-package mapping string. doInvoke first asks
 * PermissionUtil about writing to the online save path. When that reports true, it installs a
 * dismiss action that re-runs doInvoke, requests WRITE_EXTERNAL_STORAGE on the main thread, and
 * returns. Otherwise it reads its parameters and state shared through GetShaObbListCmd (the zip
 * path, the path-to-entry map and the mapping map), so that state must be filled before this runs.
 * Results pass through a wrapper listener that logs analytics and forwards to the caller.
 */
package com.syvolor.paysdk.command;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.ObbFilesUnzipListener;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.permission.PermissionDialog;
import com.syvolor.paysdk.permission.PermissionRequester;
import com.syvolor.paysdk.permission.PermissionUtil;
import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CmdUnzipVObbFiles extends IComandImpl
{

	@Override
	public void doInvoke(final InvokeParam param) {
		
		try { // 检查写文件的权限!
			// 检查是否能写到dir下
			if(PermissionUtil.canWriteToDir(param.getContext(),
					GetShaObbListCmd.getOnlineSaveFilePath(param.getContext()))){
				// onGranted runs this static dismissAction, so granting the permission clears the
				// shared dialog reference and starts doInvoke again from the permission check.
				PermissionDialog.dismissAction = new Runnable() // 回调
				{
					@Override
					public void run() {
						//重新再来循环一次
						if (null != PermissionDialog.dialog)
						{
							PermissionDialog.dialog = null;
						}
						doInvoke(param);
					}
				};
				//申请权限弹窗
				ThreadUtil2.runOnMainThread(new Runnable() {
					@Override
					public void run() {

						PermissionRequester.newRequest(param.getContext(),2,Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.requestPermission(param.getContext(), new PermissionGrantCallback() {

									@Override
									public void onGranted() {
										if (null != PermissionDialog.dismissAction) {
											PermissionDialog.dismissAction.run();
										}
									}
								});	
					}
				});
				return;
			} 
		
		
		
		 {// 开始解压
			Log.i("djtest","CmdUnzipVObbFiles:doInvoke-1");
			
			// Parameters are, in order: the list of relative paths to extract, the target folder,
			// and the caller's listener, which may be null.
			final ArrayList<String> mFilesNeedToUnzip = (ArrayList<String>) param
					.getParams()[0];
			
			Log.i("djtest","CmdUnzipVObbFiles:doInvoke-2");

			// 解压到这里面
			final String storageFolderAbsolutePath = (String) param.getParams()[1];

			final ObbFilesUnzipListener callback = (ObbFilesUnzipListener) param.getParams()[2];


			// Every result passes through this wrapper: analytics first, with reporting errors
			// swallowed, then forwarding only when the caller gave a listener.
			final ObbFilesUnzipListener registedListener = new ObbFilesUnzipListener() {

				public final void onFail(Exception e) {
					
					try {
						AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_unzipObbFilesFail", new HashMap<String, Object>() {
							{
								   if (e != null) 
									  put("errorMsg", e.toString());					
							 }
						});
					} catch (Exception e1) {
					}       
					
					if (null != callback) {
						callback.onFail(e);
					}

				}

				public final void onEachFileUnzipFinish(File file) {
					if (null != callback) {
						callback.onEachFileUnzipFinish(file);
					}

				}

				public final void onProgress(int nowSize, int AllFileSize) {
					if (null != callback) {
						callback.onProgress(nowSize, AllFileSize);
					}
				}

				public final void onAllUnzipSuccess(ArrayList<String> filesHadUnzip) {
					try {
						AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_unzipObbFilesSucceed", null);  
					} catch (Exception e) {
					}
					if(null != callback){
						callback.onAllUnzipSuccess(filesHadUnzip);
					}
				}
			};
			Log.i("djtest","CmdUnzipVObbFiles:doInvoke-3");
					
			// A null or empty list, or an empty target path, fails immediately, before any thread
			// starts.
			if (null == mFilesNeedToUnzip) {
				registedListener.onFail(new Exception("mFiles NeedToUnzip is null"));
				return;
			}

			if (mFilesNeedToUnzip.size() == 0) {
				registedListener.onFail(new Exception("mFilesNeedToUnzip size = 0"));
				return;
			}

			if (TextUtils.isEmpty(storageFolderAbsolutePath)) {
				registedListener.onFail(new Exception(
						"storageFolderAbsolutePath is null"));
				return;
			}

			try {
				
				final Context context = param.getContext(); 
				final String obbFiledir = GetShaObbListCmd.getExtResourceFilePath(context);
				
				if(!TextUtils.isEmpty(obbFiledir)){
					Log.i("djtest","obbfilepath:"+obbFiledir);
					
					/* 要解压到的文件目录 */
					File storageFolder = new File(storageFolderAbsolutePath);
					// The target folder must already exist; it is not created here.
					if(storageFolder.exists() ){
						Log.i("djtest","cache exist");
					
						//拿到了obb
						if(!TextUtils.isEmpty(obbFiledir)){
							//new 线程去拷贝!
						ThreadUtil2.runInNewThread(new  Runnable() {

								@Override
								public void run() {
									try {
										/* 获取obb */
										String obbFile=obbFiledir;
										Log.i("djtest","obbFile:"+obbFile);
										
										final ZipFile zip = new ZipFile(obbFile);
										try {
										Log.i("djtest","entrySize:"+zip.size());

										zip.entries();

										// 获取所有要解压的文件的总字节大小.
										// 用来计算解压时的进度

										long zipTotalSize = 0;
										// Sums the sizes of the requested entries for progress. A
										// path missing from mObbFilesMap gives a null entry and a
										// NullPointerException, which the catch below turns into
										// onFail. An entry the zip lacks fails with its name
										// before anything is written.
										for (String path : mFilesNeedToUnzip) {
											ZipEntry targetEntry = GetShaObbListCmd.mObbFilesMap.get(path);
											ZipEntry zipEntry = zip.getEntry(targetEntry.getName());
											if(zipEntry==null){
												registedListener.onFail(new Exception(targetEntry.getName()+"-not found in obb file"));
												return ;
											}
											zipTotalSize += zipEntry.getSize() ;
										}

										// There is no lower bound here. Below 204,800 bytes in
										// total this is 0, and because countTemp >= 0 holds after
										// every increment, every read then advances progress. For
										// 2,048,000 bytes it is 1000/100 = 10 reads per step.
										Integer stepTimes = (Integer
												.valueOf(zipTotalSize
														/ (1024 * 2) + "").intValue() / 100);
										
										int progress = 0;
										int countTemp = 0; // 读写次数计数

										int buffLength = 1024 * 2;
										// 文件输出
										byte[] buffer = new byte[buffLength];
										byte[] interitbyte = new byte[buffLength];//输出的buffer
													
										
										
										//得到包名对应的maping内容
										String vpackMapingFileContent=GetShaObbListCmd.mMappingMap.get(context.getPackageName());
										// The mapping text is looked up by the app's package name;
										// without one, nothing is extracted.
										if(TextUtils.isEmpty(vpackMapingFileContent)){
											registedListener.onFail(new Exception("vpackMapingFileNull"));
											return ;
										}
										
										// String.getBytes uses the platform default charset to
										// turn the mapping text into the XOR key bytes.
										byte[] mapingbyte=vpackMapingFileContent.getBytes();
										
										
										// Files are written in list order, and this same list
										// object is what onAllUnzipSuccess reports.
										for (String path : mFilesNeedToUnzip) {
											
											/* 创建位于存储卡的最终要解压到的文件 */
											// 从obb里面去
											ZipEntry zipEntry = GetShaObbListCmd.mObbFilesMap.get(path);
											String zipEntryName=zipEntry.getName();
											
											if (zip.getEntry(zipEntryName) == null) {
												throw new Exception("cant find " + zipEntryName+ "----in obb");
											}
										
											/* 获取obb中的每一个文件 */
											OutputStream os = null; // 这个是w文件的输出流
											InputStream is = null;	// 文件输入流
											try {
											// The output file is truncated, not appended, because
											// of the false flag.
											os = new BufferedOutputStream(
													new FileOutputStream(ZipUtil
															.getOutputFile(
																	storageFolderAbsolutePath,
																	path), false)); // 获取最终要解压到的文件的输出流,这里的path指定了文件位置
											
											is=new BufferedInputStream(zip.getInputStream(zipEntry));
											
											int n;
											// 先读一遍,再写一遍
											while ((n = is.read(buffer)) != -1) {	// 读到尽头的话这里n是-1 // 读
												// Byte i of each read is XORed with mapping byte i %
												// length, with i restarting at 0 for every read
												// rather than continuing across the file. With a
												// 3-byte mapping, byte 4 of a read uses mapping byte
												// 1.
												for (int i = 0; i < n; i++) {
													  interitbyte[i]=(byte) (mapingbyte[i % mapingbyte.length]^buffer[i]);
												}
												os.write(interitbyte, 0, n);										// 写
												
												countTemp++;
												if (countTemp >= stepTimes) {
													progress++;
													countTemp = 0; // 进度回调的次数记录回复为0
													if (progress <= 100) { //回报100次
														registedListener.onProgress(
																progress, 100);
													}
												}

											}

											// The streams are closed here and again in finally,
											// where errors from the second close are ignored.
											is.close();
											os.close();
											} finally {
												if (is != null) {
													try { is.close(); } catch (Exception ce) { }
												}
												if (os != null) {
													try { os.close(); } catch (Exception ce) { }
												}
											}

											// Reports the written file as the storage folder plus
											// the relative path.
											registedListener.onEachFileUnzipFinish(new File(
													storageFolderAbsolutePath, path));
										}

										registedListener.onAllUnzipSuccess(mFilesNeedToUnzip);
										} finally {
											try { zip.close(); } catch (Exception ce) { }
										}

									} catch (Exception e) {								
										// Any error ends extraction: files already written stay on
										// disk and no success is reported.
										e.printStackTrace();//读取出错了.什么都不能干了
										Log.i("djtest","trytovaunzip-1:"+e.toString());
										registedListener.onFail(e);
									}
								
								}
							});	
						}else{
							Log.i("djtest","can't find obb file path");
							registedListener.onFail(new Exception("can't find obb file path"));
						}
					}else{
						Log.i("djtest","storageFolderAbsolutePath not exists");
						registedListener.onFail(new Exception("storageFolderAbsolutePath not exists"));
					}
					
				}else{
					//拿不到obj的地址,回调报错
					registedListener.onFail(new Exception("obbFiledir is null"));
				}
			} catch (Exception e) {									
				e.printStackTrace();//读取出错了.什么都不能干了
					Log.i("djtest","trytovaunzip:"+e.toString());
				registedListener.onFail(e);
			}

		}
		} catch (Exception e1) {
			// Errors outside the inner try, such as a failing permission check or a bad parameter
			// cast, are only reported to analytics; the caller's listener is not called.
			try {
				//出错了,报告一下错误
				
				final Exception e = e1;
				AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_unzipObbFilesFail", new HashMap<String, Object>() {
					{
						  if (e != null) 
							  put("errorMsg", e.toString());
					 }
				});
				
			} catch (Exception e2) {
			}
		}
	}


	/**
	 * Accepts every parameter set; doInvoke checks its own parameters.
	 */
	@Override
	protected boolean isParamCorrect(final InvokeParam param) {
		return true;
	}

	@Override
	public Object returnValue(String methodName, Object... param) {
		
		return null;
	}

	
	
	/**
	 * Copies oldPath to newPath byte for byte when oldPath exists. A missing source does nothing,
	 * and errors are printed and logged but never thrown, so the caller can't tell success from
	 * failure.
	 */
	public static void copyFile(String oldPath, String newPath) { 
		try { 
		  int bytesum = 0; 
		  int byteread = 0; 
		  File oldfile = new File(oldPath); 
		  if (oldfile.exists()) { //文件存在时 
		   InputStream inStream = new FileInputStream(oldPath); //读入原文件 
		   FileOutputStream fs = null;
		   try {
		   fs = new FileOutputStream(newPath); 
		   byte[] buffer = new byte[1024]; 
		   
		   while ( (byteread = inStream.read(buffer)) != -1) { 
		    bytesum += byteread; //字节数 文件大小 
		    System.out.println(bytesum); 
		    fs.write(buffer, 0, byteread); 
		   } 
		   inStream.close();
		   fs.close();
		   } finally {
		    try { inStream.close(); } catch (Exception ce) { }
		    if (fs != null) {
		     try { fs.close(); } catch (Exception ce) { }
		    }
		   }
			Log.i("djtest","copyFile success:"+newPath);
		   
		  } 
		 } 
		 catch (Exception e) { 
		  System.out.println("复制单个文件操作出错"); 
		  e.printStackTrace(); 
		Log.i("djtest","copyFile err");
		   
		 } 
	}
	
	 /**
	  * Formats a file's length with two decimals and a 1024-based unit, e.g. 1536 bytes gives
	  * "1.50KB" and 512 gives "512.00BT". The pattern "#.00" has no required integer digit, so an
	  * empty file gives ".00BT". A directory gives an empty string and a missing path gives "0BT".
	  */
	 public static String GetFileSize(File f){
	        //如果是文件返回
	        if(f.exists()&&f.isFile()){
	            //首先获取到其文件字节长度
	            long length = f.length();
	            //准备定义单位字符串
	            String size;
	            DecimalFormat df=new DecimalFormat("#.00");
	            if (length < 1024) {
	                size= df.format((double) length) + "BT";
	            } else if (length < 1024*1024) {
	                size= df.format((double) length / 1024) + "KB";
	            } else if (length < 1024*1024*1024) {
	                size= df.format((double) length / (1024*1024)) + "MB";
	            } else {
	                size= df.format((double) length / (1024*1024*1024)) + "GB";
	            }
	            return size;
	        }
	        //其他情况直接返回
	        else if(f.exists()&&f.isDirectory()){
	            return "";
	        }else {
	            return "0BT";
	        }
	    }

	
	
}
