/*
 * Builds a debug screen that shows build and account details, the saved startup log, per-command
 * call counts, and the plugin APK components missing from the host manifest, each section in its
 * own color. initView inflates the layout and wires the buttons. The universal button swaps in a
 * panel where JSON can be loaded from or saved to two files under the output folder. Its test
 * button sends the input JSON through the universal command and shows the reply in the output box.
 * A static flag set by show and cleared by hide or the two close buttons stops a second copy from
 * opening.
 */
package com.syvolor.debugInfo;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.UniversalCallback;
import com.syvolor.x.activity.daily.DailyActivityDialog;
import com.syvolor.util.JsonFormatter;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.command.IComandImpl;
import com.syvolor.paysdk.command.ICommand;
import com.syvolor.shares.net.jd.providers.downloads.StorageHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map.Entry;

public class DebugInfoActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout mRelativeLayout;
	Button mConfirmBtn;
	View testInviteBtn;

	TextView cententTxt;

	Button mUniversalBtn;
	EditText mJsonBeforeET;
	EditText mJsonAfterET;
	Button mJsonTestBtn;
	Button mJsonLoadInputBtn;
	Button mJsonSaveInputBtn;
	Button mJsonLoadOntputBtn;
	Button mJsonSaveOntputBtn;

	/**
	 * Static so it outlives any one instance: show opens nothing while it is true, so every path
	 * that closes the screen must reset it.
	 */
	static boolean isOnshow = false;
	/**
	 * Process-wide cache of the startup log: getContentText fills it from storage once when blank,
	 * then clears storage, so the text stays visible on later openings within the same process.
	 */
	static String lastStartLog = "";

	@Override
	public void initView() {
		// Any failure while building the views is logged and swallowed, so a bad resource leaves
		// the screen partly empty instead of throwing out of initView.
		try {
			setupViews();

		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	private void setupViews() {
		// The layout must be set before findViews, because findViews searches getMainView for its
		// children by resource name.
		setContentLayout(ResourceUtil2.getResourceId(getContext(), "layout",
				"witchsplay_layout_debug_info"));
		findViews();
	}

	private void findViews() {
		View v = getMainView();

		mRelativeLayout = (RelativeLayout) v.findViewById(ResourceUtil2.getResourceId(getContext(),
				"id", "witchsplay_debug_info_adv"));

		mConfirmBtn = (Button) v.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
				"witchsplay_debug_info_confirm"));
		mConfirmBtn.setOnClickListener(this);
		testInviteBtn = (Button) v.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
				"witchsplay_debug_info_test_invite"));
		testInviteBtn.setOnClickListener(this);

		cententTxt = (TextView) v.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
				"witchsplay_debug_info_content"));

		String srtExtPermissions = DebugInfoStore
				.getExtraPermissions(getContext());

		cententTxt.setText(srtExtPermissions);

		// This assignment replaces the permission-only text set just above; getContentText
		// includes that same list under its own heading.
		cententTxt.setText(getContentText());

		mUniversalBtn = (Button) v.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
				"witchsplay_debug_info_universal_test"));
		mUniversalBtn.setOnClickListener(this);
	}

	/**
	 * Deletes any existing file first, so the content replaces it rather than appending. Bytes use
	 * the platform default charset. Returns false on any exception, for example when the parent
	 * folder does not exist, so callers can report failure.
	 */
	private boolean writeFile(String filePathAndName, String fileContent) {
		boolean flag = false;
		try {
			File myFilePath = new File(filePathAndName);
			if (myFilePath.exists()) {
				myFilePath.delete();
			}
			myFilePath.createNewFile();

			FileOutputStream fos = new FileOutputStream(filePathAndName);
			try {
				fos.write(fileContent.getBytes());
			} finally {
				fos.close();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@SuppressWarnings("resource")
	private String readFileAsString(String filePath) throws Exception {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

		fis = new FileInputStream(filePath);
		bis = new BufferedInputStream(fis);
		baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		try {
			while (true) {
				// read returns -1 only at end of stream; any other count, including a short read,
				// is copied exactly as returned.
				int res = bis.read(buffer);
				if (res == -1) {
					break;
				}
				baos.write(buffer, 0, res);
			}
		} finally {
			bis.close();
		}

		String ret = new String(baos.toByteArray());
		baos.close();
		return ret;
	}

	/**
	 * Assembles the summary in a fixed order: versions and, only when an account is logged in, its
	 * game uid (green); the startup log (blue); command call counts (red); then the four
	 * manifest-difference lists, each under its own colored heading. Each piece goes through
	 * append, so a color covers only that piece.
	 */
	private SpannableStringBuilder getContentText() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		append(text, "gameVc:" + PackageUtil2.getVersionCode(getContext()) + "\n", Color.GREEN);

		append(text, "coreVc:" + "5.2.10.04" + "\n", Color.GREEN);

		AccountInfo account = SyvolorAccountManager.getInstance(getContext())
				.getCurrentAccount();
		if (null != account) {
			append(text, "gameUid:" + account.getGameUid()
					+ "\n", Color.GREEN);
		}
		append(text, "\nCallback:\n", Color.BLACK);

		// Storage is read only while nothing is cached, so the log shown after the first opening
		// comes from memory.
		if (StringUtil.isBlank(lastStartLog)) {
			lastStartLog = DebugInfoStore.getLastStartLog(getContext());
		}
		if (!StringUtil.isBlank(lastStartLog)) {
			append(text,lastStartLog, Color.BLUE);
			append(text,"\n", Color.BLUE);
			// Clearing the stored copy means a given startup log is loaded from storage only once.
			DebugInfoStore.setLastStartLog(getContext(), "");
		}
		
		String log = getCallLog();
		append(text, log, Color.RED);

		String srtExtPermissions = DebugInfoStore
				.getExtraPermissions(getContext());
		String srtExtActivity = DebugInfoStore
				.getExtraActivities(getContext());
		String srtExtServices = DebugInfoStore
				.getExtraServices(getContext());
		String srtExtReceivers = DebugInfoStore
				.getExtraReceivers(getContext());

		append(text, "\nAndroidManifest未添加项：\n", Color.BLACK);
		append(text, "permission：\n", Color.BLUE);
		append(text, srtExtPermissions, Color.BLUE);
		append(text, "activitys：\n", Color.RED);
		append(text, srtExtActivity, Color.RED);
		append(text, "services：\n", Color.YELLOW);
		append(text, srtExtServices, Color.YELLOW);
		append(text, "receivers：\n", Color.GREEN);
		append(text, srtExtReceivers, Color.GREEN);
		return text;
	}

	/**
	 * Walks the registered classes in registration order and reports, for each one called at least
	 * once, its command-table name, its call count and any incorrect-parameter count. For example,
	 * 5 calls with 3 correct produce "调用次数为 5 参数不正确次数为 2". Classes absent from the table or never
	 * called are skipped.
	 */
	private String getCallLog() {
		StringBuilder sb = new StringBuilder();
		for (Class<?> cls : DebugInfoStore
				.getCallClasses()) {
			Entry<String, ICommand> commandEntry = getICommand(cls);
			
			if(null == commandEntry){
				continue;
			}
			
			// The cast matches because getICommand returns only entries whose class directly
			// extends IComandImpl.
			IComandImpl comand = (IComandImpl) commandEntry.getValue();
			if (null == comand || comand.getCallTimes() == 0) {
				continue;
			}
			
			sb.append(commandEntry.getKey());
			sb.append("\n调用次数为 ");
			sb.append(comand.getCallTimes());
			if (comand.getCallTimes() > comand.getParamCorrectTimes()) {
				sb.append(" 参数不正确次数为 ");
				sb.append(comand.getCallTimes() - comand.getParamCorrectTimes());
			}
			sb.append("\n");
			
			// The runtime class here equals cls, since getICommand matched on the exact class, so
			// this finds info stored under that class.
			String ext = DebugInfoStore.getExtInfo(comand.getClass());
			if (!StringUtil.isBlank(ext)) {
				sb.append("ext: ");
				sb.append(ext);
				sb.append("\n");
			}

		}
		return sb.toString();
	}

	/**
	 * Returns the first command-table entry whose value has exactly implClass as its class, or
	 * null. The table is searched only when IComandImpl is the direct superclass, so a deeper
	 * subclass always yields null.
	 */
	private Entry<String, ICommand> getICommand(Class<?> implClass) {
		Entry<String, ICommand> result = null;
		if (implClass.getSuperclass() == IComandImpl.class) {
			for (Entry<String, ICommand> entry : CommandManager.getCommandTable()
					.entrySet()) {
				if (entry.getValue().getClass() == implClass) {
					result = entry;
					break;
				}
			}
		}
		return result;
	}

	private void append(SpannableStringBuilder ssb, String str, int color) {
		// str must be non-null because its length bounds the span, which covers the whole piece.
		SpannableStringBuilder ss = new SpannableStringBuilder(str);
		ss.setSpan(new ForegroundColorSpan(color), 0, str.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.append(ss);
	}

	/**
	 * Opens the screen only when the flag shows none is open, setting the flag first.
	 */
	public static void show(Context ctx) {
		if (!isOnshow) {
			isOnshow = true;
			PopupWindow(ctx, DebugInfoActivity.class);
		}
	}

	/**
	 * The flag is always cleared, but the front activity is finished only when it is this screen.
	 */
	public static void hide() {
		if (isOnshow) {
			isOnshow = false;
			if (getBaseActivity() instanceof DebugInfoActivity) {
				getBaseActivity().Finish();
			}
		}
	}

	/**
	 * Renders the full stack trace to text with a trailing CRLF; the fixed fallback text is
	 * returned only if printing itself throws.
	 */
	private String e2str(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.close();
			return sw.toString() + "\r\n";
		} catch (Exception e1) {

		}
		return "ErrorInfoFromException";
	}

	@Override
	public void onClick(View v) {
		// Resetting the flag after Finish lets a later show open the screen again.
		if (v.equals(mConfirmBtn)) {
			Finish();
			isOnshow = false;
		} else if (v.equals(testInviteBtn)) {
			// The context is read before Finish and is then handed to the invite dialog.
			Context context = getContext();
			Finish();
			isOnshow = false;
			DailyActivityDialog.getInstance().showInvite(context);
		} else if (v.equals(mUniversalBtn)) {
			// Clears the panel and inflates the universal test layout. Pressing the button again
			// inflates a fresh copy and rebinds every field, discarding any typed text.
			mRelativeLayout.removeAllViews();

			View view = ResourceUtils.inflateLayout(getContext(),ResourceUtil2.getResourceId(getContext(),
					"layout", "witchsplay_layout_debug_info_universal"),
					null);
			mRelativeLayout.addView(
					view, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));

			mJsonBeforeET = (EditText) view
					.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
							"witchsplay_debug_info_universal_json_before"));

			mJsonBeforeET.setHorizontallyScrolling(true);
			mJsonAfterET = (EditText) view.findViewById(ResourceUtil2.getResourceId(getContext(),
					"id", "witchsplay_debug_info_universal_json_after"));
			mJsonAfterET.setHorizontallyScrolling(true);
			mJsonTestBtn = (Button) view.findViewById(ResourceUtil2.getResourceId(getContext(),
					"id", "witchsplay_debug_info_universal_btn_test"));
			mJsonTestBtn.setOnClickListener(this);
			mJsonLoadInputBtn = (Button) view.findViewById(
					ResourceUtil2.getResourceId(getContext(), "id",
							"witchsplay_debug_info_universal_btn_load_input"));
			mJsonSaveInputBtn = (Button) view.findViewById(
					ResourceUtil2.getResourceId(getContext(), "id",
							"witchsplay_debug_info_universal_btn_save_input"));

			mJsonLoadOntputBtn = (Button) view
					.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
							"witchsplay_debug_info_universal_btn_load_ouput"));
			mJsonSaveOntputBtn = (Button) view
					.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
							"witchsplay_debug_info_universal_btn_save_ouput"));

			// Reads the input file, strips whitespace and pretty-prints it into the input box; on
			// a read failure the formatter is given an empty string.
			mJsonLoadInputBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String filePathAndName = new File(getOuputDir(),
							"inputData.json").getAbsolutePath();

					String jsonStr = "";
					try {
						jsonStr = readFileAsString(filePathAndName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mJsonBeforeET.setText(JsonFormatter
							.formatJson(JsonFormatter.stripWhitespace(jsonStr)));
				}
			});

			// Saves the input box text as typed, without reformatting, and reports the outcome of
			// writeFile in a toast.
			mJsonSaveInputBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String filePathAndName = new File(getOuputDir(),
							"inputData.json").getAbsolutePath();
					String fileConten = mJsonBeforeET.getText().toString();
					boolean isWrite = writeFile(filePathAndName, fileConten);
					if (isWrite) {
						Toast.makeText(getContext(), "写入成功", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(getContext(), "写入fail", Toast.LENGTH_SHORT)
								.show();
				}
			});

			// Same as loading the input, but from the output file into the output box.
			mJsonLoadOntputBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String filePathAndName = new File(getOuputDir(),
							"outputData.json").getAbsolutePath();
					String jsonStr = "";
					try {
						jsonStr = readFileAsString(filePathAndName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mJsonAfterET.setText(JsonFormatter
							.formatJson(JsonFormatter.stripWhitespace(jsonStr)));
				}
			});

			// Saves the output box text as typed to the output file.
			mJsonSaveOntputBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String filePathAndName = new File(getOuputDir(),
							"outputData.json").getAbsolutePath();
					String fileConten = mJsonAfterET.getText().toString();
					boolean isWrite = writeFile(filePathAndName, fileConten);
					if (isWrite) {
						Toast.makeText(getContext(), "写入成功", Toast.LENGTH_SHORT)
								.show();
					} else
						Toast.makeText(getContext(), "写入fail", Toast.LENGTH_SHORT)
								.show();
				}
			});
			
		} else if (v.equals(mJsonTestBtn)) {
			String paramStr = mJsonBeforeET.getText().toString();
			boolean isHasUniversalCallbackClass = true;
			try {
				// Probes for the callback class through the class loader, so its absence is
				// reported in the output box and the handler returns before building the
				// parameters.
				getClass().getClassLoader().loadClass("com.lanvevex.paysdk.interfaces.UniversalCallback");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				isHasUniversalCallbackClass = false;
				String errorInfo = e2str(e);
				mJsonAfterET.setText("class not found" + errorInfo);
			}
			if (!isHasUniversalCallbackClass)
				return;

			// The raw input text is passed as the parameter string, and the callback writes the
			// reply into the output box.
			InvokeParam param = InvokeParam
					.Create()
					.setContext(getContext())
					.setParams(paramStr, new UniversalCallback(){
						@Override
						public void onCallback(String tag, String data) {
							// Replies over 2000 characters are cut to the first 2000 and shown
							// unformatted; shorter ones are whitespace-stripped and
							// pretty-printed.
							if (data != null && data.length() > 2000)
								mJsonAfterET.setText(data.substring(0, 2000));
							else
								mJsonAfterET.setText(JsonFormatter
										.formatJson(JsonFormatter
												.stripWhitespace(data)));
						}
					});

			try {
				// Exceptions thrown while invoking the command appear as a stack trace in the
				// output box instead of propagating.
				CommandManager.getInstance()
						.invoke(CommandManager.COMMAND_UNIVERSAL_CALL, param);
			} catch (Exception e) {
				String errorInfo = e2str(e);
				mJsonAfterET.setText("CommandManger Excepiton:"
						+ errorInfo);
			}

		}
	}

	/**
	 * Both JSON files live in an "ees" folder under StorageHelper's base directory. The folder is
	 * not created here, so writeFile succeeds only if it already exists.
	 */
	public File getOuputDir() {
		String ouputDirPath = StorageHelper.getBaseDirectory().getPath();
		File ouputDir = new File(ouputDirPath, "ees");
		return ouputDir;
	}
}
