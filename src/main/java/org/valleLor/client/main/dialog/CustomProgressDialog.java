/*
 * A centred, themed loading dialog whose image view plays a frame animation once the dialog window
 * gains focus. The static factory builds the dialog, sets its layout and keeps the newest instance
 * in a static field, and dismiss clears that field again. An inner thread can slide the image to
 * the right in 10-pixel steps every 50 ms while the run flag is set. It posts each new left and
 * right edge to a handler, which moves the image on the thread that created the dialog.
 */
package org.valleLor.client.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valleLor.client.main.R;

public class CustomProgressDialog extends Dialog {

	/**
	 * Holds the dialog most recently built by createDialog; onWindowFocusChanged does nothing
	 * while it is null.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	private ImageView mImageView;// 覆盖imageview
	private RelativeLayout mLinearLayout;// 进度条背景的整个布局
	private boolean mIsRun = false;// 是否正在推进
	private int mLeft, mTop, mRight, mBottom;// 当前滑块左上右下的坐标点
	private int mCurrentWidth;// 进度条的totalWidth

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.vallelor_customprogressdialog);
		// Setting gravity on the window attributes centres the dialog on screen.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	
		return customProgressDialog;
	}

	@Override
	public void dismiss() {
		// The static reference is cleared only when it still points to this instance, so
		// dismissing an older dialog leaves a newer one registered.
		super.dismiss();
		// 关闭后不再持有对话框及其Activity
		if (customProgressDialog == this) {
			customProgressDialog = null;
		}
	}

	/**
	 * The sliding loop checks this flag on each pass, so setting it false stops the loop after at
	 * most one more 50 ms step.
	 */
	public void setIsRun(boolean isrun) {
		this.mIsRun = isrun;
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		if (customProgressDialog == null) {
			return;
		}
		// The container width is read here because layout is done once the window has focus.
		// Before that it can still be 0, and the slider uses this width as its wrap limit.
		mLinearLayout = (RelativeLayout) findViewById(R.id.current_width);
		mCurrentWidth = mLinearLayout.getWidth();
		mImageView = (ImageView) this
				.findViewById(R.id.loadingImageView);
		// The image's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) mImageView.getBackground();  
        animationDrawable.start();
	}

	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * If the layout has no message view, the text is dropped silently; returning this allows
	 * chained calls.
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return this;
	}

	/**
	 * 自定义MyThread类继承Thread，方便run()方法拿到外部类即进度条类中的mIsRun等属性
	 */
	class MyThread extends Thread {
		// 重写run()方法
		@Override
		public void run() {
			// 初始化滑块左,上,右,下的坐标点
			mTop = mImageView.getTop();
			// The starting edges come from the image's current layout; top and bottom never
			// change, so the image moves only sideways.
			mBottom = mImageView.getBottom();
			mLeft = mImageView.getLeft();
			mRight = mImageView.getRight();
			while (mIsRun) {
				try {
					// 线程休眠50ms
					Thread.sleep(50);
					Message message = handler.obtainMessage();
					// 将左，右坐标点都加10个像素
					mLeft = mLeft + 10;
					mRight = mRight + 10;
					// 如果左侧坐标点加上图片宽度大于总长度则从头开始循环推进
					if (mLeft + mImageView.getWidth() > mCurrentWidth) {
						// 从头开始
						mLeft = 0;
						// Wrap example: with a total width of 300 and an image width of 60, left
						// 250 becomes 260, and 260+60=320 is over 300, so left resets to 0 and
						// right to 60.
						mRight = mImageView.getWidth();
					}
					
					// 将坐标点值传递给handler
					message.arg1 = mLeft;
					message.arg2 = mRight;
					
					// 发送消息
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt during sleep ends the loop.
					break;
				}
			}
		};
	}

	/**
	 * 利用handler机制改变View的显示状态
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the looper of the thread that created it, so
			// layout runs there rather than on the sliding thread.
			mImageView.layout(msg.arg1, mTop, msg.arg2, mBottom);
			mImageView.postInvalidate();
		}
	};

}
