// Stand-in for Matisse's ImageEngine (not served).
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
