// Stand-in for the danmaku library (com.anbetter.danmuku): what a danmaku surface offers its controller.
package com.anbetter.danmuku.view;

import com.anbetter.danmuku.model.DanMuModel;

public interface IDanMuParent {
    void add(DanMuModel model);

    void clear();

    void release();
}
