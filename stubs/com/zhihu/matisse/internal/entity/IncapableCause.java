// Stand-in for Matisse's IncapableCause (not served).
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
}
