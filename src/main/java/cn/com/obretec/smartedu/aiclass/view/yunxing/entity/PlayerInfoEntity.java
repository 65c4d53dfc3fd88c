package cn.com.obretec.smartedu.aiclass.view.yunxing.entity;

import com.v.service.lib.base.entity.BaseEntity;

/**
 * All fields are strings. width, height, offsetLeft and offsetTop must parse as integers and are
 * scaled by ScreenUtils.getScreenDensity(). A null or unparseable value keeps the default. dragable enables dragging only
 * when it is "1".
 */
public class PlayerInfoEntity extends BaseEntity<PlayerInfoEntity> {
    /**
     * 是否能拖动
     */
    private String dragable;

    /**
     * 高
     */
    private String height;

    /**
     * 左边距
     */
    private String offsetLeft;

    /**
     * 上边距
     */
    private String offsetTop;

    /**
     * 宽
     */
    private String width;

    public String getDragable() {
        return dragable;
    }

    public String getHeight() {

        return height;
    }

    public String getOffsetLeft() {
        return offsetLeft;
    }

    public String getOffsetTop() {
        return offsetTop;
    }

    public String getWidth() {
        return width;
    }

    public void setDragable(String dragable) {
        this.dragable = dragable;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setOffsetLeft(String offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetTop(String offsetTop) {
        this.offsetTop = offsetTop;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "PlayerInfoEntity{" +
                "width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", offsetTop='" + offsetTop + '\'' +
                ", offsetLeft='" + offsetLeft + '\'' +
                ", dragable='" + dragable + '\'' +
                '}';
    }
}
