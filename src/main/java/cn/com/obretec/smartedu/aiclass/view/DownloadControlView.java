/*
 * Shows a floating download panel that switches between a collapsed strip with an arrow and an
 * expanded list of download records. Tapping the arrow expands the panel and calls refreshData.
 * refreshData pulls records from DownloadManager and feeds them to a DownloadAdapter. Once no item
 * is still in progress, it also shows a colored success and failure summary, the close layout and
 * the close-style arrow icon. One listener, keyed on view id, handles every click, and refreshData
 * acts only while the whole view is visible.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.adapter.DownloadAdapter;
import cn.com.obretec.smartedu.aiclass.callback.DraggableTouchListener;
import cn.com.obretec.smartedu.aiclass.download.DownloadStatus;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadInfo;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager;

import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.log.Logger;

import java.util.List;

public class DownloadControlView extends RelativeLayout {

    //根布局
    private View rootView;

    //展开面板
    private RelativeLayout detailLayout;
    //折叠面板
    private RelativeLayout collapsedLayout;
    //箭头图标
    private ImageView arrowView;
    //折叠内容展示
    private TextView summaryText;
    //关闭按钮布局
    private RelativeLayout closeLayout;
    //列表
    private RecyclerView recyclerView;

    private Context context;
    private DownloadAdapter adapter;

    public DownloadControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadControlView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Both branches make the arrow visible and needClose only picks the icon; refreshData passes
     * true once every item has finished, failed or been cancelled.
     */
    public void updateArrow(boolean needClose) {
        if (needClose) {
            arrowView.setImageResource(R.mipmap.icon_download_arrow_close);
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setImageResource(R.mipmap.icon_download_arrow);
            arrowView.setVisibility(VISIBLE);
        }
    }

    private void initViews() {
        // Inflating with this as root attaches the layout to this view and returns it, so rootView
        // is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_download_control, this);
        collapsedLayout = rootView.findViewById(R.id.download_collapsed_layout);
        arrowView = rootView.findViewById(R.id.download_arrow_image);
        arrowView.setOnClickListener(clickListener);
        // The arrow gets both a plain click listener and a DraggableTouchListener that is handed
        // this view and the same click listener.
        arrowView.setOnTouchListener(new DraggableTouchListener(context, this, clickListener));

        detailLayout = rootView.findViewById(R.id.download_detail_layout);
        summaryText = rootView.findViewById(R.id.download_summary_text);
        rootView.findViewById(R.id.download_collapse_button).setOnClickListener(clickListener);
        closeLayout = rootView.findViewById(R.id.download_close_layout);
        closeLayout.setOnClickListener(clickListener);

        recyclerView = rootView.findViewById(R.id.download_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The arrow expands and refreshes, and the collapse button only collapses. The close layout collapses
     * and also hides the whole view, so later refreshData calls return early until it is shown
     * again.
     */
    private OnClickListener clickListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View view) {
            switch (view.getId()) {
                case R.id.download_arrow_image: { //箭头图标
                    collapsedLayout.setVisibility(GONE);
                    detailLayout.setVisibility(VISIBLE);
                    //展开时刷新数据
                    refreshData();
                    break;
                }
                case R.id.download_close_layout: //关闭按钮布局
                    detailLayout.setVisibility(GONE);
                    collapsedLayout.setVisibility(VISIBLE);
                    setVisibility(View.GONE);
                    break;
                case R.id.download_collapse_button:
                    detailLayout.setVisibility(GONE);
                    collapsedLayout.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Synchronized so that concurrent callers on this instance run one refresh at a time.
     */
    public synchronized void refreshData() {
        if (getVisibility() != View.VISIBLE) {
            //悬浮框不可见，更新数据也没有意义
            Logger.i("TAG", "download float refresh data-->invisiavle do nothing");
            return;
        }
        List<DownloadInfo> items = DownloadManager.getInstance().queryValidDownloads();
        // The adapter is updated even with a null or empty list, and any exception from it is
        // swallowed so the code below still runs.
        try {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }

        // A null or empty result returns here, so the summary, the close layout and the arrow icon
        // keep whatever state the last non-empty refresh left them in.
        if (items == null || items.isEmpty())
            return;
        try {
            summaryText.setText("");
            boolean needClose = true;
            int successcnt = 0;
            int failedcnt = 0;
            // Counts finished items and failed or cancelled items, and stops at the first item in
            // any other status. For example, statuses finished, failed, finished give needClose
            // true with 2 successes and 1 failure. Finished followed by an in-progress item stops
            // the loop, sets needClose false and hides the summary.
            for (DownloadInfo item : items) {
                if (DownloadStatus.finished.getValue() == item.getStatus()) {
                    ++successcnt;
                    continue;
                }
                if (DownloadStatus.failed.getValue() == item.getStatus() || DownloadStatus.cancel.getValue() == item.getStatus()) {
                    ++failedcnt;
                    continue;
                }
                //还存在进行中的，肯定也就不需要关闭悬浮窗口
                needClose = false;
                break;
            }
            if (needClose) {
                // Html.fromHtml turns the font tags into colored spans, so the two counts appear
                // in their own colors inside the summary sentence.
                String summary = "下载：<font color='#16bb03'>" + successcnt + "</font>个成功，<font color='#f0595f'>" + failedcnt + "</font>个失败";
                Spanned spanned = Html.fromHtml(summary);
                summaryText.setText(spanned);
                summaryText.setVisibility(View.VISIBLE);
            } else {
                summaryText.setVisibility(View.GONE);
            }
            //有正在下载的任务时不允许关闭悬浮窗
            if (needClose) {
                closeLayout.setVisibility(View.VISIBLE);
                updateArrow(true);  // detail列表显示关闭按钮
            } else {
                closeLayout.setVisibility(View.GONE);
                updateArrow(false); // detail列表关闭按钮，不显示
            }
        } catch (Exception ignored) {

        }
    }
}
