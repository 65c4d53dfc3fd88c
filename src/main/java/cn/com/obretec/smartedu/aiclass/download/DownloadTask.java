/*
 * Downloads one URL into a file on an AsyncTask worker and reports percent progress and the final
 * outcome to a listener. doInBackground opens an HTTP connection and takes the length from the
 * header or from a separate OkHttp request. It then streams the body into the file and returns a
 * status: 0 for success, 1 for an error, 3 when cancelled through the flag. onPostExecute turns
 * the status into onFinished or onError, and it and onCancelled both remove the info from
 * DownloadManager.
 */
package cn.com.obretec.smartedu.aiclass.download;

import com.v.service.lib.base.log.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载任务,单次使用(不可恢复)
 */

public class DownloadTask extends CancelableTask{

    private DownloadInfo info;
    private DownloadListener listener;
    /**
     * Highest percent already passed to the listener; it starts at 0, so a published 0 is never
     * forwarded.
     */
    private int lastProgress;

    public DownloadTask(DownloadInfo info, DownloadListener listener){
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        URL url = null;
        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            url = new URL(info.getUrl());
            File file = new File(info.getSaveDir(), info.getFileName());
            // Stored before connecting so that onPostExecute can inspect the same file after a
            // successful transfer.
            info.setFile(file);

            // When the flag is already set, the body is skipped and the method falls through to
            // return 1, which is reported as an error.
            if (!cancelled) {
                con = (HttpURLConnection) url.openConnection();
                con.connect();
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    long fileLength = con.getContentLength();

                    // 如果使用contentLength获取不到,则使用fetchContentLength获取
                    if (fileLength <= 0){
                        // OkHttp reports -1 for an unknown length, so only a positive result
                        // replaces the header value; otherwise the length stays non-positive and
                        // no percentages are published.
                        long l = fetchContentLength(url.toString());
                        if (l > 0){
                            fileLength = l;
                        }
                    }
                    Logger.i("DownloadAsyncTask", "download async task--->fileLength = "+fileLength);
                    is = con.getInputStream();
                    byte[] bs = new byte[4096];
                    int len;
                    info.setCurrentLength(0);
                    info.setTotalLength(fileLength);
                    long total = 0;

                    if (listener != null && info.getTotalLength() > 0){
                        listener.onProgress(info.getCurrentLength()*1.0/info.getTotalLength());
                    }
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Passing false truncates any existing file, so each run rewrites it from the
                    // start.
                    os = new FileOutputStream(file, false);
                    while ((len = is.read(bs)) != -1) {
                        // AsyncTask.cancel(true) makes isCancelled true; the null result never
                        // reaches onPostExecute because onCancelled runs instead.
                        if (isCancelled()){
                            is.close();
                            return null;
                        }
                        total += len;
                        info.setCurrentLength(len);
                        // The cancel() flag ends the loop with status 3, which onPostExecute
                        // reports through onError just like a failure.
                        if (cancelled){
                            return 3;
                        }
                        if(fileLength>0){
                            // total*100 is computed as a long before the cast; for example, 2048
                            // of 8192 bytes gives 25.
                            int pro = (int) (total * 100 / fileLength);
                            publishProgress(pro);
                        }
                        os.write(bs, 0, len);
                    }
                    return 0;
                }else{
                    Logger.w("DownloadAsyncTask", "download async task--->Server returned HTTP " + con.getResponseCode()
                            + " " + con.getResponseMessage());

                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("DownloadAsyncTask", "download async task--->exception...."+e.getLocalizedMessage());

            return 1;
        }finally{
            // Runs on every return above, closing the file, the stream and the connection and
            // ignoring any close errors.
            if(os != null) {
                try {
                    os.close();
                } catch (Exception e2) {}
            }
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e2) {}
            }
            if(con != null) {
                try {
                    con.disconnect();
                } catch (Exception e2) {}
            }
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer status) {

        switch (status){
            case 0:// success
                // A status of 0 alone is not enough: a missing or empty file is turned into error
                // 405.
                if (info.getFile() != null && info.getFile().exists() && info.getFile().length() > 0){
                    if (listener != null){
                        listener.onFinished(info.getUrl(), info.getFile().getPath());
                    }
                }else{
                    Logger.i("DownloadAsyncTask", "download async task--->file not exits or size = 0, url = "+info.getUrl()+" ,localPath = " + info.getFile().getPath(), true);
                    if (listener != null){
                        listener.onError(405, new RuntimeException("file not exits or size = 0"));
                    }
                }

                break;
            case 1:// error
            case 3:// canceled
            {
                if (listener != null){
                    listener.onError(404, new RuntimeException("download failed or canceled"));
                }
            }
            break;
            default:
        }

        // Reached for every status, so the manager drops the task once the result has been
        // delivered.
        DownloadManager.getInstance().removeTask(info);
    }

    // AsyncTask.cancel(boolean) skips onPostExecute, so the task is dropped here instead.
    @Override
    protected void onCancelled() {
        DownloadManager.getInstance().removeTask(info);
    }

    /**
     * Issues a separate GET with a new OkHttpClient and returns the body's declared length, or 0
     * when the call throws or is not successful.
     */
    private long fetchContentLength(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            if ((response = client.newCall(request).execute()) != null && response
                    .isSuccessful()) {
                long l = response.body().contentLength();
                response.body().close();
                return l;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        // Drops repeated or lower values; for example, 25 becomes 0.25 for the listener, and a
        // later 25 is ignored.
        if(progress > lastProgress){
            lastProgress = progress;
            double pro = ((double)progress)/100;
            if (listener != null){
                listener.onProgress(pro);
            }
        }
    }

}
