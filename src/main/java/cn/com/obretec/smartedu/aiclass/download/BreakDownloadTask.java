/*
 * Downloads one URL into saveDir/fileName, continuing from however many bytes the file already
 * holds. doInBackground first probes the size with a plain GET and records a database row through
 * the manager.db DownloadManager. It then issues a Range request and appends the stream to the
 * file, updating the shared DownloadInfo, the database row and published progress as it goes.
 * onPostExecute turns the returned code into a final database status and a listener call, then
 * removes the DownloadInfo from the download.DownloadManager list. downloadId links the background
 * work to those later status writes.
 */
package cn.com.obretec.smartedu.aiclass.download;

import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;

import com.v.service.lib.base.log.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Resumable download that appends to the file already in saveDir, mirrors progress into a
 * manager.db.DownloadInfo and reports to the listener. doInBackground returns 0 for finished, 1 for failed
 * and 3 for cancelled, and onPostExecute maps those codes.
 */
public class BreakDownloadTask extends CancelableTask {
    private DownloadListener listener;
    private DownloadInfo downloadInfo;
    /**
     * Highest whole percentage forwarded to the listener; it starts at 0, so onProgressUpdate
     * drops a 0 and any repeated or lower value.
     */
    private int lastProgress;
    /**
     * Bytes on disk once the read loop reaches end of stream; onPostExecute writes it to the
     * database as the finished length.
     */
    private long finishedLength = -1;

    /**
     * Database row for this download; the id that saveOrUpdate returns for it is kept in
     * downloadId for every later status write.
     */
    private cn.com.obretec.smartedu.aiclass.manager.db.DownloadInfo downloadRecord;
    private long downloadId;

    public BreakDownloadTask(DownloadInfo downloadInfo, DownloadListener listener) {
        this.downloadInfo = downloadInfo;
        this.listener = listener;
    }

