// Stand-in for Matisse 0.5.x (com.zhihu.matisse.engine.impl.PicassoEngine): the Picasso-backed ImageEngine.
// Nothing draws through it here (see ImageEngine), so it only marks the choice.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
