/*
 * Shows a non-cancelable update prompt from an UpdateModel. When the user confirms, it downloads
 * the package from url to path with HttpTools and passes the result to APKUtil for installation.
 * buildDialog must run before any click, because it stores the model, URL and path and binds the
 * views that onClick changes. The quit button stops queued downloads and then either exits the
 * process for a mandatory update or dismisses the dialog and notifies UpdateCallback. During a
 * download the confirm button is disabled and the progress bar shows percent done, and both are
 * reset if the download fails.
 */
package com.sellavo.library.widget.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.tools.HttpTools;
import com.sellavo.library.R;
import com.sellavo.library.exception.FileCreateException;
import com.sellavo.library.util.APKUtil;
import com.sellavo.library.util.FileUtil;
import com.sellavo.library.util.LogUtil;
import com.sellavo.library.util.PhoneMsgUtil;
import com.sellavo.library.util.ToolsUtil;

import java.util.Arrays;
import java.util.List;

/**
 * APP更新提示视图
 * @use    APP更新提示视图
 * 
 */
public class UpdateAPPDialog implements View.OnClickListener {
	private Context context;
	public Dialog dialog;
	private LinearLayout updateContent;
	private Button updateGo;
	private Button updateOut;
	private TextView updateVersion;
	private TextView updateSize;
	private ProgressBar updateProgress;
	private UpdateModel updateModel;
	private String url;
	private String path;
	private UpdateCallback callback;
	/**
	 * Created once per dialog. The same instance runs the download and is told to quit its queue
	 * when the user leaves.
	 */
	private final HttpTools httpTools;

	public UpdateAPPDialog(Context context) {
		this.context = context;
		this.httpTools = new HttpTools(context);
	}



	public void buildDialog(UpdateModel updateModel, String url, String path) {
		this.updateModel = updateModel;
		this.url = url;
		this.path = path;

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_update, null);
		PhoneMsgUtil phoneMsgUtil = new PhoneMsgUtil(context);
		int[] dpi = phoneMsgUtil.getDPI();
		// The width is four fifths of getDPI()[0], so 1080 gives 864. The height wraps the
		// content.
		ViewGroup.LayoutParams params = new ActionBar.LayoutParams(dpi[0] * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		updateGo = (Button) view.findViewById(R.id.updateGo);
		updateGo.setOnClickListener(this);
		updateOut = (Button) view.findViewById(R.id.updateOut);
		updateOut.setOnClickListener(this);

		updateVersion = (TextView) view.findViewById(R.id.updateVersion);
		updateSize = (TextView) view.findViewById(R.id.updateSize);
		updateContent = (LinearLayout) view.findViewById(R.id.updateContent);

		updateVersion.setText("版本：" + updateModel.getVersionName());
		updateSize.setText("大小：" + updateModel.getUpdateSize());


		// The update text is split on "-@". For example, "fix A-@fix B" gives two rows numbered
		// "1." and "2.", while text without the separator gives one unnumbered row.
		List<String> contents = Arrays.asList(updateModel.getUpdateContent().split("-@"));
		if (contents.size() <= 1) {
			ContentView contentView = new ContentView(context);
			contentView.setMsg(updateModel.getUpdateContent());
			updateContent.addView(contentView);
		} else {
			for (int i = 0; i < contents.size(); i++) {
				ContentView contentView = new ContentView(context);
				contentView.setMsg(i + 1, contents.get(i));
				updateContent.addView(contentView);
			}
		}

		updateProgress = (ProgressBar) view.findViewById(R.id.updateProgress);
		updateProgress.setVisibility(View.INVISIBLE);

		// Built as not cancelable, so the back key cannot close it, and leaving goes through the
		// updateOut button.
		dialog = DialogUtil.buildSettingDialogNotCancel(context,
				"更新", view, false, DialogUtil.LocationType.CENTER, 0,
				false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.updateOut) {
			// Stops any download in progress before closing or exiting.
			httpTools.quitDownloadQueue();
			if (updateModel.isMustUpdate()) {
				// For a mandatory update, leaving the prompt ends the whole process instead of
				// closing the dialog.
				System.exit(0);
			} else {
				dialog.dismiss();
				if (callback != null) {
					callback.cancel(updateModel);
				}
			}
		} else if (id == R.id.updateGo) {
			// Disabled so a second download cannot start. onError enables it again with the saved
			// label.
			updateGo.setClickable(false);
			final CharSequence goText = updateGo.getText();
			updateGo.setText("升级中");
			updateProgress.setVisibility(View.VISIBLE);
			try {
				// A failure here only shows a toast and logs. The download below is still started.
				FileUtil.createFile(path);
			} catch (FileCreateException e) {
				ToolsUtil.makeToast(context, "文件创建失败");
				LogUtil.error(e.getMessage());
			}
			httpTools.download(url, path, false, new HttpCallback() {
				@Override
				public void onStart() {
					LogUtil.error("onStart");
				}

				@Override
				public void onFinish() {
					LogUtil.error("onFinish");
				}

				@Override
				public void onResult(String result) {
					LogUtil.error("onResult:" + result);
					APKUtil apkUtil = new APKUtil(context);
					// The result string is passed to the installer as the downloaded file's
					// location.
					apkUtil.installAPK(result);
				}

				@Override
				public void onError(Exception e) {
					LogUtil.error("onError:" + e.getMessage());
					// Restores the label, the button and an empty, hidden progress bar so the user
					// can try again.
					updateGo.setText(goText);
					updateGo.setClickable(true);
					updateProgress.setVisibility(View.INVISIBLE);
					updateProgress.setProgress(0);
				}

				@Override
				public void onCancelled() {
					LogUtil.error("onCancelled");
				}

				@Override
				public void onLoading(long total, long current) {
					// The multiplication is done in long before the cast. For example, 512 of 2048
					// bytes gives 25.
					updateProgress.setProgress((int) ((current * 100) / total));
				}
			});
		}
	}

	public void setUpdateCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	public interface UpdateCallback {
		void cancel(UpdateModel updateModel);
	}

	/**
	 * One line of update notes: an optional number label followed by the text.
	 */
	class ContentView extends LinearLayout {
		private TextView numerical;
		private TextView content;

		public ContentView(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			inflate(context, R.layout.view_update_content, this);
			numerical = (TextView) findViewById(R.id.numerical);
			content = (TextView) findViewById(R.id.content);
		}

		/**
		 * Shows the number with a trailing dot, such as "2.".
		 */
		public void setMsg(int titleNumerical, String content) {
			numerical.setVisibility(View.VISIBLE);
			numerical.setText(titleNumerical + ".");
			this.content.setText(content);
		}

		/**
		 * Hides the number label for single-item notes.
		 */
		public void setMsg(String content) {
			numerical.setVisibility(View.GONE);
			this.content.setText(content);
		}
	}


}
