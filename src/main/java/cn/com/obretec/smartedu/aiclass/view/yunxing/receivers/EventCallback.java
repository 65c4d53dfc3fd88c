/*
 * Receives one event of type T from EventDispatcher.dispatch.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing.receivers;

import java.io.Serializable;

public interface EventCallback<T> extends Serializable {

    void onEvent(T data);

}
