/*
 * Reports a click on a list item with its view and position.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import android.view.View;

/**
 * 列表点击回调
 */
public interface ItemClickCallback {
    void onItemClick(View view, int position);
}
