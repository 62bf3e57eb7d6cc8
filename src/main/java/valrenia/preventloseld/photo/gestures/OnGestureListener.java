/*
 * Callbacks a gesture detector uses to report drag, fling and scale movements.
 */
package valrenia.preventloseld.photo.gestures;

/**
 * 动作监听接口，用于实现对应的动作
 */
public interface OnGestureListener {
	void onDrag(float dx, float dy);
	void onFling(float startX, float startY, float velocityX, float velocityY);
	void onScale(float scaleFactor, float scaleX, float scaleY);
}
