/*
 * Connects web-page requests to native Android work: saving a base64 drawing, copying files,
 * checking and running downloads, opening camera and picker screens, and turning picked images,
 * files and audio into base64 data wrapped in JavaScript call strings. One lazily created instance
 * is reached through getInstance. It keeps no per-call fields; the only shared state is that
 * instance and two static size limits. Picking usually takes two steps: an open or select method
 * starts an activity under a request code, and the host later passes the returned data to a handle
 * method, which reads or compresses on an IO thread and delivers the script string to a
 * RequestCallback on the main thread. Downloads report through InfoCallback and record finished
 * files in SharedPrefsCache under the URL key and the URL plus "_path" key, which the check
 * methods read back.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.activity.HDAiclassCameraActivity;
import cn.com.obretec.smartedu.aiclass.activity.HDAiclassLoginActivity;
import cn.com.obretec.smartedu.aiclass.activity.HDPersonalInfoActivity;
import cn.com.obretec.smartedu.aiclass.download.DownloadListener;
import cn.com.obretec.smartedu.aiclass.download.DownloadManager;
import cn.com.obretec.smartedu.aiclass.download.DownloadStatus;
import cn.com.obretec.smartedu.aiclass.callback.InfoCallback;
import cn.com.obretec.smartedu.aiclass.callback.RequestCallback;
import cn.com.obretec.smartedu.aiclass.entity.ImageItem;
import cn.com.obretec.smartedu.aiclass.entity.WebUploadFileInfo;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadInfo;
import cn.com.obretec.smartedu.aiclass.util.BitmapFileManager;
import cn.com.obretec.smartedu.aiclass.util.FileUtil;
import cn.com.obretec.smartedu.aiclass.util.MatisseHelper;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import id.zelory.compressor.Compressor;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JS交互管理类
 */
public class JsInteractiveManager {

	/**
	 * Singleton holder, filled on the first getInstance call and reused after that.
	 */
	private static JsInteractiveManager instance;

	/**
	 * Size cap for files ticked in selectFiles: 600 * 1024 * 1024 = 629,145,600 bytes, which still
	 * fits in an int before widening. The toast divides by 1024 * 1024 to show the value back as
	 * 600.
	 */
	private static long maxVideoSize = 600 * 1024 * 1024;
	/**
	 * Size cap for files ticked in selectFilesWithSuffix: 20 * 1024 * 1024 = 20,971,520 bytes,
	 * shown to the user as 20.
	 */
	private static long maxFileSize = 20 * 1024 * 1024;

