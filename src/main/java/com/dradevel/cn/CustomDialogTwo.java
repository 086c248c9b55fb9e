/*
 * A single-button confirmation dialog on the dialog_confirm_two layout, configured through the
 * nested Builder. After chained setters, create() builds the dialog around the Builder and show()
 * displays it; the Builder is read in onCreate on the first show. The confirm button is hidden
 * when no listener is set, and a click only calls the listener.
 */
package com.dradevel.cn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialogTwo extends Dialog {

    /**
     * Read during onCreate for size, text and listener.
     */
    private Builder options;

    private OnConfirmLisenter onConfirmLisenter;

    private Context context;

    private TextView tv_content;

    private Button button_true;


    public interface OnConfirmLisenter {
        void onClick(CustomDialogTwo dialog, View v);
    }


    /**
     * Reachable only through Builder.create().
     */
    private CustomDialogTwo(Context context, Builder options) {
        super(context, R.style.customDailog);
        this.options = options;
        this.context = context;
    }

    /**
     * The view lookup precedes initData and setLisener, which use the views, and initParam sets
     * the listener field before setLisener tests it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_confirm_two);
        initParam();
        intView();
        initData();
        setLisener();
    }

    private void initParam() {
        // False keeps the back key from closing the dialog.
        this.setCancelable(options.isCancelable());
        this.onConfirmLisenter = options.getOnConfirmLisenter();
        Window dialogWindow = getWindow();
        // Fully transparent background; only the layout draws.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int w = 0;
        int h = 0;
        // A width of 0 selects the default space_522 by space_364 size and ignores any height. A
        // custom height is used only with a nonzero width; a custom width without one wraps the
        // content's height.
        if (options.getWidth() == 0) {
            w = (int) context.getResources().getDimension(R.dimen.space_522);
            h = (int) context.getResources().getDimension(R.dimen.space_364);
        } else if (options.getHeight() == 0) {
            w = options.getWidth();
            h = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            w = options.getWidth();
            h = options.getHeight();
        }
        // Example: setWidth(400) gives 400 by WRAP_CONTENT; setWidth(400).setHeight(250) gives 400
        // by 250; no width gives the default size.
        lp.width = w;
        lp.height = h;
        dialogWindow.setAttributes(lp);
    }

    private void setLisener() {

        if (onConfirmLisenter != null) {
            button_true.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The handler gets the dialog and must dismiss it itself if needed.
                    onConfirmLisenter.onClick(CustomDialogTwo.this, v);
                }
            });
        } else {
            button_true.setVisibility(View.GONE);
        }

    }

    private void initData() {

        String content = options.getContent();
        if (options.isConentCenter()) {
            tv_content.setGravity(Gravity.CENTER);
        } else {
            tv_content.setGravity(Gravity.LEFT);
        }
        tv_content.setText(content);
        // A null title yields empty button text.
        button_true.setText(options.getConfirmTitle());
    }

    private void intView() {
        // Ids with the _two suffix, matching this layout.
        tv_content = (TextView) this.findViewById(R.id.tv_content_two);
        button_true = (Button) this.findViewById(R.id.btn_true_two);
    }

    /**
     * Options for one dialog; show() and cancel() are no-ops until create() runs.
     */
    public static class Builder {

        private Context context;

        private CustomDialogTwo dialog;

        /**
         * Default true, so the back key can dismiss.
         */
        private boolean cancelable = true;

        private OnConfirmLisenter onConfirmLisenter;

        private String content;

        private String confirmTitle;

        /**
         * Text centered by default.
         */
        private boolean isCenter = true;

        /**
         * 0 selects the resource default size.
         */
        private int width = 0;

        /**
         * 0 by default, so a custom width alone wraps the height.
         */
        private int height;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentCenter(boolean isCenter) {
            this.isCenter = isCenter;
            return this;
        }

        /**
         * Sets title and listener at once; a null listener hides the button.
         */
        public Builder setOnConfirmLisenter(String title,
                                            OnConfirmLisenter onConfirmLisenter) {
            this.confirmTitle = title;
            this.onConfirmLisenter = onConfirmLisenter;
            return this;
        }


        public int getHeight() {
            return height;
        }

        public String getConfirmTitle() {
            return confirmTitle;
        }


        public int getWidth() {
            return width;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isConentCenter() {
            return isCenter;
        }

        public String getContent() {
            return content;
        }

        /**
         * Null before create().
         */
        public CustomDialogTwo getDialog() {
            return dialog;
        }

        public OnConfirmLisenter getOnConfirmLisenter() {
            return onConfirmLisenter;
        }


        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }

        /**
         * Creates a new dialog on each call, replacing the previous reference.
         */
        public Builder create() {
            dialog = new CustomDialogTwo(context, this);
            return this;
        }

        /**
         * Calls Dialog.cancel() on the stored dialog when one exists.
         */
        public void cancel() {

            if (dialog != null) {
                dialog.cancel();
            }

        }

    }

}
