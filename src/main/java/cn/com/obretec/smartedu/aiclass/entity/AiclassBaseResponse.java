/*
 * Common base for the response wrappers here; it holds only serverResult, which is protected so
 * each subclass's toString can read it directly.
 */
package cn.com.obretec.smartedu.aiclass.entity;

import com.v.service.lib.base.entity.BaseEntity;

public class AiclassBaseResponse extends BaseEntity {

  protected EcoComServerResult serverResult;

  public EcoComServerResult getServerResult() {
    return serverResult;
  }

  public void setServerResult(
      EcoComServerResult serverResult) {
    this.serverResult = serverResult;
  }
}
