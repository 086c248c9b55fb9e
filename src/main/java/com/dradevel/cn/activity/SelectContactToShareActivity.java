/*
 * Shares the item held in GloableValues.msgEntity with one contact, sent as a chat message through
 * the Easemob chat SDK. Contacts from ContactsProvider are sorted by name and listed, and tapping
 * a row asks for confirmation. Confirming builds a text message with an empty body whose
 * attributes carry the shared item, with the attribute set chosen by the entity's msg_type. The
 * message is added to the conversation keyed by the user's hx_pre prefix plus the contact id, then
 * sent. SDK callbacks return to the UI thread, and only a successful send clears the shared entity
 * and closes the screen.
 */
package com.dradevel.cn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.adapter.SelectContactToShareAdapter;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.AppMsgEntity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DoCacheUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择好友 分享
 *
 */
public class SelectContactToShareActivity extends BaseNewActivity {

	private Button bt_back;
	private ListView lv_contacts;
	
	private SelectContactToShareAdapter adapter;
	
	private UserInfo currentUserInfo;
	private List<UserInfo> contactsList;
	
	/**
	 * Non-cancellable, so it stays up until one of the send callbacks dismisses it.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Copied from the static GloableValues.msgEntity; that static is cleared only after a
	 * successful send, so a failed or declined share leaves it in place.
	 */
	private AppMsgEntity msgEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact_to_share);
		if(GloableValues.msgEntity == null)finish();
		msgEntity = GloableValues.msgEntity;
		currentUserInfo = (UserInfo)DoCacheUtil.get(this).getAsObject("userInfo");
		
		initView();
		initData();
	}
	
	private void initView(){
		bt_back = (Button) findViewById(R.id.bt_back);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		pDialog = new ProgressDialog(this);
		pDialog.setTitle("分享好友");
		pDialog.setMessage("正在发送中...");
		pDialog.setCancelable(false);

	}
	
	private void initData(){
		contactsList = ContactsProvider.getContactsList(this);
		// An empty list only triggers the toast; the screen still builds an empty adapter and
		// stays open.
		if(contactsList.size() == 0){
			Toast.makeText(this, "您还没有好友，快去添加好友吧~", Toast.LENGTH_LONG).show();
		}
		//对集合进行排序
		sortList();
		// The list is sorted before the adapter is built, so a row's position indexes the same
		// contact in contactsList.
		adapter = new SelectContactToShareAdapter(this, R.layout.list_item_contacts_list, contactsList);
		lv_contacts.setAdapter(adapter);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(SelectContactToShareActivity.this)
					.setTitle("分享")
					.setMessage("您要分享给 "+contactsList.get(position).getName()+" 吗")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//调用发送消息方法
							pDialog.show();
							//获取当前会话
							EMConversation conversation = EMChatManager.getInstance().getConversation(currentUserInfo.getHx_pre()+contactsList.get(position).getId());
							// 创建一条分享类型的消息
							EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
							
							// The body text is empty; the shared content travels only in the
							// attributes, and "isAppMsg" set to "1" marks the message as an app
							// share.
							TextMessageBody txtBody = new TextMessageBody("");
							// 设置消息body
							message.addBody(txtBody);
							message.setAttribute("isAppMsg", "1");
							// Type 1 carries wine fields, type 2 an activity image, and type 3 a
							// user card whose isVip is "1" or "0". Any other msg_type sends only
							// the isAppMsg attribute.
							switch (msgEntity.getMsg_type()) {
							case 1:
								message.setAttribute("type", "1");
								message.setAttribute("id", msgEntity.getId());
								message.setAttribute("wine_img", msgEntity.getWine_img());
								message.setAttribute("wine_name", msgEntity.getWine_name());
								message.setAttribute("wine_desc", msgEntity.getWine_desc());
								break;
							case 2:
								message.setAttribute("type", "2");
								message.setAttribute("id", msgEntity.getId());
								message.setAttribute("active_img", msgEntity.getActive_img());
								break;
							case 3:
								message.setAttribute("type", "3");
								message.setAttribute("id", msgEntity.getId());
								message.setAttribute("name", msgEntity.getName());
								message.setAttribute("avatar", msgEntity.getAvatar());
								message.setAttribute("cName", msgEntity.getcName());
								message.setAttribute("sex", msgEntity.getSex());
								if(msgEntity.isVip())message.setAttribute("isVip", "1");
								else message.setAttribute("isVip", "0");
								break;
							default:
								break;
							}
							
							// The message is stored in the local conversation before the send call
							// is made.
							conversation.addMessage(message);
							message.setReceipt(currentUserInfo.getHx_pre()+contactsList.get(position).getId());
							//调用发送消息的API
							EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
		                        @Override
		                        public void onSuccess() {
		                        	// The SDK may call back off the UI thread, so the dialog,
		                        	// toast and finish calls are posted through runOnUiThread.
		                        	runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pDialog.dismiss();
											Toast.makeText(SelectContactToShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
											GloableValues.msgEntity = null;
											finish();
										}
									});
		                        }

		                        @Override
		                        public void onError(int code, final String message) {
		                        	runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pDialog.dismiss();
											Toast.makeText(SelectContactToShareActivity.this, "分享失败:"+message, Toast.LENGTH_LONG).show();
										}
									});
		                        }

								@Override
								public void onProgress(int progress, String status) {
								}
		                    });
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create().show();
			}
		});
		
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	//对自己联系人集合进行排序
		private void sortList() {
			Collections.sort(contactsList,new Comparator<UserInfo>() {
				@Override
				public int compare(UserInfo lhs, UserInfo rhs) {
					// String.compareTo orders by UTF-16 code units and is case-sensitive, so
					// uppercase Latin names come before lowercase ones and Chinese names follow
					// character code order.
					return lhs.getName().compareTo(rhs.getName());
				}
			});
		}
		
	
}
