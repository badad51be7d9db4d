/*
 * Builds Dialogs that share one frame layout, which wraps a caller-supplied content view and can
 * hide the title bar and set gravity, animation and full-screen width. Both public builders follow
 * the same steps, and buildSettingDialogNotCancel also calls setCancelable(false). The returned
 * Dialog has not been shown yet, so callers must call show(). The static view fields are
 * reassigned by every build and point at the views of the dialog built most recently.
 */
package com.sellavo.library.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellavo.library.R;
import com.sellavo.library.util.PhoneMsgUtil;

/**
 * 统一的dialog风格工具类
 * @use	帮助我们快速创建出定制化的dialog
 * 
 */
public class DialogUtil {
	/**
	 * Static, so a second build replaces these references. They are only read inside the build
	 * call that set them.
	 */
	private static LinearLayout titleParent;
	private static TextView tvTitle;
	private static View titleDivier;
	
	/**
	 * 自定义dialog的属性
	 * @param context
	 * @param title dialog的标题
	 * @param contentView 自定义的内容
	 * @param showTitleBar 是否显示标题部分，true:显示默认标题部分;false:不显示默认标题部分
	 * @param showingLocation 显示的位置，top:顶部;center:中间;bottom:底部
	 * @param animationStyle 动画效果值，0:默认;大于0的值自定义
	 * @param isWidthFillScreen 是否适配宽度为屏幕宽度
	 * @return
	 */
	@SuppressLint("InflateParams")
	public static Dialog buildSettingDialog(Context context, String title, View contentView, boolean showTitleBar, LocationType showingLocation, int animationStyle, boolean isWidthFillScreen) {
		// 新建dialog
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		// 构建dialog中的视图
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the frame's root layout attributes are not resolved against
		// a parent, which is what the InflateParams lint suppression covers.
		View view = inflater.inflate(R.layout.dialog_boder, null);
		titleParent = (LinearLayout) view.findViewById(R.id.titleParent);
		tvTitle = (TextView) view.findViewById(R.id.title);
		titleDivier = view.findViewById(R.id.titleDivier);
		// 设置标题
		tvTitle.setText(title);
		// 设置自定义内容
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.content);
		// Android throws IllegalStateException here if contentView is already attached to another
		// parent.
		layout.addView(contentView);
		// 添加视图到dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features requested after content is set.
		dialog.setContentView(view);
		
		// 设置标题栏显示
		if (!showTitleBar) {
			// The divider is hidden together with the title row, so no separator line is left
			// above the content.
			titleParent.setVisibility(View.GONE);
			titleDivier.setVisibility(View.GONE);
		}
		
		Window dialogWindow = dialog.getWindow();
		// 设置dialog显示的位置
		switch (showingLocation) {
			case TOP:
				dialogWindow.setGravity(Gravity.TOP);
				break;
			case CENTER:
				dialogWindow.setGravity(Gravity.CENTER);
				break;
			case BOTTOM:
				dialogWindow.setGravity(Gravity.BOTTOM);
				break;
	
			// No enum constant reaches this branch. A null showingLocation throws
			// NullPointerException at the switch instead.
			default:
				dialogWindow.setGravity(Gravity.CENTER);
				break;
		}
		
		// 设置弹出互动效果
		if (animationStyle == 0) {
			// Zero selects the library's default animation. Any negative value skips both branches
			// and leaves the window's animation unchanged.
			dialogWindow.setWindowAnimations(R.style.dialog_animation);
		} else if (animationStyle > 0) {
			dialogWindow.setWindowAnimations(animationStyle);
		}
		
		// 设置dialog的宽度铺满屏幕
		if (isWidthFillScreen) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			PhoneMsgUtil phoneMsgUtil = new PhoneMsgUtil(context);
			// The first element of getDPI() is used as the window width in place of the layout's
			// own width.
			lp.width = phoneMsgUtil.getDPI()[0]; // 宽度
			dialogWindow.setAttributes(lp);
		}
		
		return dialog;
	}
	
	/**
	 * 显示位置
	 * 
	 */
	public enum LocationType {
		/**
		 * 顶部
		 */
		TOP,
		/**
		 * 中间
		 */
		CENTER,
		/**
		 * 底部
		 */
		BOTTOM
		
	};

	/**
	 * 自定义dialog的属性
	 * @param context
	 * @param title dialog的标题
	 * @param contentView 自定义的内容
	 * @param showTitleBar 是否显示标题部分，true:显示默认标题部分;false:不显示默认标题部分
	 * @param showingLocation 显示的位置，top:顶部;center:中间;bottom:底部
	 * @param animationStyle 动画效果值，0:默认;大于0的值自定义
	 * @param isWidthFillScreen 是否适配宽度为屏幕宽度
	 * @return
	 */
	public static Dialog buildSettingDialogNotCancel(Context context, String title, View contentView, boolean showTitleBar, LocationType showingLocation, int animationStyle, boolean isWidthFillScreen) {
		// 新建dialog
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		// 构建dialog中的视图
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_boder, null);
		titleParent = (LinearLayout) view.findViewById(R.id.titleParent);
		tvTitle = (TextView) view.findViewById(R.id.title);
		titleDivier = view.findViewById(R.id.titleDivier);
		// 设置标题
		tvTitle.setText(title);
		// 设置自定义内容
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.content);
		layout.addView(contentView);
		// 添加视图到dialog
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unlike buildSettingDialog, the back key and outside touches cannot cancel this dialog,
		// so the content view must offer its own way to close it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		
		// 设置标题栏显示
		if (!showTitleBar) {
			titleParent.setVisibility(View.GONE);
			titleDivier.setVisibility(View.GONE);
		}
		
		Window dialogWindow = dialog.getWindow();
		// 设置dialog显示的位置
		switch (showingLocation) {
			case TOP:
				dialogWindow.setGravity(Gravity.TOP);
				break;
			case CENTER:
				dialogWindow.setGravity(Gravity.CENTER);
				break;
			case BOTTOM:
				dialogWindow.setGravity(Gravity.BOTTOM);
				break;
		
			default:
				dialogWindow.setGravity(Gravity.CENTER);
				break;
		}
				
		// 设置弹出互动效果
		if (animationStyle == 0) {
			dialogWindow.setWindowAnimations(R.style.dialog_animation);
		} else if (animationStyle > 0) {
			dialogWindow.setWindowAnimations(animationStyle);
		}
				
		// 设置dialog的宽度铺满屏幕
		if (isWidthFillScreen) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			PhoneMsgUtil phoneMsgUtil = new PhoneMsgUtil(context);
			lp.width = phoneMsgUtil.getDPI()[0]; // 宽度
			dialogWindow.setAttributes(lp);
		}		
		
		return dialog;
	}

}
