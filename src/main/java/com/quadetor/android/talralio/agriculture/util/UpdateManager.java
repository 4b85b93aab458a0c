/*
 * Shows a notice dialog for a newer app version and, when the user taps update, enqueues the APK
 * download with the system DownloadManager into the app's external Downloads directory; installApk
 * later opens that same file with a package-install intent. One shared instance from
 * getUpdateManager holds the context and App given to the last downLoadApk call, and installApk
 * reads both. So downLoadApk must run before installApk. isDownloading is set to true when the
 * download is enqueued and is not reset in this class.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.bean.App;
import com.quadetor.android.talralio.agriculture.view.CustomDialog;
import com.quadetor.android.vegetableagricola.R;

import java.io.File;

public class UpdateManager {
	private static Context mContext;
	private static UpdateManager mUpdateManager;
	public CustomDialog mNoticeDialog;
	private App mApp;
	public static boolean isDownloading = false; //是否处于下载中；
	DownloadManager manager;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UpdateManager getUpdateManager() {
		if (mUpdateManager == null)
			mUpdateManager = new UpdateManager();
		return mUpdateManager;
	}

	/**
	 * The context and app are replaced on every call, even when no new dialog is built.
	 */
	public void downLoadApk(App app,Context context) {
		this.mContext = context;
		mApp = app;
		// A new dialog is built only when none exists or the previous one is not showing, so
		// repeated calls while it is visible do not stack dialogs.
		if(mNoticeDialog == null || !mNoticeDialog.isShowing())
			showNoticeDialog();
	}

	private void showNoticeDialog() {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_update_notice, null);
		final Button mIgnoreBtn = (Button) mView.findViewById(R.id.ignore_btn);

		final Button mUpdateBtn = (Button) mView.findViewById(R.id.update_btn);
		final TextView mLogTv = (TextView) mView.findViewById(R.id.update_log_tv);
		final TextView notice_download = (TextView)mView.findViewById(R.id.notice_download);
		notice_download.setVisibility(View.GONE);
		TextView mTitleTv = (TextView)mView.findViewById(R.id.title_tv);
		mIgnoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoticeDialog.dismiss();
			}
		});

		mLogTv.setText(mApp.getVerDesc());

		// Hides the log and both buttons and shows the download notice, so the dialog cannot be
		// dismissed by the user; it stays open until installApk closes it.
		mUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogTv.setVisibility(View.GONE);
				notice_download.setVisibility(View.VISIBLE);
				mIgnoreBtn.setVisibility(View.GONE);
				mUpdateBtn.setVisibility(View.GONE);
				download();
			}
		});
		mTitleTv.setText("发现新版本V" + mApp.getAppVersion());
		mNoticeDialog = new CustomDialog(mContext,R.style.custom_dialog_theme,mView);
		// With touches outside ignored, the user leaves the first screen only through the ignore
		// or update button.
		mNoticeDialog.setCanceledOnTouchOutside(false);
		mNoticeDialog.show();
	}

	private void download() {
		isDownloading = true;
		manager = (DownloadManager) mContext
				.getSystemService(mContext.DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(
				Uri.parse(mApp.getAppApkUrl()));
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		down.setShowRunningNotification(false);
		// Keeps the system notification visible while the download runs and after it completes.
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		down.setVisibleInDownloadsUi(false);
		down.setTitle("版本升级\ufffd?");
		File apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mApp.getAppApkUrl().substring(mApp.getAppApkUrl().lastIndexOf("/"),mApp.getAppApkUrl().length()));
		if(apkFile.exists())
			apkFile.delete();
		down.setDestinationInExternalFilesDir(mContext,
				Environment.DIRECTORY_DOWNLOADS, mApp.getAppApkUrl().substring(mApp.getAppApkUrl().lastIndexOf("/"),mApp.getAppApkUrl().length()));
		down.setMimeType("application/vnd.android.package-archive");
		manager.enqueue(down);
	}

	public void installApk() {
		if(mNoticeDialog != null && mNoticeDialog.isShowing())
			mNoticeDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Must derive the name exactly as download() does, or the downloaded file will not be
		// found.
		File apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mApp.getAppApkUrl().substring(mApp.getAppApkUrl().lastIndexOf("/"),mApp.getAppApkUrl().length()));
		if (apkFile.exists()) {
			System.out.println(apkFile.getAbsolutePath() + "   "
					+ apkFile.getName());
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		} else {
			// When the file is missing, nothing is installed and the only trace is this console
			// line.
			System.out.println("安装文件不存在");
		}

	}
}
