/*
 * Works on listener lists owned by the caller. subscribe adds or removes a callback, and dispatch
 * calls each callback in the list with the same event, in list order.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing.receivers;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

    public static <T> void dispatch(List<EventCallback<T>> list, T event) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // 使用临时列表，避免触发回调的时候同时持有对象又注册对象导致
        // java.util.ConcurrentModificationException
        List<EventCallback<T>> tempList = new ArrayList<EventCallback<T>>(list.size());
        tempList.addAll(list);
        for (EventCallback<T> cb : tempList) {
            cb.onEvent(event);
        }
    }

    /**
     * A null list or callback is ignored. Registering twice adds the callback twice, and remove
     * drops only the first equal entry.
     */
    public static <T> void subscribe(List<EventCallback<T>> list, EventCallback<T> cb, boolean register) {
        if (list == null || cb == null) {
            return;
        }
        if (register) {
            list.add(cb);
        } else {
            list.remove(cb);
        }
    }

}
