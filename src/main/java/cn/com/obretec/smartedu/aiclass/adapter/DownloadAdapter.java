/*
 * Binds a list of DownloadInfo records to RecyclerView rows, each showing a status icon, a
 * progress or done marker, and the file name split into base name and extension. setItems only
 * swaps the list reference, so the caller must notify the adapter for rows to refresh. The stored
 * status picks one of three looks: finished, failed or cancelled, and anything else treated as in
 * progress.
 */
package cn.com.obretec.smartedu.aiclass.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.download.DownloadStatus;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.manager.db.DownloadInfo;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Null until setItems is called; getItemCount reports 0 for null.
     */
    private List<DownloadInfo> items;

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_list, parent, false);
        return new DownloadViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // Exceptions during binding are caught and dropped, so the row keeps whatever its recycled
        // views showed before.
        try {
            DownloadInfo itemData = items.get(position);
            // Each branch sets the visibility of both the progress text and the done icon, because
            // holders are reused and a row may still show another state's views.
            if (DownloadStatus.finished.getValue() == itemData.getStatus()) {
                // 下载完成
                holder.statusIcon.setImageResource(R.drawable.icon_download_finished);
                holder.progressText.setVisibility(View.GONE);
                holder.doneIcon.setVisibility(View.VISIBLE);
            } else if (DownloadStatus.failed.getValue() == itemData.getStatus() || DownloadStatus.cancel.getValue() == itemData.getStatus()) {
                // 下载失败
                holder.statusIcon.setImageResource(R.drawable.icon_download_failed);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.doneIcon.setVisibility(View.GONE);
                holder.progressText.setTextColor(Color.parseColor("#f0595f"));
                holder.progressText.setText(R.string.download_failed);
            } else {
                // 下载中
                holder.statusIcon.setImageResource(R.drawable.icon_download_downloading);
                holder.progressText.setVisibility(View.VISIBLE);
                holder.doneIcon.setVisibility(View.GONE);
                holder.progressText.setTextColor(Color.parseColor("#16bb03"));

                // Progress needs both lengths and a positive total, which also rules out dividing
                // by zero. Multiplying by 100 before dividing keeps small ratios from truncating
                // to 0: current 512000 of total 2048000 gives 51200000 / 2048000 = 25, shown as
                // "25%".
                if (itemData.getCurrentLen() != null && itemData.getTotalLen() != null && itemData.getTotalLen() > 0) {
                    // 有之前已经下载的文件长度，和文件总长度，可以根据公式计算出进度
                    int progress = (int) (itemData.getCurrentLen() * 100L / itemData.getTotalLen());
                    holder.progressText.setText(progress + "%");
                } else if (itemData.getTempProgress() != null && itemData.getTempProgress() > 0) {
                    // 没有直接取数据库存的进度
                    holder.progressText.setText(itemData.getTempProgress().intValue() + "%");
                } else {
                    // With neither lengths nor a positive stored progress, the row shows 0%.
                    holder.progressText.setText("0%");
                }
            }

            // The name is split at its last dot, and the extension keeps the dot: "lesson.v2.mp4"
            // shows "lesson.v2" and ".mp4". A name with no dot is shown whole with an empty
            // extension.
            if (!StringUtils.isEmpty(itemData.getFileName())) {
                // 文件名
                if (itemData.getFileName().lastIndexOf(".") != -1) {
                    holder.fileNameText.setText(itemData.getFileName().substring(0, itemData.getFileName().lastIndexOf(".")));

                    // 文件扩展名
                    holder.extensionText.setText(itemData.getFileName().substring(itemData.getFileName().lastIndexOf(".")));
                } else {
                    holder.fileNameText.setText(itemData.getFileName());
                    holder.extensionText.setText("");
                }
            } else {
                // 文件名
                holder.fileNameText.setText("");

                // 文件扩展名
                holder.extensionText.setText("");
            }
        } catch (Exception e) {
        }
    }

    public void setItems(List<DownloadInfo> itemList) {
        items = itemList;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding only updates
     * them.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView fileNameText;
        TextView extensionText;
        ImageView doneIcon;
        TextView progressText;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);

            statusIcon = itemView.findViewById(R.id.download_status_icon);

            fileNameText = itemView.findViewById(R.id.download_file_name_text);

            extensionText = itemView.findViewById(R.id.download_extension_text);

            doneIcon = itemView.findViewById(R.id.download_done_icon);

            progressText = itemView.findViewById(R.id.download_progress_text);
        }
    }
}