    /**
     * Learns the size with a full GET whose body is closed unread. It returns OkHttp's body
     * length, which is -1 when the server sends no length, and 0 when the call throws or the
     * status is not 2xx; doInBackground treats 0 as failure and -1 as unknown size.
     */
    private long fetchContentLength(String url){
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.body().close();
                return contentLength;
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
    protected Integer doInBackground(String... params) {
        String url = downloadInfo.getUrl();
        String fileName = downloadInfo.getFileName();
        String saveDir = downloadInfo.getSaveDir();

        File file = new File(saveDir, fileName);

        downloadInfo.setFile(file);

        long existLength = 0;
        // The bytes already in the file decide where the download resumes; a missing file resumes
        // from 0.
        if (file.exists()) {
            existLength = file.length();
        }

        Logger.i("BreakDownloadAsyncTask", "download async task--->exist Length = " + existLength, true);

        long totalLength = 0;
        totalLength = fetchContentLength(url);

        Logger.i("BreakDownloadAsyncTask", "download async task--->total Length = " + totalLength, true);


        // The row starts as starting, with currentLen set to the bytes already on disk and
        // totalLen set to the probe result, which may be 0 or -1.
        downloadRecord = new cn.com.obretec.smartedu.aiclass.manager.db.DownloadInfo();
        downloadRecord.setUrl(url);
        downloadRecord.setFilePath(file.getPath());
        downloadRecord.setFileName(fileName);
        downloadRecord.setMd5(downloadInfo.getMd5());
        downloadRecord.setStatus(DownloadStatus.starting.getValue());
        downloadRecord.setTotalLen(totalLength);
        downloadRecord.setCurrentLen(existLength);
        downloadRecord.setStartTime(System.currentTimeMillis());
        downloadRecord.setUserId(AiclassManager.getInstance().getUserId2());
        downloadRecord.setPriority(DownloadPriority.low.getValue());

        // Only a recordTag of exactly "1" marks the row valid; null or any other value marks it
        // invalid.
        if ("1".equals(downloadInfo.getRecordTag())) {
            downloadRecord.setValidStatus(ValidStatus.valid.getValue());
        } else {
            downloadRecord.setValidStatus(ValidStatus.invalid.getValue());
        }

        downloadId = cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().saveOrUpdate(downloadRecord);
        Logger.i("BreakDownloadAsyncTask", "download async task--->downloadId--->" + downloadId);

        // A probe result of 0 means the size request failed, so the task fails without
        // downloading. A file whose length already equals the total, e.g. 1000 of 1000 bytes,
        // counts as finished with no second request. In every other case, including an unknown
        // size of -1, the download proceeds.
        if (totalLength == 0) {
            return 1;
        } else if (existLength == totalLength) {
            return 0;
        } else {
            downloadInfo.setCurrentLength(existLength);
            downloadInfo.setTotalLength(totalLength);

            float fakeProgress = 0f;

            // Reports the resumed position before any bytes arrive, e.g. 400 of 1000 bytes gives
            // 0.4.
            if (listener != null && downloadInfo.getTotalLength() > 0) {
                listener.onProgress(1.0 * downloadInfo.getCurrentLength() / downloadInfo.getTotalLength());
            }

            // Resume from the bytes already on disk
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            // With 400 bytes on disk the header reads bytes=400-, which asks for the remainder
            // only.
            builder.addHeader("RANGE", "bytes=" + existLength + "-");
            builder.url(url);
            Request request = builder.build();

            Response response = null;
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;

            try {
                response = client.newCall(request).execute();

                if (response != null && response.isSuccessful()) {
                    // The row turns to downloading only after the server answers with a success
                    // status.
                    cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatus(downloadId, DownloadStatus.downloading.getValue());

                    long lastUpdateDbTime = System.currentTimeMillis();

                    inputStream = response.body().byteStream();

                    randomAccessFile = new RandomAccessFile(file, "rw");

                    // A server that ignores the range sends the whole file, which is written from 0.
                    if (response.code() != 206) {
                        randomAccessFile.setLength(0);
                        existLength = 0;
                    }
                    // After a 206 reply the write position is the old end of file, so new bytes
                    // append. After any other success reply both the position and existLength are
                    // 0, so the lengths below count from the start of the file.
                    randomAccessFile.seek(existLength);

                    // Reads at most 1024 bytes at a time; currentLen counts only the bytes of this
                    // response.
                    byte[] bytes = new byte[1024];
                    long currentLen = 0;
                    int buffer = 0;

                    while (true) {
                        int len = inputStream.read(bytes);
                        if (len == -1) {
                            break;
                        }
                        // Cancellation is checked after each read but before the chunk is written,
                        // so the chunk just read is dropped.
                        if (cancelled) {
                            return 3;
                        }

                        currentLen += len;

                        randomAccessFile.write(bytes, 0, len);

                        // The shared DownloadInfo holds the absolute file length so far, not just
                        // this response's bytes.
                        downloadInfo.setCurrentLength(currentLen + existLength);

                        long currentTime = System.currentTimeMillis();

                        if (totalLength > 0) {
                            // Whole percentage of the total, e.g. 750 of 1000 bytes gives 75.
                            buffer = (int) (100 * downloadInfo.getCurrentLength() / totalLength);

                            // Database writes are limited to one per 500 ms. Once 100 is reached,
                            // however, every chunk writes, so the final length is stored; -1 is
                            // passed as the progress argument in both calls.
                            if (currentTime - lastUpdateDbTime > 500) {
                                cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatusAndProgress(downloadId, DownloadStatus.downloading.getValue()
                                        , downloadInfo.getCurrentLength(), -1);
                                lastUpdateDbTime = currentTime;
                            } else if (buffer == 100) {
                                cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatusAndProgress(downloadId, DownloadStatus.downloading.getValue()
                                        , downloadInfo.getCurrentLength(), -1);
                            }

                            publishProgress(buffer);
                        } else {
                            // Total size unknown: advance a simulated progress up to 99
                            buffer = (int) fakeProgress;

                            // fakeProgress rises by 0.005 per chunk whatever the chunk size, so 99
                            // is reached after roughly 19,800 reads. From then on it stops rising,
                            // and every further chunk writes the database and publishes 99.
                            if (buffer < 99) {
                                fakeProgress += 0.005f;

                                if (currentTime - lastUpdateDbTime > 500) {
                                    cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatusAndProgress(downloadId, DownloadStatus.downloading.getValue()
                                            , downloadInfo.getCurrentLength(), fakeProgress);
                                    lastUpdateDbTime = currentTime;
                                }

                                publishProgress(buffer);
                            } else if (buffer == 99) {
                                cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatusAndProgress(downloadId, DownloadStatus.downloading.getValue()
                                        , downloadInfo.getCurrentLength(),fakeProgress);
                                publishProgress(buffer);
                            }
                        }
                    }


                    // End of stream means the whole response was read, so the file length is
                    // recorded for onPostExecute.
                    response.body().close();

                    finishedLength = currentLen + existLength;
                    return 0;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the cancel return, so both streams
                // and the response are closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response != null) {
                    response.close();
                }

                try {
                    // A cancelled task removes the partial file, so a later resumable start for
                    // the same file begins from byte 0.
                    if (cancelled) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the request threw IOException, gave no response or gave an error status,
        // and reported as a failure.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Code 0 counts as finished only if the file exists with a non-zero length; otherwise the
        // row is marked failed and the listener gets code 405.
        if (result == 0) {
            if (downloadInfo.getFile() == null ||
                    !downloadInfo.getFile().exists() ||
                    downloadInfo.getFile().length() <= 0) {
                cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatus(downloadId, DownloadStatus.failed.getValue());
                Logger.i("BreakDownloadAsyncTask", "download async task--->file not exits or size = 0, " +
                                "url = " + downloadInfo.getUrl() + " ,localPath = " + downloadInfo.getFile().getPath()
                        , true);

                if (listener != null) {
                    listener.onError(405, new RuntimeException("file not exits or size = 0"));
                }
            } else {
                // The row gets status finished, finishedLength and progress 100.
                cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatusAndProgress(downloadId, DownloadStatus.finished.getValue(),
                        finishedLength, 100);
                if (listener != null) {
                    listener.onFinished(downloadInfo.getUrl(), downloadInfo.getFile().getPath());
                }
            }
        } else if (result == 1) {
            // Failure and cancellation both reach the listener as code 404, told apart only by the
            // exception message.
            cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatus(downloadId, DownloadStatus.failed.getValue());
            if (listener != null) {
                listener.onError(404, new RuntimeException("download failed"));
            }
        } else if (result == 3) {
            cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().updateStatus(downloadId, DownloadStatus.cancel.getValue());
            if (listener != null) {
                listener.onError(404, new RuntimeException("download canceled"));
            }
        }

        // Dropping the DownloadInfo from the active list lets startDownload accept the same URL
        // again.
        DownloadManager.getInstance().removeTask(downloadInfo);
    }

    // AsyncTask.cancel(boolean) skips onPostExecute, so the task is dropped here instead.
    @Override
    protected void onCancelled() {
        DownloadManager.getInstance().removeTask(downloadInfo);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the whole percentage passed to publishProgress.
        int progress = values[0];

        if (progress > lastProgress) {
            lastProgress = progress;
            Logger.i("BreakDownloadAsyncTask", "download async task--->progress = " + progress);

            if (listener != null) {
                // The listener receives a fraction, e.g. 75 becomes 0.75.
                listener.onProgress(progress / 100.0);
            }
        }
    }
}
