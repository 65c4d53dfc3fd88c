package cn.com.obretec.smartedu.aiclass.remotedesk.listener;

/**
 * Callback contract for enabling, resetting and muting a remote desk view.
 */
public interface RemoteDeskListener {

  void setEnabled(boolean isEnabled);

  void reset();

  void setMuted(boolean ismuted);

}
