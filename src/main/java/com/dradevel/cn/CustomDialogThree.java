/*
 * A single-button message dialog on the dialog_msg_three layout, configured through the nested
 * Builder. Callers chain setters, call create() and then show(); the dialog holds the Builder and
 * reads it in onCreate on the first show. Only the confirm button is looked up and wired, and it
 * is hidden when no confirm listener was given. Clicking it calls the listener without dismissing
 * the dialog.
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

public class CustomDialogThree extends Dialog {

    /**
     * Settings source, read when onCreate runs.
     */
    private Builder options;

    private OnConfirmLisenter onConfirmLisenter;

    private OnCancelLisenter onCancelLisenter;

    private Context context;

    private TextView tv_content;

    private Button button_true;


    public interface OnConfirmLisenter {
        void onClick(CustomDialogThree dialog, View v);
    }

    public interface OnCancelLisenter {
        void onClick(CustomDialogThree dialog, View v);
    }

    /**
     * Private; construction goes through Builder.create().
     */
    private CustomDialogThree(Context context, Builder options) {
        super(context, R.style.customDailog);
        this.options = options;
        this.context = context;
    }

    /**
     * Views are found before initData and setLisener use them, and initParam copies the listeners
     * before setLisener checks one.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_msg_three);
        initParam();
        intView();
        initData();
        setLisener();
    }

    private void initParam() {
        this.setCancelable(options.isCancelable());
        this.onConfirmLisenter = options.getOnConfirmLisenter();
        this.onCancelLisenter = options.getOnCancelLisenter();
        Window dialogWindow = getWindow();
        // ColorDrawable(0) is a fully transparent color, clearing the window's default background.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int w = 0;
        int h = 0;
        // A width of 0 selects the default space_522 by space_364 size and ignores any height. A
        // custom width uses the custom height only when that height is nonzero, else the height
        // wraps the content.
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
        // Example: width 0 with height 400 still yields the default size; width 480 with height 0
        // yields 480 by WRAP_CONTENT.
        lp.width = w;
        lp.height = h;
        dialogWindow.setAttributes(lp);
    }

    private void setLisener() {

        if (onConfirmLisenter != null) {
            button_true.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands over the dialog so the handler can dismiss it when it chooses.
                    onConfirmLisenter.onClick(CustomDialogThree.this, v);
                }
            });
        } else {
            button_true.setVisibility(View.GONE);
        }

    }

    private void initData() {

        String content = options.getContent();
        // Centered unless the Builder was told otherwise.
        if (options.isConentCenter()) {
            tv_content.setGravity(Gravity.CENTER);
        } else {
            tv_content.setGravity(Gravity.LEFT);
        }
        tv_content.setText(content);
        // A null title shows as empty text.
        button_true.setText(options.getConfirmTitle());
    }

    private void intView() {
        // These ids carry the _three suffix of this layout; the other dialog variants look up
        // different ids.
        tv_content = (TextView) this.findViewById(R.id.tv_content_three);
        button_true = (Button) this.findViewById(R.id.btn_true_three);
    }

    /**
     * Collects options for one dialog; show() and cancel() do nothing before create().
     */
    public static class Builder {

        private Context context;

        private CustomDialogThree dialog;

        /**
         * True by default, so the back key dismisses unless set otherwise.
         */
        private boolean cancelable = true;

        private OnConfirmLisenter onConfirmLisenter;

        private OnCancelLisenter onCancelLisenter;

        private String content;

        private String confirmTitle;

        private String cancelTitle;

        private boolean isCenter = true;

        /**
         * 0 means the default size from resources, in which case height is ignored.
         */
        private int width = 0;

        /**
         * 0 by default, giving a wrapped height when only the width is set.
         */
        private int height;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentCenter(boolean isCenter) {
            this.isCenter = isCenter;
            return this;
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

        public boolean isConentCenter() {
            return isCenter;
        }

        /**
         * Stores the confirm title with its listener; a null listener hides the button.
         */
        public Builder setOnConfirmLisenter(String title,
                                            OnConfirmLisenter onConfirmLisenter) {
            this.confirmTitle = title;
            this.onConfirmLisenter = onConfirmLisenter;
            return this;
        }

        /**
         * Stores a cancel title and listener; initParam copies the listener into the dialog.
         */
        public Builder setOnCancelLisenter(String title,
                                           OnCancelLisenter onCancelLisenter) {
            this.cancelTitle = title;
            this.onCancelLisenter = onCancelLisenter;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public String getConfirmTitle() {
            return confirmTitle;
        }

        public String getCancelTitle() {
            return cancelTitle;
        }

        public int getWidth() {
            return width;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public String getContent() {
            return content;
        }

        /**
         * Null before create().
         */
        public CustomDialogThree getDialog() {
            return dialog;
        }

        public OnConfirmLisenter getOnConfirmLisenter() {
            return onConfirmLisenter;
        }

        public OnCancelLisenter getOnCancelLisenter() {
            return onCancelLisenter;
        }

        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }

        /**
         * A new dialog per call; the stored reference points to the latest.
         */
        public Builder create() {
            dialog = new CustomDialogThree(context, this);
            return this;
        }

        /**
         * Forwards to Dialog.cancel() on the stored dialog, if there is one.
         */
        public void cancel() {

            if (dialog != null) {
                dialog.cancel();
            }

        }

    }

}
