/*
 * Builds and shows AlertDialogs for messages and confirmations, and creates a DatePickerDialog
 * preset to today. Each show method creates and displays its dialog in one call and returns
 * nothing, so the caller keeps no handle to it. The date picker, by contrast, is returned unshown
 * for the caller to show.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 显示提示框
 */
public class DialogUtil {

    /**
     * Unlike the others this is an instance method and needs a DialogUtil object. It shows the
     * message in a TextView at text size 30 scaled pixels, and no buttons are added.
     */
    public void showAlert(Context context, String msg){
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        TextView msgView = new TextView(context);
        msgView.setText(msg);
        msgView.setTextSize(30);
        build.setView(msgView).show();
    }

    public static void show_p_dialog(Context context, String message, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(message);

        // Without a listener the positive button only dismisses the dialog; a listener that is
        // passed in replaces that behaviour.
        if(onClickListener == null){
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }else{
            dialog.setPositiveButton("确定", onClickListener);
        }

        dialog.create().show();
    }

    /**
     * Title, message and both labels go straight to the builder. A null listener leaves that
     * button simply dismissing the dialog on click.
     */
    public static void show_p_n_dialog(Activity activity,
                                String title,
                                String message,
                                String postiveText,
                                String negativeText,
                                DialogInterface.OnClickListener onPostiveBtnClickListener,
                                DialogInterface.OnClickListener onNegativeBtnClickListener){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(postiveText, onPostiveBtnClickListener);
        dialog.setNegativeButton(negativeText, onNegativeBtnClickListener);
        dialog.create().show();
    }

    public static void show_p_n_dialog(Activity activity,
                                String title,
                                String message,
                                String postiveText,
                                String negativeText,
                                String neutralText,
                                DialogInterface.OnClickListener onPostiveBtnClickListener,
                                DialogInterface.OnClickListener onNegativeBtnClickListener,
                                DialogInterface.OnClickListener onNeutralBtnClickListener){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The platform's AlertDialog layout decides where each button appears, not the order of
        // these setter calls.
        dialog.setNeutralButton(neutralText, onNeutralBtnClickListener);
        dialog.setPositiveButton(postiveText, onPostiveBtnClickListener);
        dialog.setNegativeButton(negativeText, onNegativeBtnClickListener);
        dialog.create().show();
    }

    public static DatePickerDialog getDatePickerDialog (Context context,DatePickerDialog.OnDateSetListener callback) {
        // Calendar months are zero-based, which is the convention DatePickerDialog expects, so no
        // adjustment is needed.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, callback,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DATE));
        return datePickerDialog;
    }
}
