// Stand-in for the Matisse fork's CropImageView (not served): only its Style.
package com.zhihu.matisse.widget;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
