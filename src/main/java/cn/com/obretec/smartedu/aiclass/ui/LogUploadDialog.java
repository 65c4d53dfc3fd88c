/*
 * Dialog that takes a log-upload authorization code and verifies it with AiclassManager. It then
 * zips the last three days of log files and uploads the archive for targetId with a progress bar.
 * Confirm leads to checkAuthCode, whose success runs compressLogFiles and then uploadLogs. Retry
 * calls uploadLogs again with the stored zipPath and authCode, skipping verification and
 * compression. The layout switches between the input, loading and retry sections, and the dialog
 * closes itself two seconds after a successful upload.
 */
package cn.com.obretec.smartedu.aiclass.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.callback.DataCallback;
import cn.com.obretec.smartedu.aiclass.callback.ProgressCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.log.LogManager;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseActivity;
import com.v.service.lib.base.ui.BaseDialog;
import com.v.service.lib.base.utils.FileOperateUtil;
import com.v.service.lib.base.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogUploadDialog extends BaseDialog {
    private TextView titleText;
    private ImageView closeImage;
    private LinearLayout inputLayout;
    private AutoCompleteTextView authCodeInput;
    private Button confirmButton;
    private LinearLayout loadingLayout;
    private TextView percentText;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;
    private Button retryButton;
    private Button cancelButton;
    /**
     * Cancel and the close icon dismiss the dialog. Confirm treats a null or empty input as
     * missing and shows a toast instead of verifying.
     */
    private View.OnClickListener clickListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            String str = null;
            switch (view.getId()) {
                case R.id.btn_student_detail_upload_log_cancel /* 2131296345 */:
                case R.id.iv_upload_log_close /* 2131296493 */:
                    LogUploadDialog.this.dismiss();
                    return;
                case R.id.btn_student_detail_upload_log_confirm /* 2131296349 */:
                    if (LogUploadDialog.this.authCodeInput.getText() != null) {
                        str = LogUploadDialog.this.authCodeInput.getText().toString();
                    }
                    if (TextUtils.isEmpty(str)) {
                        ToastUtils.showShort("请输入日志上传授权码");
                        return;
                    }
                    LogUploadDialog.this.hideKeyboard();
                    LogUploadDialog.this.checkAuthCode(str);
                    return;
                case R.id.btn_student_detail_upload_log_retry /* 2131296352 */:
                    LogUploadDialog.this.uploadLogs();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * authCode and zipPath are set by checkAuthCode and reused by every retry; targetId comes from
     * the constructor.
     */
    private String authCode;
    private String targetId;
    private String zipPath;

    public LogUploadDialog(Context context, String str) {
        super(context, R.style.NoDimTheme);
        this.targetId = str;
    }

    private String compressLogFiles() {
        String logDirPath = LogManager.getInstance().getLogDirPath();
        File logDir = new File(logDirPath);
        String path = logDir.getParentFile().getPath();
        // The staging folder "zip" sits beside the log directory and is passed to
        // FileOperateUtil.delAllFile before each run; a failure there is only logged.
        File stagingDir = new File(path, "zip");
        if (!stagingDir.exists()) {
            stagingDir.mkdirs();
        }
        try {
            if (stagingDir.exists()) {
                FileOperateUtil.delAllFile(stagingDir.getPath());
            }
        } catch (Exception e) {
            Logger.w("LogUploadCheck", "processCompressLogFile--->clear cache exception...");
        }
        File[] listFiles = logDir.listFiles();
        // listFiles gives null or an empty array when the log directory is missing, unreadable or
        // empty, and then no archive is made.
        if (listFiles == null || listFiles.length <= 0) {
            return null;
        }
        String[] recentDateStrings = recentDateStrings(3);
        // The folder name joins the user id with the current time in milliseconds, so repeated
        // runs get distinct paths.
        String zipDirPath = stagingDir + File.separator + "log_" + AiclassManager.getInstance().getUserId2() + "_" + System.currentTimeMillis();
        if (!FileOperateUtil.isFileExist(zipDirPath)) {
            new File(zipDirPath).mkdirs();
        }
        Logger.i("LogUploadCheck", "processCompressLogFile--->zip dir path：" + zipDirPath, true);
        boolean copied = false;
        for (File logFile : listFiles) {
            String name = logFile.getName();
            // A file is picked when its name starts with any of the three yyyyMMdd strings; the
            // order of the array does not matter here.
            if (name.startsWith(recentDateStrings[0]) || name.startsWith(recentDateStrings[1]) || name.startsWith(recentDateStrings[2])) {
                String targetPath = zipDirPath + File.separator + name;
                boolean copyFile = FileOperateUtil.copyFile(logFile.getPath(), targetPath);
                Logger.i("LogUploadCheck", "processCompressLogFile-->cp file " + name + ", to " + targetPath + ", ret:" + copyFile, true);
                if (copyFile) {
                    copied = true;
                }
            }
        }
        if (copied) {
            String zipFilePath = zipDirPath + ".zip";
            // Errors from ZipUtil.zip are ignored, and success is judged only by whether the .zip
            // file exists afterwards.
            try {
                ZipUtil.zip(zipDirPath, zipFilePath);
            } catch (Exception unused) {
            }
            if (FileOperateUtil.isFileExist(zipFilePath)) {
                Logger.i("LogUploadCheck", "processCompressLogFile-->zip path = " + zipFilePath, true);
                return zipFilePath;
            }
            Logger.i("LogUploadCheck", "processCompressLogFile-->zip not exist.... ", true);
            return null;
        }
        return null;
    }

    private void checkAuthCode(String str) {
        this.authCode = str;
        // The progress indicator belongs to BaseActivity.getLastActivity() and is dismissed on
        // every outcome of the request.
        BaseActivity.getLastActivity().showProgress();
        AiclassManager.getInstance().sendLogVerifyCodeRequest(str, new DataCallback() {
            @Override
            public void onError(Integer num, String message, Exception exc, Object obj) {
                BaseActivity.getLastActivity().dismissProgress();
                // Any error from the verify request, whatever its code, is reported as a wrong
                // authorization code.
                ToastUtils.showShort("授权码错误");
            }

            @Override
            public void onSuccess(Object obj) {
                try {
                    // Compression runs inside the callback before the progress is dismissed. A
                    // null path means no recent log was copied or no zip was produced.
                    LogUploadDialog.this.zipPath = LogUploadDialog.this.compressLogFiles();
                    BaseActivity.getLastActivity().dismissProgress();
                    if (LogUploadDialog.this.zipPath == null) {
                        ToastUtils.showShort("日志文件不存在");
                    } else {
                        LogUploadDialog.this.uploadLogs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("日志文件压缩异常");
                    BaseActivity.getLastActivity().dismissProgress();
                }
            }
        });
    }

    private void uploadLogs() {
        // 8 and 0 are View.GONE and View.VISIBLE. The close icon, input and retry sections are
        // hidden and the loading section is shown. Progress restarts at 0 with the normal drawable
        // and green text.
        this.closeImage.setVisibility(8);
        this.titleText.setText("日志上传中");
        this.titleText.setTextColor(Color.parseColor("#333333"));
        this.inputLayout.setVisibility(8);
        this.retryLayout.setVisibility(8);
        this.loadingLayout.setVisibility(0);
        this.percentText.setTextColor(Color.parseColor("#16bb03"));
        this.progressBar.setProgress(0);
        this.progressBar.setProgressDrawable(this.context.getDrawable(R.drawable.progress_bar_normal));
        AiclassManager.getInstance().sendUploadLogFileRequest(this.zipPath, this.targetId, this.authCode, new ProgressCallback() {
            @Override
            public void onError(Integer num, String str, Exception exc, Object obj) {
                if (!TextUtils.isEmpty(str)) {
                    ToastUtils.showShort(str);
                }
                LogUploadDialog.this.titleText.setText("日志上传失败");
                LogUploadDialog.this.percentText.setTextColor(Color.parseColor("#f0595f"));
                LogUploadDialog.this.titleText.setTextColor(Color.parseColor("#f0595f"));
                LogUploadDialog.this.progressBar.setProgressDrawable(LogUploadDialog.this.context.getDrawable(R.drawable.progress_bar_error));
                // On failure the loading section stays visible in red with the error drawable, and
                // the retry section reappears.
                LogUploadDialog.this.retryLayout.setVisibility(0);
            }

            @Override
            public void onProgress(long current, long total, float fraction, long speed) {
                // fraction is truncated, so 0.427 shows as 42%.
                int i = (int) (fraction * 100.0f);
                LogUploadDialog.this.percentText.setText(i + "%");
                LogUploadDialog.this.progressBar.setProgress(i);
            }

            @Override
            public void onSuccess(Object obj) {
                LogUploadDialog.this.titleText.setText("日志上传成功");
                // 100% is shown whatever the last progress callback reported.
                LogUploadDialog.this.percentText.setText("100%");
                LogUploadDialog.this.progressBar.setProgress(100);
                // new Handler() binds to the current thread's Looper. The dismiss is skipped if
                // the dialog is already closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (LogUploadDialog.this.isShowing()) {
                                LogUploadDialog.this.dismiss();
                            }
                        } catch (Exception unused) {
                        }
                    }
                }, 2000L);
            }
        });
    }

    /**
     * Returns num yyyyMMdd strings, oldest first: i = 0 (today) fills the last slot and i = num -
     * 1 fills slot 0. num must be at least 3, because the log line reads slots 0 to 2.
     */
    public String[] recentDateStrings(Integer num) {
        String[] strArr = new String[num.intValue()];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < num.intValue(); i++) {
            Calendar calendar = Calendar.getInstance();
            // Field 5 is Calendar.DATE, so each pass steps back i days from a fresh calendar.
            calendar.add(5, -i);
            strArr[(num.intValue() - 1) - i] = simpleDateFormat.format(calendar.getTime());
        }
        Logger.i("LogUploadCheck", "processCompressLogFile-->today = " + strArr[0] + ", yesterday = " + strArr[1] + ", bYesterday = " + strArr[2], true);
        return strArr;
    }

    public void hideKeyboard() {
        try {
            // With no focused view there is no window token to hide the keyboard from. The hide
            // call passes flag 2, InputMethodManager.HIDE_NOT_ALWAYS.
            View currentFocus = getCurrentFocus();
            if (currentFocus == null) {
                return;
            }
            ((InputMethodManager) this.context.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreateAddListener(Bundle bundle) {
        // Relies on onCreateFindView having filled these fields first; all four views share
        // clickListener.
        this.closeImage.setOnClickListener(this.clickListener);
        this.confirmButton.setOnClickListener(this.clickListener);
        this.retryButton.setOnClickListener(this.clickListener);
        this.cancelButton.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onCreateFindView(Bundle bundle) {
        setContentView(R.layout.dialog_log_upload);
        this.titleText = (TextView) findViewById(R.id.tv_upload_log_status);
        this.closeImage = (ImageView) findViewById(R.id.iv_upload_log_close);
        this.inputLayout = (LinearLayout) findViewById(R.id.ll_student_detail_upload_log_malibu_type);
        this.authCodeInput = (AutoCompleteTextView) findViewById(R.id.actv_student_detail_upload_log_malibu_id);
        this.confirmButton = (Button) findViewById(R.id.btn_student_detail_upload_log_confirm);
        this.loadingLayout = (LinearLayout) findViewById(R.id.ll_student_detail_upload_log_loading);
        this.percentText = (TextView) findViewById(R.id.tv_student_detail_upload_log_loading_percent);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_student_detail_upload_log_pb);
        this.retryLayout = (LinearLayout) findViewById(R.id.ll_student_detail_upload_log_retry);
        this.retryButton = (Button) findViewById(R.id.btn_student_detail_upload_log_retry);
        this.cancelButton = (Button) findViewById(R.id.btn_student_detail_upload_log_cancel);
    }

    @Override
    protected void onCreateInitData(Bundle bundle) {
    }
}
