/*
 * Captures a handwritten signature and returns it to the caller as a saved JPEG. A SignatureView
 * is added to the layout's container, and its item-click callback enables the confirm button for
 * position 1 and disables it otherwise. Confirming asks for confirmation, renders the view to a
 * bitmap and writes it under StoragePaths.IMAGE_PATH with a time-based unique name. The screen
 * then returns the "userInfo" extra received at launch, together with the saved "path", as an OK
 * result.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.callback.ItemClickCallback;
import cn.com.obretec.smartedu.aiclass.util.ScreenShotUtil;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;
import cn.com.obretec.smartedu.aiclass.view.SignatureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 手写签名
 */
public class Signature_Simple_Activity extends AiclassBaseActivity {

    private FrameLayout signatureContainer;
    private SignatureView mSignatureView;
    private LinearLayout controlLayout;
    private Button confirmButton;
    private String userInfo;
    /**
     * Path of the written image. It is set only in the confirm handler and read by returnResult,
     * so returnResult must run after a successful save.
     */
    String savedPath;

    /**
     * Echoes the userInfo string read in onCreateFindView unchanged alongside the file path, then
     * finishes with RESULT_OK.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("userInfo", userInfo);
        data.putExtra("path", savedPath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initSignatureView() {
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        mSignatureView = new SignatureView(this, null);
        mSignatureView.setOnSomeViewClickListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 1) {
                    // The black or light grey text colour mirrors whether confirm is enabled.
                    confirmButton.setTextColor(getResources().getColor(R.color.black));
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setTextColor(getResources().getColor(R.color.lightgrey));
                    confirmButton.setEnabled(false);
                }
            }
        });
        signatureContainer = (FrameLayout) findViewById(R.id.signature_container);
        signatureContainer.addView(mSignatureView);
        mSignatureView.requestFocus();

        Button clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing does not change the confirm button here; its state changes only through
                // the signature view's callback.
                mSignatureView.clear();
            }
        });
        confirmButton = (Button) findViewById(R.id.confirm_button);
        // Confirm starts disabled until the signature view reports position 1.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.confirm_signature), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bitmap b = ScreenShotUtil.viewToBitmap(mSignatureView);
                        // A null bitmap does nothing. Unmounted external storage shows a toast and
                        // returns, keeping the screen open.
                        if (b != null) {
                            String sdStatus = Environment.getExternalStorageState();
                            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(activity, "SD Error！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            File path = new File(StoragePaths.IMAGE_PATH);
                            // The result of mkdirs is not checked. If the folder cannot be
                            // created, the failure shows up as FileNotFoundException when the
                            // output stream opens.
                            path.mkdirs();
                            Calendar cal = Calendar.getInstance();
                            // The fields are joined without padding or separators, and MONTH is
                            // zero-based. For example, month index 2, day 5, hour 9, minute 7 and
                            // second 3 give the year followed by "25973".
                            String filename = "" + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH) +
                                    cal.get(Calendar.DAY_OF_MONTH) + cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) +
                                    cal.get(Calendar.SECOND);
                            savedPath = path.getPath() + "/" + filename + ".jpg";
                            // If the name is taken, the suffixes _1, _2 and onward are tried in
                            // order until a free path is found, so the exists check in saveBitmap
                            // does not trip.
                            for (int i = 1; new File(savedPath).exists(); i++) {
                                savedPath = path.getPath() + "/" + filename + "_" + i + ".jpg";
                            }
                            try {
                                // Only FileNotFoundException is caught. It shows the exception
                                // message as a toast and leaves the screen open for another
                                // attempt.
                                saveBitmap(savedPath, b);
                                returnResult();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        });
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to a new file and throws a RuntimeException rather
     * than overwrite an existing one. A failure to close the stream is only printed, after
     * compress has already run.
     */
    public void saveBitmap(String file, Bitmap bitmap) throws FileNotFoundException {
        File file1 = new File(file);
        if (file1.exists()) {
            throw new RuntimeException("File：" + file + " already exists！");
        } else {
            FileOutputStream out = new FileOutputStream(new File(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simple_signature);
        // Kept as received and sent back in the result by returnResult.
        userInfo = getIntent().getStringExtra("userInfo");
        initSignatureView();
    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateTaskLoadData() {
    }

    @Override
    protected void onCreateTaskAddView() {
    }
}
