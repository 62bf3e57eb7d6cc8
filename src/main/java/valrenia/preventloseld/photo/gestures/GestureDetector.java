/*
 * Defines a touch-event gesture detector that reports its gestures to an OnGestureListener.
 */
package valrenia.preventloseld.photo.gestures;

import android.view.MotionEvent;

/**
 * 拖动手势侦听器接口，定义手势侦听器要实现的方法
 */
public interface GestureDetector {
    //手势侦听器的实现者定义是否要处理屏幕关联的手势
	boolean onTouchEvent(MotionEvent ev);
	//设置手势对应的动作监听器
	void setOnGestureListener(OnGestureListener listener);
	boolean isScaling();
}