	private JsInteractiveManager() {
	}

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create an instance.
	 */
	public synchronized static JsInteractiveManager getInstance() {
		if (instance == null) {
			instance = new JsInteractiveManager();
		}
		return instance;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The trailing separator stops a sibling with a longer name from matching: with base
	 * "/sdcard/a", the target "/sdcard/abc/x" fails because "/sdcard/a/" is not its prefix.
	 * Canonicalising can throw IOException, which both callers catch.
	 */
	private static boolean isInsideDir(String baseDirPath, File target) throws IOException {
		String basePath = new File(baseDirPath).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns fileName unchanged when it is non-empty. Otherwise it builds a random UUID and
	 * appends the extension of originPath, so "/x/pic.jpg" gives "<uuid>.jpg". A path with no dot,
	 * or whose only dot is at index 0, gives a bare UUID.
	 */
	private String generateFileName(String originPath, String fileName) {
		String tmpFileName = "";
		try {
			if (!StringUtils.isEmpty(fileName)) {
				return fileName;
			}
			tmpFileName = UUID.randomUUID() + "";

			if (originPath.lastIndexOf(".") != -1 && originPath.lastIndexOf(".") != 0) {
				tmpFileName = tmpFileName + "." + originPath.substring(originPath.lastIndexOf(".") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpFileName;
	}

	/**
	 * 处理平板logout操作
	 *
	 * @param cleanLocalPwd 是否清除本地密码
	 */
	public void padLogout(Activity activity, boolean cleanLocalPwd) {
		// Sets the WsManager stopped flag before any local data is cleared or the screen changes.
		WsManager.getInstance().setStopped(true);
		//清除本地密码
		if (cleanLocalPwd) {
			// Clears both stored password keys by writing empty strings rather than removing the
			// keys.
			SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString("AiclassLastInputPassWord", "");
			SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString("AiclassLastLoginPassWord", "");
		}
		// Kept in its own try block so that a failure while clearing the WebView cache does not
		// stop the navigation back to the login screen below.
		try {
			QbSdk.clearAllWebViewCache(VLibBaseApplication.getInstance(), true);
			Logger.i("JSInteractiveManager", "processPadLoginOut clear webview cache finish....");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			//清除登录信息缓存
			SharedPrefsCache.getInstance(activity).removeKeys("HDAiclassLoginInfo");
			//回到登陆页面
			Intent loginIntent = new Intent(activity, HDAiclassLoginActivity.class);
			// The login activity receives LOGINOUT = "1". Calling finish() afterwards closes the
			// current activity, so going back does not return to it.
			loginIntent.putExtra("LOGINOUT", "1");
			activity.startActivity(loginIntent);
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 根据SDK版本获取Uri
	 */
	public Uri[] getFileProviderUris(Context context, List<String> selectFiles, Uri[] selectFileUris) {
		Uri[] targetUris = null;
		if (selectFiles != null && !selectFiles.isEmpty()) {
			targetUris = new Uri[selectFiles.size()];
			for (int i = 0; i < selectFiles.size(); i++) {
				File file_tmp = new File(selectFiles.get(i));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					targetUris[i] = FileProvider.getUriForFile(context, "cn.com.obretec.smartedu.aiclass.FileProvider", file_tmp);
				} else {
					targetUris[i] = Uri.fromFile(file_tmp);
				}
			}
		} else if (selectFileUris != null && selectFileUris.length > 0) {
			targetUris = new Uri[selectFileUris.length];
			for (int j = 0; j < selectFileUris.length; j++) {
				// Only the path part of each incoming Uri is used to build the File.
				File file_tmp = new File(selectFileUris[j].getPath());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					targetUris[j] = FileProvider.getUriForFile(context, "cn.com.obretec.smartedu.aiclass.FileProvider", file_tmp);
				} else {
					targetUris[j] = Uri.fromFile(file_tmp);
				}
			}
		}
		return targetUris;
	}

	/**
	 * 保存图片
	 */
	public boolean saveBoardPicture(String imgData, String saveDirPath, String fileName) {
		// Decodes base64 image data into a file and returns true only when BitmapFileManager
		// reports the write succeeded. Every result is also shown as a toast. Invalid base64 makes
		// Base64.decode throw; the catch block then turns that into false with the error toast.
		Logger.i("JSInteractiveManager", "saveWriteBoardPicture--->saveDirPath:" + saveDirPath + " ,fileName:" + fileName);
		boolean saveResult = false;
		if (StringUtils.isEmpty(imgData)) {
			ToastUtils.showShort(R.string.data_is_empty);
			return saveResult;
		}
		String saveFilePath = "";
		try {
			String dirPath = "";
			String baseDirPath = "";
			// With no directory, DEFAULT_SAVE_DIR is both the target and the allowed base, and the
			// file name is appended to it directly. Otherwise the directory is taken relative to
			// the external storage root, with slashes normalised: "pics" and "/pics/" both become
			// "<root>/pics/".
			if (StringUtils.isEmpty(saveDirPath)) {
				dirPath = StoragePaths.DEFAULT_SAVE_DIR;
				baseDirPath = StoragePaths.DEFAULT_SAVE_DIR;
			} else {
				baseDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (!saveDirPath.startsWith("/")) {
					dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + saveDirPath;
				} else {
					dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + saveDirPath;
				}
				if (!saveDirPath.endsWith("/")) {
					dirPath = dirPath + "/";
				}
			}
			// An empty fileName becomes "<uuid>.png". A caller-given name is used as is, so it may
			// hold subfolders or ".." segments, which the isInsideDir check below then resolves.
			if (StringUtils.isEmpty(fileName)) {
				saveFilePath = dirPath + UUID.randomUUID() + ".png";
			} else {
				saveFilePath = dirPath + fileName;
			}

			File saveFile = new File(saveFilePath);
			// Rejects any final path that resolves outside the base directory, for example a
			// fileName of "../../x.png". It returns false before any directory is created or any
			// data is written.
			if (!isInsideDir(baseDirPath, saveFile)) {
				ToastUtils.showShort(R.string.img_save_error);
				return saveResult;
			}
			saveFile.getParentFile().mkdirs();
			byte[] saveByte = null;
			// Accepts a data URL such as "data:image/png;base64,AAAA" by decoding only the text
			// after the first comma. Input without a comma is decoded whole.
			if (imgData.indexOf(",") != -1) {// 有拼接符
				String realData = imgData.split(",")[1];
				saveByte = Base64.decode(realData, Base64.DEFAULT);
			} else {
				saveByte = Base64.decode(imgData, Base64.DEFAULT);
			}
			saveResult = BitmapFileManager.getInstance().saveBytesToFile(saveByte, saveFilePath);
			if (saveResult) {
				ToastUtils.showShort(R.string.img_save_success);
			} else {
				ToastUtils.showShort(R.string.img_save_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(R.string.img_save_error);
		}
		return saveResult;
	}

	/**
	 * copy/复制文件路径
	 * @param delOrigin 删除原始文件
	 */
	public boolean changeFilePath(String originPath, String targetPath, String fileName, boolean delOrigin) {
		// Copies originPath to a target built the same way as in saveBoardPicture, with a UUID
		// name keeping the source extension when fileName is empty. It returns the FileUtils.copy
		// result, and the toasts reuse the image save messages. A null or empty origin returns
		// false before any path work is done.
		Logger.i("JSInteractiveManager", "changeFilePath--->originPath:" + originPath + " ,destPath:" + targetPath + " ,fileName:" + fileName + " ,delOrigin:" + delOrigin);
		boolean changeOK = false;
		if (StringUtils.isEmpty(originPath)) {
			ToastUtils.showShort(R.string.file_not_exist);
			return changeOK;
		}
		try {
			File originFile = new File(originPath);
			String targetFilePath = "";
			String baseDirPath = "";
			if (StringUtils.isEmpty(targetPath)) {
				baseDirPath = StoragePaths.DEFAULT_SAVE_DIR;
				targetFilePath = StoragePaths.DEFAULT_SAVE_DIR + generateFileName(originPath, fileName);
			} else {
				baseDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				String tmpTargetPath = "";
				if (!targetPath.startsWith("/")) {
					tmpTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + targetPath;
				} else {
					tmpTargetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + targetPath;
				}
				if (!targetPath.endsWith("/")) {
					tmpTargetPath = tmpTargetPath + "/";
				}
				targetFilePath = tmpTargetPath + generateFileName(originPath, fileName);
			}
			File targetFile = new File(targetFilePath);
			// Checked before mkdirs, so a target that resolves outside the base directory leaves
			// no new folders behind.
			if (!isInsideDir(baseDirPath, targetFile)) {
				ToastUtils.showShort(R.string.img_save_error);
				return changeOK;
			}
			targetFile.getParentFile().mkdirs();
			changeOK = FileUtils.copy(originFile, targetFile);

			if (changeOK) {
				ToastUtils.showShort(R.string.img_save_success);
			} else {
				ToastUtils.showShort(R.string.img_save_error);
			}

			// The original is deleted only after a copy that succeeded. Any failure to delete is
			// swallowed, so the method still returns true.
			if (delOrigin && changeOK) {
				try {
					FileUtils.delete(originPath);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(R.string.img_save_error);
		}
		return changeOK;
	}


	/**
	 * 检查某文件是否已下载
	 */
	public boolean checkDownloadFileExist(String url) {
		// Counts a URL as downloaded only when three things hold: the cache has "1" under the URL,
		// it has a non-empty path under URL + "_path", and that file exists with a length above
		// zero. A zero-byte file therefore reads as not downloaded. These keys are written by
		// onFinished in processDownloadFile.
		boolean fileExist = false;
		try {
			String downloadFlag = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).getString(url);
			String file_path = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).getString(url + "_path");
			if ("1".equals(downloadFlag) && !StringUtils.isEmpty(file_path)) {
				File tmp_file = new File(file_path);
				if (tmp_file.exists() && tmp_file.length() > 0) {
					fileExist = true;
				} else {
					fileExist = false;
				}
			}
			Logger.i("JSInteractiveManager", "checkDownloadFileExist-->ret = " + fileExist + "  ,url：" + url + " ,localPath:" + file_path, true);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("JSInteractiveManager", "checkDownloadFileExist-->exception...");
		}
		return fileExist;
	}

	/**
	 * 如果没查到，则会找ts/mp4对应的文件查看有没有下载，如果下载了，返回路径
	 */
	public String checkDownloadFileExistSupportTs(String url) {
		// Returns the cached local path for url, or for its .mp4/.ts counterpart, and null when
		// neither is found. For "lesson.mp4" it also checks "lesson.ts", and the reverse. URLs
		// with any other ending get no second lookup. A null url throws inside the try block and
		// yields null.
		String file_path = null;
		try {
			boolean fileExistFlag = checkDownloadFileExist(url);
			if(fileExistFlag) {
				file_path = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).getString(url + "_path");
			}else {
				String urlCorr = null;
				if(url.endsWith(".mp4")) {
					urlCorr = url.substring(0, url.lastIndexOf(".")) + ".ts";
				}else if(url.endsWith(".ts")) {
					urlCorr = url.substring(0, url.lastIndexOf(".")) + ".mp4";
				}
				if(!TextUtils.isEmpty(urlCorr)) {
					fileExistFlag = checkDownloadFileExist(urlCorr);
					if(fileExistFlag) {
						file_path = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).getString(urlCorr + "_path");
					}
				}
			}
			Logger.i("JSInteractiveManager", "checkDownloadFileExistSupportTs-->ret = " + file_path + "  ,url：" + url, true);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("JSInteractiveManager", "checkDownloadFileExistSupportTs-->exception...");
		}
		return file_path;
	}

	/**
	 * 检查某文件是否已下载
	 */
	public String checkDownloadFileExistWithMd5(String md5) {
		// Looks up the download record by md5 in the database DownloadManager, which is written
		// fully qualified to keep it apart from the imported download.DownloadManager. It returns
		// the file path only when the status equals finished and the file exists and is non-empty;
		// in every other case it returns null.
		String localPath = null;
		try {
			DownloadInfo downloadInfo = cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().queryByMd5(md5);
			if (downloadInfo != null && DownloadStatus.finished.getValue() == downloadInfo.getStatus().intValue()) {
				String file_path = downloadInfo.getFilePath();
				if (!StringUtils.isEmpty(file_path)) {
					File tmp_file = new File(file_path);
					if (tmp_file.exists() && tmp_file.length() > 0) {
						localPath = file_path;
					}
				}
			}
			Logger.i("JSInteractiveManager", "checkDownloadFileExistWithMd5-->ret = " + localPath + "  ,md5：" + md5, true);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("JSInteractiveManager", "checkDownloadFileExistWithMd5-->exception...");
		}
		return localPath;
	}

	/**
	 * 获取当前日期文件夹路径(/xxxx/年份/月份/)
	 */
	public String getDateDirPath() {
		// Calendar.MONTH counts from zero, hence the +1. Year and month are written without
		// padding, so the third month gives ".../<year>/3/". The "+ +year" is string concatenation
		// followed by a unary plus.
		Calendar instance = Calendar.getInstance();
		Integer year = instance.get(Calendar.YEAR);
		Integer month = instance.get(Calendar.MONTH) + 1;

		return StoragePaths.DOWNLOAD_ROOT_DIR + +year + "/" + month + "/";
	}


	/**
	 * 打开个人信息编辑页面
	 *
	 * @param activity_code     返回的code
	 * @param token             token
	 * @param current_head_url  头像地址
	 */
	public void openPersonalInfo(Activity activity, String token, String current_head_url, int activity_code) {
		// The activity result returns under activity_code. Exceptions while building or starting
		// the Intent are printed and otherwise dropped.
		try {
			Intent intent_personal_info = new Intent();
			if (!StringUtils.isEmpty(token)) {
				intent_personal_info.putExtra("token", token);
			}
			// An empty value, "-1" or the text "undefined" is treated as having no head URL, and
			// the extra is left out.
			if (!StringUtils.isEmpty(current_head_url) && !"-1".equals(current_head_url) && !"undefined".equals(current_head_url)) {
				intent_personal_info.putExtra("headUrl", current_head_url);
			}
			intent_personal_info.setClass(activity,
					HDPersonalInfoActivity.class);
			activity.startActivityForResult(intent_personal_info, activity_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用照相功能
	 */
	public void openCameraForHD(Activity activity, int activity_code, String reqType, boolean reqCrop, int orientation, String hdInputId) {
		// Starts HDAiclassCameraActivity with the request options as extras. The caller's
		// onActivityResult receives the outcome under activity_code.
		Logger.i("JSInteractiveManager", "processHDImgFromCamera start.....");
		try {
			Intent intent = new Intent();
			intent.putExtra("reqType", reqType);
			intent.putExtra("hdMode", hdInputId);
			intent.putExtra("reqCrop", reqCrop);
			intent.putExtra("reqOrientation", orientation);
			intent.setClass(activity, HDAiclassCameraActivity.class);
			activity.startActivityForResult(intent, activity_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用Iputsource功能,选取文件
	 *
	 * @param maxCount      最大数量
	 */
	public void selectFiles(Activity activity, int activity_code, String[] suffix_filter, int maxCount) {
		Logger.i("JSInteractiveManager", "processHDInputSelectFiles start.....");
		try {
			// Opens the third-party file picker. Its filter keeps every directory, so the user can
			// still move through folders, and keeps only the files whose suffix passes
			// FileUtil.isSupportedFile.
			me.rosuh.filepicker.config.FilePickerConfig filePicker = me.rosuh.filepicker.config.FilePickerManager.INSTANCE.from(activity);
			filePicker.filter(new me.rosuh.filepicker.config.AbstractFileFilter() {
				@Override
				public ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl> doFilter(ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl> arrayList) {
					ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl> files = new ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl>();
					for (me.rosuh.filepicker.bean.FileItemBeanImpl c_file : arrayList) {
						if (c_file.isDir()) {
							files.add(c_file);
						} else if (FileUtil.isSupportedFile(new File(c_file.getFilePath()), suffix_filter)) {
							files.add(c_file);
						}
					}
					return files;
				}
			});
			// A maxCount above 1 allows that many picks. A maxCount of 1, 0 or below gives single
			// choice.
			if (maxCount > 1) {
				filePicker.setSingleChoice(false);
				filePicker.maxSelectable(maxCount);
			} else {
				filePicker.setSingleChoice(true);
			}
			// When a file entry's child view is tapped, a file larger than maxVideoSize is
			// unticked and a toast shows the 600 limit; any other file is ticked. Taps on the row
			// itself do nothing.
			filePicker.setFileItemOnClickListener(new me.rosuh.filepicker.config.FileItemOnClickListener() {
				@Override
				public void onItemChildClick(me.rosuh.filepicker.adapter.FileListAdapter adapter, View view, int position) {
					me.rosuh.filepicker.bean.FileItemBeanImpl file = adapter.getItem(position);
					if (null != file && !file.isDir()) {
						String file_path = file.getFilePath();
						if (new File(file_path).length() > maxVideoSize) {
							file.setChecked(false);
							ToastUtils.showShort(activity.getResources().getString(R.string.attachment_beyonds_size, (int) ((maxVideoSize) / (1024 * 1024)) + ""));
						} else {
							file.setChecked(true);
						}
					}
				}

				@Override
				public void onItemClick(me.rosuh.filepicker.adapter.FileListAdapter adapter, View view, int position) {
					return;
				}
			});
			filePicker.forResult(activity_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用系统文件选择,选取任意文件
	 *
	 * @param maxCount      最大数量
	 */
	public void selectAnyFile(Activity activity, int activity_code, String[] suffix_filter, int maxCount) {
		// Opens the system content picker for any MIME type. CATEGORY_OPENABLE limits the choices
		// to items that can be opened as a stream.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(intent, activity_code);
	}

	/**
	 * 调用照相功能
	 */
	public void openCameraForInput(Activity activity, int activity_code, String reqType, boolean reqCrop, int orientation, String hdInputId, String remoteIp, int remotePort) {
		// Same extras as openCameraForHD. The remote IP and port are added only when reqType is
		// exactly "remote".
		Logger.i("JSInteractiveManager", "processHDInputSelectFromCamera start.....");
		try {
			Intent intent = new Intent();
			intent.putExtra("reqType", reqType);
			intent.putExtra("hdMode", hdInputId);
			intent.putExtra("reqCrop", reqCrop);
			intent.putExtra("reqOrientation", orientation);
			if ("remote".equals(reqType)) {
				intent.putExtra("remoteIp", remoteIp);
				intent.putExtra("remotePort", remotePort);
			}
			intent.setClass(activity, HDAiclassCameraActivity.class);
			activity.startActivityForResult(intent, activity_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用图片选择功能
	 *
	 * @param maxCount      最大数量
	 */
	public void selectImage(Activity activity, int activity_code, int maxCount) {
		Logger.i("JSInteractiveManager", "processHDInputSelectImg start.....");
		// The activity's requested orientation is passed on to the picker. It stays -1, the
		// unspecified value, when reading it fails.
		int screenOrientation = -1;
		try {
			screenOrientation = activity.getRequestedOrientation();
			Logger.i("JSInteractiveManager", "processHDInputSelectImg get orientation--->" + screenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			MatisseHelper.openMatisseWithRequestCode(activity, activity_code, false, false, false, maxCount, screenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用图片和视频选择功能
	 *
	 * @param maxCount      最大数量
	 */
	public void selectImageAndVideo(Activity activity, int activity_code, int maxCount) {
		Logger.i("JSInteractiveManager", "processHDInputSelectImgAndVideo start.....");
		int screenOrientation = -1;
		try {
			screenOrientation = activity.getRequestedOrientation();
			Logger.i("JSInteractiveManager", "processHDInputSelectImgAndVideo get orientation--->" + screenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The picker is limited to four image types (PNG, JPEG, BMP, GIF) and two video types
			// (MP4, AVI).
			Set<MimeType> iSupportType = new HashSet<>();
			iSupportType.add(MimeType.PNG);
			iSupportType.add(MimeType.JPEG);
			iSupportType.add(MimeType.BMP);
			iSupportType.add(MimeType.GIF);
			iSupportType.add(MimeType.MP4);
			iSupportType.add(MimeType.AVI);
			MatisseHelper.openMatisseWithTypes(activity, activity_code, false, false, false, maxCount, screenOrientation, iSupportType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用视频选择功能
	 */
	public void selectVideo(Activity activity, int activity_code, int maxCount) {
		Logger.i("JSInteractiveManager", "processHDInputSelectVideo start.....");
		int screenOrientation = -1;
		try {
			screenOrientation = activity.getRequestedOrientation();
			Logger.i("JSInteractiveManager", "processHDInputSelectVideo get orientation--->" + screenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Only MP4 and AVI videos are offered.
			Set<MimeType> iSupportType = new HashSet<>();
			iSupportType.add(MimeType.MP4);
			iSupportType.add(MimeType.AVI);

			MatisseHelper.openMatisseCapture(activity, null, activity_code, iSupportType, maxCount, -1, screenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行下载文件
	 */
	public void processDownloadFile(final String url, final String fileName, final String md5, String recordTag, final InfoCallback callbacks) {
		// Reports every outcome through callbacks as a script string of the form
		// xblDownloadCallable(status, path, url-or-progress, md5). The status is '0' for success,
		// '1' for failure and '2' for progress. A non-empty md5 switches the existence check from
		// the URL cache to the database record.
		Logger.i("JSInteractiveManager", "processJSDownloadFile url:" + url + ", fileName:" + fileName + ", md5:" + md5 + ", recordTag:" + recordTag);

		//校验文件是否存在
		String localPath = null;
		if (StringUtils.isEmpty(md5)) {
			localPath = checkDownloadFileExistSupportTs(url);
		} else {
			localPath = checkDownloadFileExistWithMd5(md5);
		}
		// A file already on disk is reported as success right away, and no download starts.
		if (!TextUtils.isEmpty(localPath)) {
			File localFile = new File(localPath);
			//返回本地缓存路径
			String resultStr = "xblDownloadCallable('0','" + localFile.getPath() + "','" + url + "','" + md5 + "')";
			if (callbacks != null) {
				callbacks.onInfo("success", localFile.getPath(), resultStr);
			}
		} else {
			//检查文件夹是否存在
			String dirPath = getDateDirPath();
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			Logger.i("JSInteractiveManager", "processJSDownloadFile dirPath:" + dirPath);
			DownloadManager.getInstance().downloadWithBreakpoint(url, dirPath, fileName, md5, recordTag, new DownloadListener() {
				private long lastProgressTime = 0;

				@Override
				public void onError(int code, Exception e) {
					String resultStr = "xblDownloadCallable('1','','" + url + "','" + md5 + "')";
					if (callbacks != null) {
						callbacks.onInfo("fail", null, resultStr);
					}
				}

				// This url parameter hides the method's url, so the cache keys use the URL that
				// the download manager reports back.
				@Override
				public void onFinished(String url, String filePath) {
					//将数据存入SharedPreferences
					try {
						SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString(url, "1");
						SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString(url + "_path", filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String resultStr = "xblDownloadCallable('0','" + filePath + "','" + url + "','" + md5 + "')";
					if (callbacks != null) {
						callbacks.onInfo("success", filePath, resultStr);
					}
				}

				@Override
				public void onProgress(double progress) {
					// For progress events the third argument carries the progress value instead of
					// the URL.
					String resultStr = "xblDownloadCallable('2','','" + progress + "','" + md5 + "')";
					// Limits progress callbacks to about one per second. Events at 0 ms, 300 ms
					// and 1200 ms give callbacks at 0 ms and 1200 ms. An event with progress of 1
					// or more is always delivered, so the final value is not dropped.
					if (lastProgressTime == 0) {//刚开始时，直接返回
						lastProgressTime = System.currentTimeMillis();
						if (callbacks != null) {
							callbacks.onInfo("progress", null, resultStr);
						}
					} else {
						if (System.currentTimeMillis() - lastProgressTime >= 1000) {//过了1秒以后，进行返回
							lastProgressTime = System.currentTimeMillis();
							if (callbacks != null) {
								callbacks.onInfo("progress", null, resultStr);
							}
						} else if (progress >= 1) {//最后一个百分比，直接返回
							if (callbacks != null) {
								callbacks.onInfo("progress", null, resultStr);
							}
						}
					}
				}
			});
		}
	}


	/**
	 * 选取指定文件
	 *
	 * @param suffixs 以逗号分隔的后缀
	 */
	public void selectFilesWithSuffix(Activity activity, String suffixs, int requestCode) {
		// Single-choice picker limited by a comma-separated suffix list, for example "pdf,docx"
		// becomes {"pdf","docx"}. An empty list passes null to isSupportedFile. Files over
		// maxFileSize are unticked with a toast showing the 20 limit.
		me.rosuh.filepicker.config.FilePickerConfig filePicker = me.rosuh.filepicker.config.FilePickerManager.INSTANCE.from(activity);
		filePicker.filter(new me.rosuh.filepicker.config.AbstractFileFilter() {
			@Override
			public ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl> doFilter(ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl> arrayList) {
				String[] suffix_filter = null;
				if (!TextUtils.isEmpty(suffixs)) {
					suffix_filter = suffixs.split(",");
				}
				ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl> files = new ArrayList<me.rosuh.filepicker.bean.FileItemBeanImpl>();
				for (me.rosuh.filepicker.bean.FileItemBeanImpl c_file : arrayList) {
					if (c_file.isDir()) {//文件夹
						files.add(c_file);
					} else if (FileUtil.isSupportedFile(new File(c_file.getFilePath()), suffix_filter)) {
						files.add(c_file);
					}
				}
				return files;
			}
		});

		filePicker.setSingleChoice(true);
		filePicker.setFileItemOnClickListener(new me.rosuh.filepicker.config.FileItemOnClickListener() {
			@Override
			public void onItemChildClick(me.rosuh.filepicker.adapter.FileListAdapter adapter, View view, int position) {
				me.rosuh.filepicker.bean.FileItemBeanImpl file = adapter.getItem(position);
				if (null != file && !file.isDir()) {
					String file_path = file.getFilePath();
					if (new File(file_path).length() > maxFileSize) {
						file.setChecked(false);
						ToastUtils.showShort(activity.getResources().getString(R.string.attachment_beyonds_size, (int) ((maxFileSize) / (1024 * 1024)) + ""));
					} else {
						file.setChecked(true);
					}
				}
			}

			@Override
			public void onItemClick(me.rosuh.filepicker.adapter.FileListAdapter adapter, View view, int position) {
				return;
			}
		});
		filePicker.forResult(requestCode);
	}

	/**
	 * 处理Matisse图片或视频选择返回
	 */
	public void handleMatisseResult(Context context, int requestCode, int resultCode, Intent data, RequestCallback callBack) {
		// Needs RESULT_OK, a context and data. Otherwise it reports error code 403 without reading
		// anything.
		if (resultCode == Activity.RESULT_OK && context != null && data != null) {
			List<String> selected = Matisse.obtainPathResult(data);
			handleSelectedImages(context, requestCode, resultCode, selected,callBack);
		}else {
			if (callBack != null) {
				callBack.onError(403, null,null);
			}
		}
	}

	/**
	 * 处理选取的文件
	 */
	public void handleSelectedFile(Context context, int requestCode, int resultCode, List<String> data, RequestCallback callBack) {
		// Only the first path is used. A missing file shows a toast and returns without calling
		// any callback. An unsupported type does the same. A null or empty list gives error 403.
		if (data != null && !data.isEmpty()) {
			final File file = new File(data.get(0));
			if (!file.exists()) {
				ToastUtils.showShort("\u9009\u53d6\u7684\u6587\u4ef6\u4e0d\u5b58\u5728");
				return;
			}
			if (FileUtil.isSupportedFile(file, null)) {
				Observable.create(new ObservableOnSubscribe<String>() {
					@Override
					public void subscribe(ObservableEmitter<String> emitter) throws IOException {
						byte[] fileBytes = FileUtil.readBytes(file);
						// NO_WRAP keeps the base64 on one line, so it can sit inside the
						// single-quoted script argument.
						emitter.onNext(Base64.encodeToString(fileBytes, Base64.NO_WRAP));
						emitter.onComplete();
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onNext(String data) {
						// The result takes the form xblFileSelectFinish(base64, file name, '').
						String resultStr = "xblFileSelectFinish('" + data + "','" + file.getName() + "','')";
						if (callBack != null) {
							callBack.onSuccess(resultStr);
						}
					}

					@Override
					public void onError(Throwable e) {
						if (callBack != null) {
							callBack.onError(404,context.getString(R.string.data_error),null);
						}
					}

					@Override
					public void onComplete() {
						if (callBack != null) {
							callBack.onComplete();
						}
					}
				});
			} else {
				ToastUtils.showShort("\u4e0d\u652f\u6301\u7684\u6587\u4ef6\u7c7b\u578b");
			}
		}else {
			if (callBack != null) {
				callBack.onError(403, null,null);
			}
		}
	}

	/**
	 * 处理选取的图片
	 */
	public void handleSelectedImages(final Context context, final int requestCode, int resultCode, List<String> data, RequestCallback callBack) {
		// Paths that no longer exist are dropped. If none are left, error 404 is reported. A null
		// or empty list gives 403.
		if (data != null && !data.isEmpty()) {
			//压缩和上传处理列表
			final List<ImageItem> compressList = new CopyOnWriteArrayList<ImageItem>();
			ImageItem item;
			for (String path : data) {
				item = new ImageItem();
				item.path = path;
				if (new File(item.path).exists()) {
					compressList.add(item);
				}
			}

			if (!compressList.isEmpty()) {
				Observable.create(new ObservableOnSubscribe<WebUploadFileInfo>() {
					@Override
					public void subscribe(ObservableEmitter<WebUploadFileInfo> emitter) throws IOException {
						List<String> base64List = new ArrayList<>();

						WebUploadFileInfo uploadFileInfo = new WebUploadFileInfo();
						uploadFileInfo.setUploadFileList(new ArrayList<>());

						for (ImageItem info : compressList) {
							String uploadImgPath = info.path;
							File img_file = new File(uploadImgPath);
							//处理图片
							Compressor compressor = new Compressor(context);
							compressor.setMaxWidth(640);
							compressor.setMaxHeight(480);
							compressor.setQuality(75);
							compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
							compressor.setDestinationDirectoryPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp");
							img_file = compressor.compressToFile(img_file);

							byte[] file_bytes = FileUtil.readBytes(img_file);
							base64List.add(Base64.encodeToString(file_bytes, Base64.NO_WRAP));

							img_file.delete();
							uploadFileInfo.getUploadFileList().add(new File(uploadImgPath));
						}

						// Gson turns the strings into a JSON array text, for example
						// ["AAA","BBB"], which becomes a single script argument.
						String base64Str = new Gson().toJson(base64List);

						uploadFileInfo.setFileBase64Code(base64Str);

						emitter.onNext(uploadFileInfo);
						emitter.onComplete();
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<WebUploadFileInfo>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onNext(WebUploadFileInfo uploadFileInfo) {
						String resultStr = "";
						// Request codes 100, 16, 242, 2421 and 2411 all produce
						// xblSelectFinish(json, 'image'). Code 102 produces xblSelectFinishV2 with
						// the original file names. Any other code calls no onSuccess, although
						// onComplete still fires.
						if (requestCode == 100
								|| requestCode == 16
								|| requestCode == 242
								|| requestCode == 2421) {
							resultStr = "xblSelectFinish('" + uploadFileInfo.getFileBase64Code() + "','image')";
							if (callBack != null) {
								callBack.onSuccess(resultStr);
							}
						} else if (requestCode == 102) {
							StringBuilder builder = new StringBuilder();
							for (File img_file : uploadFileInfo.getUploadFileList()) {
								builder.append(img_file.getName() + "#");
							}
							// Removes the trailing "#", so two images give "a.jpg#b.jpg".
							if (builder.length() > 0) {
								builder.delete(builder.length() - 1, builder.length());
							}
							resultStr = "xblSelectFinishV2('" + uploadFileInfo.getFileBase64Code() + "','" + builder.toString() + "')";
							if (callBack != null) {
								callBack.onSuccess(resultStr);
							}
						}else if (requestCode == 2411) {
							resultStr = "xblSelectFinish('" + uploadFileInfo.getFileBase64Code() + "','image')";
							if (callBack != null) {
								callBack.onSuccess(resultStr);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						if (callBack != null) {
							callBack.onError(404,context.getString(R.string.data_error),null);
						}
					}

					@Override
					public void onComplete() {
						if (callBack != null) {
							callBack.onComplete();
						}
					}
				});
			} else {
				if (callBack != null) {
					callBack.onError(404,context.getString(R.string.data_error),null);
				}
			}
		}else {
			if (callBack != null) {
				callBack.onError(403, null,null);
			}
		}
	}

	/**
	 * 处理选取的音频
	 */
	public void handleAudioFile(final Context context, int requestCode, int resultCode, String data, RequestCallback callBack) {
		// Reads the whole audio file into an array sized by its length and returns it as
		// xblSelectFinish(base64, 'audio'). A failed read reaches onError as 404, and a rejected
		// request gives 403.
		if (resultCode == Activity.RESULT_OK && context != null && data != null) {
			Observable.create(new ObservableOnSubscribe<String>() {
				@Override
				public void subscribe(ObservableEmitter<String> emitter) throws IOException {
					File audioFile = new File(data);//把文件转换为字节数组
					FileInputStream fis = new FileInputStream(audioFile);
					byte[] bytes = new byte[(int) audioFile.length()];
					try {
						fis.read(bytes);
					} finally {
						fis.close();
					}

					emitter.onNext(Base64.encodeToString(bytes, Base64.NO_WRAP).toString());
					emitter.onComplete();
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
				@Override
				public void onSubscribe(Disposable disposable) {
					if (callBack != null) {
						callBack.onStart();
					}
				}

				@Override
				public void onNext(String stringStringHashMap) {
					String resultStr = "xblSelectFinish('" + stringStringHashMap + "','audio')";
					if (callBack != null) {
						callBack.onSuccess(resultStr);
					}
				}

				@Override
				public void onError(Throwable e) {
					if (callBack != null) {
						callBack.onError(404,context.getString(R.string.data_error),null);
					}
				}

				@Override
				public void onComplete() {
					if (callBack != null) {
						callBack.onComplete();
					}
				}
			});
		}else {
			if (callBack != null) {
				callBack.onError(403, null,null);
			}
		}
	}


	/**
	 * 处理拍照返回数据
	 */
	public void handleCameraImage(final Context context, int requestCode, int resultCode, Intent data, RequestCallback callBack) {
		if (resultCode == Activity.RESULT_OK && context != null && data != null) {
			// Empty extras become null. A null userInfo then appears as the text "null" in the
			// script string. A null capture path makes the File constructor throw, and
			// Observable.create routes that to onError as 404.
			final String mCapturePath = !TextUtils.isEmpty(data.getStringExtra("path")) ? data.getStringExtra("path") : null;
			final String userInfo = !TextUtils.isEmpty(data.getStringExtra("userInfo")) ? data.getStringExtra("userInfo") : null;
			Observable.create(new ObservableOnSubscribe<String>() {
				@Override
				public void subscribe(ObservableEmitter<String> emitter) throws IOException {
					//处理图片
					Compressor compressor = new Compressor(context);
					compressor.setMaxWidth(640);
					compressor.setMaxHeight(480);
					compressor.setQuality(75);
					compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
					compressor.setDestinationDirectoryPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp");
					// Same compression settings as handleSelectedImages. The temporary JPEG is
					// deleted once it has been encoded.
					File img_file = compressor.compressToFile(new File(mCapturePath));

					byte[] file_bytes = FileUtil.readBytes(img_file);
					String base64Str = Base64.encodeToString(file_bytes, Base64.NO_WRAP);

					img_file.delete();
					emitter.onNext(base64Str);
					emitter.onComplete();
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
				@Override
				public void onSubscribe(Disposable disposable) {
					if (callBack != null) {
						callBack.onStart();
					}
				}

				@Override
				public void onNext(String uploadFileInfo) {
					String resultStr = "";
					resultStr = "xblSelectFinish('" + uploadFileInfo + "','image','" + userInfo + "','')";
					if (callBack != null) {
						callBack.onSuccess(resultStr);
					}
				}

				@Override
				public void onError(Throwable e) {
					if (callBack != null) {
						callBack.onError(404,context.getString(R.string.data_error),null);
					}
				}

				@Override
				public void onComplete() {
					if (callBack != null) {
						callBack.onComplete();
					}
				}
			});
		}else {
			if (callBack != null) {
				callBack.onError(403, null,null);
			}
		}
	}

	/**
	 * 处理裁剪数据
	 */
	public void handleCropRequest(final Context context, int requestCode, int resultCode, Intent data, RequestCallback callBack) {
		// The resultCode is not checked here. With no paths, or without a context and data, error
		// 403 is reported.
		if (context != null && data != null) {
			List<String> selected = Matisse.obtainPathResult(data);
			if (selected != null && !selected.isEmpty()) {
				if (selected.size() > 1) {//选择了多张图片
					// More than one picked image skips cropping and goes straight to base64
					// processing.
					handleSelectedImages(context, requestCode, resultCode, selected, callBack);
				} else {
					File imgFile = new File(selected.get(0));

					Uri imgFileUri = null;
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						imgFileUri = FileProvider.getUriForFile(context, "cn.com.obretec.smartedu.aiclass.FileProvider", imgFile);
					} else {
						imgFileUri = Uri.fromFile(imgFile);
					}

					String croppedImgPath = StoragePaths.CROP_IMAGE_DIR;
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String file_name = sdf.format(date);
					// The output name comes from the current second, in the form
					// CROP_yyyyMMdd_HHmmss.jpg, so two crops started in the same second share a
					// file name.
					croppedImgPath += "CROP_" + file_name + ".jpg";

					File croppedImgFile = new File(croppedImgPath);
					if (!croppedImgFile.getParentFile().exists()) {
						croppedImgFile.getParentFile().mkdirs();
					}
					// Cropping starts from the most recent activity with request code 2411, which
					// is also one of the codes that handleSelectedImages answers with
					// xblSelectFinish. No callback is made on this path.
					AiclassManager.getInstance().startCropImage(BaseActivity.getLastActivity(), imgFileUri, Uri.fromFile(croppedImgFile), 2411);
				}
			}else {
				if (callBack != null) {
					callBack.onError(403, null,null);
				}
			}
		}else {
			if (callBack != null) {
				callBack.onError(403, null,null);
			}
		}
	}

	/**
	 * 打开相机
	 */
	public void openCamera(Activity activity, int activity_code, String cameraType, String maxCount) {
		int photoCount = 1;
		try {
			// A missing or non-numeric maxCount falls back to 1 photo.
			photoCount = !TextUtils.isEmpty(maxCount) ? Integer.parseInt(maxCount) : 1;
		} catch (Exception e) {
			e.printStackTrace();
			photoCount = 1;
		}
		int screenType = -1;
		try {
			screenType = activity.getRequestedOrientation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A requested orientation of 0, which is SCREEN_ORIENTATION_LANDSCAPE, opens the picker
		// locked to that orientation. Any other value, including -1 after a failed read, uses the
		// overload without an orientation.
		if (screenType == 0) {// 横屏
			MatisseHelper.openMatisseWithRequestCode(activity, activity_code, true, false, false, photoCount, 0);
		} else {
			MatisseHelper.openMatisseWithMaxCount(activity, activity_code, true, false, false, photoCount);
		}
	}
}
