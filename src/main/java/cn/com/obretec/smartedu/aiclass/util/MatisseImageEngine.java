/*
 * Matisse Filter subclass that MatisseHelper adds to every picker; its filter method returns null
 * for each item, so the choice of what can be picked comes from the MIME set given to choose().
 */
package cn.com.obretec.smartedu.aiclass.util;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;

import java.util.HashSet;
import java.util.Set;

public class MatisseImageEngine extends com.zhihu.matisse.filter.Filter {

    public MatisseImageEngine(Set<MimeType> mimeTypeSet) {
        new HashSet<MimeType>() {{
            add(MimeType.PNG);
            add(MimeType.JPEG);
            add(MimeType.BMP);
        }};
    }

    @Override
    public com.zhihu.matisse.internal.entity.IncapableCause filter(Context context, Item item) {
        return null;
    }
}
