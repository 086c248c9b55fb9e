/*
 * Shows four message-alert switches (new-message notice, sound, vibration and speaker playback)
 * and keeps the chat SDK options and the app's saved preferences in step with them. onCreate must
 * look up the title views before setting their text, and it must find the checkboxes and rows
 * before initData reads the saved values into them. Each row click reads its checkbox to learn the
 * current state. It then writes the opposite value to the shared EMChatOptions, pushes those
 * options back to EMChatManager, saves the same value through MessagePerferenceUtils, shows a
 * toast and flips the checkbox.
 */
package com.dradevel.cn.demand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.utils.MessagePerferenceUtils;

/**
 * 消息提醒
 *
 */
public class MessageToastActivity extends BaseNewActivity implements
		View.OnClickListener {

	/**
	 * Options object fetched once from EMChatManager in initData and changed on every toggle; it
	 * must be set before any row is clicked.
	 */
	private EMChatOptions chatOptions;
	private CheckBox cb_select1, cb_select2, cb_select3, cb_select4;
	private RelativeLayout rl_1, rl_2, rl_3, rl_4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_toast);
		initalTitle();
		initalUiData();
		initView();
		initData();
	}

	private void initView() {
		cb_select1 = (CheckBox) findViewById(R.id.cb_select1);
		cb_select2 = (CheckBox) findViewById(R.id.cb_select2);
		cb_select3 = (CheckBox) findViewById(R.id.cb_select3);
		cb_select4 = (CheckBox) findViewById(R.id.cb_select4);
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
		rl_4 = (RelativeLayout) findViewById(R.id.rl_4);

	}

	private void initData() {
		// The preference helper is initialised with this context before any getInstance call
		// below.
		MessagePerferenceUtils.init(this);
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// The sound and vibration rows are shown only while new-message notices are on; the
		// speaker row stays visible either way.
		if (MessagePerferenceUtils.getInstance().getSettingMsgNotification()) {
			cb_select1.setChecked(true);
			rl_2.setVisibility(View.VISIBLE);
			rl_3.setVisibility(View.VISIBLE);
		} else {
			cb_select1.setChecked(false);
			rl_2.setVisibility(View.GONE);
			rl_3.setVisibility(View.GONE);
		}
		if (MessagePerferenceUtils.getInstance().getSettingMsgSound()) {
			cb_select2.setChecked(true);
		} else {
			cb_select2.setChecked(false);
		}
		if (MessagePerferenceUtils.getInstance().getSettingMsgVibrate()) {
			cb_select3.setChecked(true);
		} else {
			cb_select3.setChecked(false);
		}
		if (MessagePerferenceUtils.getInstance().getSettingMsgSpeaker()) {
			cb_select4.setChecked(true);
		} else {
			cb_select4.setChecked(false);
		}
		// Listeners are attached only after the checkboxes reflect the saved values, so the first
		// click toggles from the stored state.
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
		rl_3.setOnClickListener(this);
		rl_4.setOnClickListener(this);
	}

	View backImg;
	TextView titleText, rightText;

	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		backImg.setOnClickListener(this);
		// The right title text routes to onClick too, but no case matches its id, so a tap on it
		// does nothing.
		rightText.setOnClickListener(this);
	}

	private void initalUiData() {
		titleText.setText("消息提醒");
		rightText.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.rl_1:
			// The checkbox holds the current state: checked means notices are on, so this branch
			// turns them off and hides the dependent sound and vibration rows.
			if (cb_select1.isChecked()) {
				chatOptions.setNotificationEnable(false);
				// Each branch re-submits the whole options object after changing one field, then
				// saves the same value so that initData shows it on the next visit.
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgNotification(
						false);
				Toast.makeText(
						MessageToastActivity.this, "新消息提示已关闭",
						Toast.LENGTH_SHORT).show();
				cb_select1.setChecked(false);
				rl_2.setVisibility(View.GONE);
				rl_3.setVisibility(View.GONE);
			} else {
				chatOptions.setNotificationEnable(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgNotification(
						true);
				Toast.makeText(
						MessageToastActivity.this, "新消息提示已打开",
						Toast.LENGTH_SHORT).show();
				cb_select1.setChecked(true);
				rl_2.setVisibility(View.VISIBLE);
				rl_3.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_2:
			// Sound, vibration and speaker rows follow the same pattern: the checkbox state picks
			// the branch, and the option, saved preference and checkbox all move to the opposite
			// value.
			if (cb_select2.isChecked()) {
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgSound(false);
				Toast.makeText(
						MessageToastActivity.this, "声音提示已关闭",
						Toast.LENGTH_SHORT).show();
				cb_select2.setChecked(false);
			} else {
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgSound(true);
				Toast.makeText(
						MessageToastActivity.this, "声音提示已打开",
						Toast.LENGTH_SHORT).show();
				cb_select2.setChecked(true);
			}
			break;
		case R.id.rl_3:
			if (cb_select3.isChecked()) {
				chatOptions.setNoticedByVibrate(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgVibrate(false);
				Toast.makeText(
						MessageToastActivity.this, "震动提示已关闭",
						Toast.LENGTH_SHORT).show();
				cb_select3.setChecked(false);
			} else {
				chatOptions.setNoticedByVibrate(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgVibrate(true);
				Toast.makeText(
						MessageToastActivity.this, "震动提示已打开",
						Toast.LENGTH_SHORT).show();
				cb_select3.setChecked(true);
			}
			break;
		case R.id.rl_4:
			if (cb_select4.isChecked()) {
				chatOptions.setUseSpeaker(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgSpeaker(false);
				Toast.makeText(
						MessageToastActivity.this, "扬声器语音已关闭",
						Toast.LENGTH_SHORT).show();
				cb_select4.setChecked(false);
			} else {
				chatOptions.setUseSpeaker(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				MessagePerferenceUtils.getInstance().setSettingMsgSpeaker(true);
				Toast
						.makeText(
								MessageToastActivity.this, "扬声器语音已打开",
								Toast.LENGTH_SHORT).show();
				cb_select4.setChecked(true);
			}
			break;
		}
	}

}
