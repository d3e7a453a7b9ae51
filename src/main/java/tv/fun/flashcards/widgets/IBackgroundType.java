/*
 * Lifecycle contract for a pluggable background painter: set it up, check that it is ready, draw
 * content and background separately, react to size changes, then release it.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.graphics.Canvas;

public interface IBackgroundType {
    /**
     * 初始化
     */
    void init();
    
    /**
     * 是否初始化完成
     */
    boolean hasInit();
    
    /**
     * 释放资源
     */
    void destroy();
    
    /**
     * 绘制
     */
    void draw(Canvas canvas);
    
    /**
     * 绘制背景
     */
    void drawBg(Canvas canvas);
    
    /**
     * 尺寸改变
     */
    void onSizeChanged(Context context, int w, int h);
}
