// Stand-in for Matisse's media Item (not served).
package com.zhihu.matisse.internal.entity;

public class Item {
}
