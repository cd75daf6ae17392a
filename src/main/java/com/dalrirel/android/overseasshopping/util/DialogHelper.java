/*
 * Builds and shows a centred text-input dialog with a title and OK and cancel buttons, and hands
 * the result back through onFinishClickListener. The short overload supplies 确定/取消 labels and
 * colour 0, so its title is black. On OK the typed text is checked with
 * MeasureTextUtil.isValidText: valid text toggles the soft keyboard and goes to onRightInput with
 * the dialog and title view; otherwise onErrorInput gets the title view. Only the cancel button
 * dismisses the dialog here.
 */
package com.dalrirel.android.overseasshopping.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.MeasureUtil;
import com.dalrirel.android.overseasshopping.R;

public class DialogHelper {
	public static void showEditDialog(final Context context,String title,final onFinishClickListener onFinishClickListener,boolean isPassword) {
        showEditDialog(context, title, "确定", "取消", onFinishClickListener, 0, isPassword);
    }

    public static void showEditDialog(final Context context,String title,String sureText,String cancelText,final onFinishClickListener onFinishClickListener,int textColorRes,boolean isPassword) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Width is 80% of the screen width, truncated to int: a 1080 px screen gives 864; height
        // wraps the content.
        dialog.getWindow().setLayout((int)(MeasureUtil.getScreenWidth(context)*0.8), LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setContentView(R.layout.dialog_title_add);
        final DalrirelTextView titleView = (DalrirelTextView) dialog.findViewById(R.id.add_tag_dialg_title);
		titleView.setText(title);
		// Only a positive resource id is used as the title colour; 0 or a negative value falls
		// back to black.
		if(textColorRes > 0){
            titleView.setTextColor(context.getResources().getColor(textColorRes));
        }else{
            titleView.setTextColor(context.getResources().getColor(R.color.black));
        }


        final EditText contentEditView = (EditText) dialog.findViewById(R.id.add_tag_dialg_content);
        contentEditView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100)});
        if(isPassword){
            contentEditView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        DalrirelTextView okButton = (DalrirelTextView) dialog.findViewById(R.id.add_tag_dialg_ok);
        okButton.setText(sureText);
        DalrirelTextView cancelButton            = (DalrirelTextView) dialog.findViewById(R.id.add_tag_dialg_no);
        cancelButton.setText(cancelText);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String data = contentEditView.getText().toString();
				if(MeasureTextUtil.isValidText(data)){
					((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					// The dialog is handed over still open; the listener has to dismiss it once it
					// accepts the text.
					onFinishClickListener.onRightInput(data,dialog,titleView);
				}else{
					// The dialog stays open on invalid input; the title view is passed so the
					// caller can change it as feedback.
					onFinishClickListener.onErrorInput(titleView);
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        // Touches outside do not close the dialog, so it closes through cancel, the back key, or
        // the listener.
        dialog.setCanceledOnTouchOutside(false);
		
	}	
	
	
	public interface onFinishClickListener{
		void onRightInput(String text,Dialog dialog,DalrirelTextView tv);
		void onErrorInput(DalrirelTextView tv);
	}
}
