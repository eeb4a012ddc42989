package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

/**
 * PuffinAlertDialogBuilder 封装了 Puffin 的对话框样式，即允许点击外部关闭对话框和限制按钮大小。
 */
public class PuffinAlertDialogBuilder extends AlertDialog.Builder {
	/**
	 * Outside-tap dismissal is on by default; setCancelable(false) turns it off.
	 */
	public boolean cancelable = true;

	/**
	 * 使用 Puffin 的默认对话框样式构造实例。
	 *
	 * @param context 调用实例的上下文
	 */
	public PuffinAlertDialogBuilder(Context context) {
		super(context, R.style.PuffinAlertDialog);
		// Every dialog gets a listener that does nothing when dismissed.
		this.setOnDismissListener(new DialogDismissListener());
	}
	/**
	 * 通过 AlertDialog 返回的按钮设置单个按钮，若按钮存在就设配文本最多显示 10 行和
	 * 宽度不超过 300 像素。
	 *
	 * @param alertDialog 待处理的对话框
	 * @param whichButton 以常量指定的按钮类型：BUTTON_POSITIVE, BUTTON_NEGATIVE 或 BUTTON_NEUTRAL
	 */
	public static void limitButtonSize(AlertDialog alertDialog, int whichButton){
		TextView button = alertDialog.getButton(whichButton);

		if (button != null){
			// If a button does not exist, for example when no neutral button was set, getButton
			// returns null and that button is skipped.
			button.setMaxLines(10);
			button.setMaxWidth(300);
		}
	}

	/**
	 * AlertDialog.Builder.create() 的 Puffin 特定包装器。
	 *
	 * @return 创建对话框
	 */
	@Override
	public final AlertDialog create() {
		AlertDialog alertDialog = super.create();
		if (this.cancelable) {
			alertDialog.setCanceledOnTouchOutside(true);
		}

		return alertDialog;
	}

	/**
	 * AlertDialog.Builder.setCancelable() 的 Puffin 特定包装器。
	 * 允许应用程序在外部点击后关闭其对话框
	 *
	 * @param cancelable 对话框可关闭标记。简单地将其存储在此实例中以确定是否应启用外部点击关闭
	 * @return 设置了“可取消”标记的当前实例
	 */
	@Override
	public final AlertDialog.Builder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return super.setCancelable(cancelable);
	}

	/**
	 * AlertDialog.Builder.setTitle() 的 Puffin 特定包装器。
	 * 限制超过 256 个字符的标题的长度。
	 *
	 * @param title 标题字符序列
	 * @return 设置有自定义标题字符序列的当前实例
	 */
	@Override
	public final AlertDialog.Builder setTitle(CharSequence title) {
		// Titles are cut to their first 256 characters. A null title would throw here.
		if (title.length() > 256) {
			title = title.subSequence(0, 256);
		}

		return super.setTitle(title);
	}

	/**
	 * AlertDialog.Builder.show() 的 Puffin 特定包装器。
	 * 自定义对话框按钮和标题样式。
	 *
	 * @return 创建的对话框
	 */
	@Override
	public AlertDialog show() {
		AlertDialog alertDialog = super.show();
		if (this.cancelable) {
			// This repeats the create() setting because show() is what produces the dialog that is
			// actually displayed.
			alertDialog.setCanceledOnTouchOutside(true);
		}

		// These divider ids are looked up by name, and only platform themes that have them are
		// restyled. A missing view gives null and is skipped.
		int titleDividerId = getContext().getResources().getIdentifier("titleDivider", "id", "android");
		View titleDivider = alertDialog.findViewById(titleDividerId);
		if (titleDivider != null) {
			int dividerColor = LemonUtilities.isAcademyBuild() ? R.color.mainColor : R.color.tintColor;
			titleDivider.setBackgroundColor(this.getContext().getResources().getColor(dividerColor));
		}

		int titleDividerTopId = getContext().getResources().getIdentifier("titleDividerTop", "id", "android");
		View titleDividerTop = alertDialog.findViewById(titleDividerTopId);
		if (titleDividerTop != null) {
			if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
				// API 16 及以上使用 setBackground 而不是 setBackgroundDrawable
				titleDividerTop.setBackground(null);
			} else {
				titleDividerTop.setBackgroundDrawable(null);
			}
		}

		// 对 3 个按钮自定义样式
		limitButtonSize(alertDialog, DialogInterface.BUTTON_POSITIVE);
		limitButtonSize(alertDialog, DialogInterface.BUTTON_NEGATIVE);
		limitButtonSize(alertDialog, DialogInterface.BUTTON_NEUTRAL);

		return alertDialog;
	}
}
