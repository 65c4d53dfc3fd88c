/*
 * Pairs the inherited serverResult with a list of EcoFileInfo entries; the setter keeps the
 * caller's list itself, and toString prints it in List form such as [EcoFileInfo{...}, ...].
 */
package cn.com.obretec.smartedu.aiclass.entity;

import java.util.List;

public class EcoUploadFSResponse extends AiclassBaseResponse {

  private List<EcoFileInfo> fileInfos;

  public List<EcoFileInfo> getFileInfos() {
    return fileInfos;
  }

  public void setFileInfos(
      List<EcoFileInfo> fileInfos) {
    this.fileInfos = fileInfos;
  }

  @Override
  public String toString() {
    return "EcoUploadFSResponse{" +
        "fileInfos=" + fileInfos +
        ", serverResult=" + serverResult +
        '}';
  }
}
