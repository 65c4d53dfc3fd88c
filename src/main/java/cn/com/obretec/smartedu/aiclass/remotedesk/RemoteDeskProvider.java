/*
 * Returns the remote desktop client as the instance SingletonFactory gives for RemoteDeskManager,
 * exposed only through the RemoteDeskClient interface.
 */
package cn.com.obretec.smartedu.aiclass.remotedesk;

import com.v.service.lib.base.factory.SingletonFactory;

import cn.com.obretec.smartedu.aiclass.remotedesk.client.RemoteDeskClient;
import cn.com.obretec.smartedu.aiclass.remotedesk.impl.RemoteDeskManager;

public final class RemoteDeskProvider {

  public static RemoteDeskClient getRemoteDesk() {
    return SingletonFactory.getInstance(RemoteDeskManager.class);
  }
}
