/*
 * Base for async downloads that adds a one-way cancelled flag, which subclasses poll while they
 * work.
 */
package cn.com.obretec.smartedu.aiclass.download;

import android.os.AsyncTask;

/**
 * 带取消功能的异步下载任务父类
 */

public abstract class CancelableTask extends AsyncTask<String, Integer, Integer> {
    protected boolean cancelled = false;

    /**
     * 标记该任务为取消状态,不可恢复
     */
    public void cancel(){
        cancelled = true;
    }

}
