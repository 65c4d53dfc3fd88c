// Stand-in for Matisse's Filter (not served).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

public abstract class Filter {
    public abstract IncapableCause filter(Context context, Item item);
}
