// Stand-in for Matisse 0.5.x (com.zhihu.matisse.engine.ImageEngine): the loader Matisse's own grid draws
// thumbnails with. The stand-in hands picking to the system picker, which draws its own, so no member is called.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
