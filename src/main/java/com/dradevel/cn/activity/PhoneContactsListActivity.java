/*
 * Shows the user's phone contacts as matched by the server, after a one-time consent prompt.
 * onCreate first requires a logged-in user and a cached consent flag. Once consent exists,
 * initView shows a blocking progress dialog and binds the views, and initData loads contacts
 * either from ContactsProvider's static list or through its listener. Entries without a name or
 * phone are dropped by filter, and the rest are posted by contracts. The reply becomes a list of
 * UserInfo, each given an initial-letter header, sorted and shown through PhoneContactListAdapter,
 * whose filter the search box drives.
 */
package com.dradevel.cn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.HanziToPinyin.Token;
import com.dradevel.cn.R;
import com.dradevel.cn.adapter.PhoneContactListAdapter;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.engin.ContactsProvider.PhoneContactsListener;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PhoneContactsListActivity extends BaseNewActivity {

	/**
	 * Holds maps keyed "name" and "phone". It is the same object as
	 * ContactsProvider.phoneContactsList, so the removals in filter also shrink that shared static
	 * list.
	 */
	private List<Map<String, String>> phoneContactsList; 
	
	private EditText et_search;
	private ImageButton ib_back;
	private RelativeLayout rl_search_icon;
	private ImageView iv_search_cancel;
	private ListView lv_contacts_list;
	private ProgressDialog dialog;
	/**
	 * Stays null until a successful server reply, yet onActivityResult indexes into it.
	 */
	private List<UserInfo> finalList;
	private PhoneContactListAdapter adapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Index into finalList of the row whose detail screen was opened, or -1 when there is none. It
	 * is static, so it is shared by all instances, and onActivityResult resets it after use.
	 */
	public static int selectedPosition = -1;
	/**
	 * Request code that onActivityResult matches to apply a returned friend state.
	 */
	public static final int TODETAIL = 0;
	UserInfo currentUser;
	private ContactsProvider provider;
	
	private Button bt_cancel,bt_confirm;
	private TextView tv_desc;
	private AlertDialog customDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts_list);
        currentUser = AppConfig.userInfo;
        // Without a logged-in user the activity closes at once, and no view or data setup happens.
        if(currentUser == null) {
        	finish();
        } else {
        	// Only the exact cached value "1" counts as consent; null or any other value shows the
        	// prompt.
        	String isAllow = DoCacheUtil.get(PhoneContactsListActivity.this).getAsString("isAllowPhoneData");
        	if(isAllow != null && isAllow.equals("1")) {
        		initView();
        		initData();
        	}else {
        		Builder mBuilder = new Builder(PhoneContactsListActivity.this);
				
				LayoutInflater inflater = LayoutInflater.from(PhoneContactsListActivity.this);
				View customView = inflater.inflate(R.layout.dialog_chat_style1, null);
				
				tv_desc = (TextView) customView.findViewById(R.id.tv_desc);
				bt_cancel = (Button) customView.findViewById(R.id.bt_cancel);
				bt_confirm = (Button) customView.findViewById(R.id.bt_confirm);
				
				tv_desc.setText("本功能需要读取您手机中的通讯录，点击确认以继续");
    			
    			bt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						finish();
					}
				});
    			
    			bt_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						// Consent is stored before loading, so later launches skip the prompt.
						// initView must run before initData, because initData attaches listeners
						// to the views that initView looks up.
						DoCacheUtil.get(PhoneContactsListActivity.this).put("isAllowPhoneData", "1");
						initView();
		        		initData();
					}
				});
    			 
    			customDialog = mBuilder.create();
    			// Zero padding lets the inflated layout fill the dialog.
    			customDialog.setView(customView, 0, 0, 0, 0);
    			customDialog.show();
        	}
		} 
    }

	private void initView() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("加载中，请稍后...");
		// Not cancelable, so the screen stays blocked until contracts dismisses it on its empty,
		// success, error or failure path.
		dialog.setCancelable(false);
		dialog.show();
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_search_icon = (RelativeLayout) findViewById(R.id.rl_search_icon);
		iv_search_cancel = (ImageView) findViewById(R.id.iv_search_cancel);
		lv_contacts_list = (ListView) findViewById(R.id.lv_contacts_list);
	}

	 private void initData() {
			provider = new ContactsProvider();
			// With no cached list, contacts are loaded through the provider. filter runs on
			// whichever thread calls onDataSuccessd, and only the network request is posted to the
			// UI thread.
			if(ContactsProvider.phoneContactsList == null) {
				provider.setListener(new PhoneContactsListener(){

					@Override
					public void onDataSuccessd() {
						phoneContactsList = ContactsProvider.phoneContactsList;
						filter();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								contracts(currentUser.getId(), currentUser.getKey());
							}
						});
					}
					
				});
				provider.getPhoneContactsList(PhoneContactsListActivity.this);
			} else {
				// The cached list is used directly. Because onCreate runs on the UI thread, this
				// Runnable executes immediately, before the listeners below are registered.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						phoneContactsList = ContactsProvider.phoneContactsList;
						filter();
						contracts(currentUser.getId(), currentUser.getKey());
					}
				});
			}
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			et_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Search input does nothing until the adapter exists, that is, until the
					// server list is shown. Non-empty text swaps the search icon for the clear
					// icon.
					if(adapter != null) {
						adapter.getFilter().filter(s);
						if (s.length() > 0) {
							rl_search_icon.setVisibility(View.GONE);
							iv_search_cancel.setVisibility(View.VISIBLE);
						} else {
							rl_search_icon.setVisibility(View.VISIBLE);
							iv_search_cancel.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			ib_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			iv_search_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					et_search.getText().clear();
					hideSoftKeyboard();
				}
			});
			lv_contacts_list.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							&& getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					// Returning false lets the list still scroll and receive clicks after the
					// keyboard is hidden.
					return false;
				}
			});
		}

	 
	 
	@Override
	public void onResume() {
		super.onResume();
	}
		private void sortList() {
			// Orders by header string. "#" sorts before "A" to "Z" because '#' is 0x23 and 'A' is
			// 0x41. Collections.sort is stable, so contacts sharing a letter keep the server's
			// order.
			Collections.sort(finalList, new Comparator<UserInfo>() {

				@Override
				public int compare(UserInfo lhs, UserInfo rhs) {
					return lhs.getHeader().compareTo(rhs.getHeader());
				}
			});
		}
		
		/**
		 * 隐藏软件盘
		 */
		void hideSoftKeyboard() {
			// Hiding needs a focused view for its window token and is skipped when the window's
			// soft input mode is declared hidden.
			if (PhoneContactsListActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (PhoneContactsListActivity.this.getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(PhoneContactsListActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		/*
		 * 请求通讯录
		 */
		private void contracts(String id, String key) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = UrlFactory.FRIEND_CONTRACTS;
			RequestParams params = new RequestParams();
			params.put("id", currentUser.getId());
			params.put("key", currentUser.getKey());
			// Builds the JSON array text by hand, with JSONObject.quote escaping each value and
			// spaces stripped from the phone. For example, phone "138 0000" and name "A" give
			// {"mobile":"1380000","name":"A"}. A comma follows every element except the last.
			StringBuffer sb = new StringBuffer();
			int i = 0 ;
			sb.append("[");
			for (int g = 0; g < phoneContactsList.size(); g++) {
				Map<String, String> map = phoneContactsList.get(g);
				// trim needs non-null values; filter has already removed maps whose name or phone
				// is empty or missing.
				String phone = map.get("phone").trim();
				String name = map.get("name").trim();
				sb.append("{\"mobile\":" + JSONObject.quote(phone.replace(" ", "")) + ",\"name\":" + JSONObject.quote(name) + "}");
				if (g + 1 != phoneContactsList.size()) {
					sb.append(",");
				}
				i++;
			}
			sb.append("]");
			params.put("data", sb);
			// i always ends equal to the list size. Zero means nothing survived filter, so no
			// request is sent and the dialog is dismissed with a toast.
			if( i == 0) { 
				dialog.dismiss();
				Toast.makeText(PhoneContactsListActivity.this, "没有发现联系人", Toast.LENGTH_SHORT).show();
			} else {
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String value = new String(responseBody);
						try {
							JSONObject object = new JSONObject(value);
							// On code "0", each element of data becomes a UserInfo. Any missing
							// required field throws JSONException, which discards the whole list.
							if (object.getString("code").equals("0")) {
								JSONArray array = object.getJSONArray("data");
								finalList = new ArrayList<UserInfo>();
								for (int i = 0; i < array.length(); i++) {
									object = array.getJSONObject(i);
									UserInfo info = new UserInfo();
									info.setMobile(object.getString("mobile"));
									info.setInPhoneName(object.getString("name"));
									info.setName(object.getString("milu_name"));
									info.setStatus(object.getString("status"));
									if(!object.getString("status").equals("0")) {
										System.out.println();
									}
									info.setMessage(object.getString("message"));
									info.setId(object.getString("friend_id"));
									// Avatar is optional and is set only when the key holds a
									// non-null value.
									if(!object.isNull("avatar")) {
										info.setAvatar(object.getString("avatar"));
									}
									// The header comes from the phone-book name, which falls back
									// to the server name when empty.
									setUserHearder(info.getInPhoneName(), info);
									finalList.add(info);
								}
								sortList();
								adapter = new PhoneContactListAdapter(PhoneContactsListActivity.this, R.layout.list_item_phone_contacts_list,finalList);
								lv_contacts_list.setAdapter(adapter);
								dialog.dismiss();
							} else {
								// A non-zero code with data "99" hands off to the remote-login
								// handling; any other error shows the server's msg text.
								if(object.getString("data").equals("99")) {
									dialog.dismiss();
									RemoteLoginUtil remoteLoginUtil = new RemoteLoginUtil();
									remoteLoginUtil.remoteLoginToDo(PhoneContactsListActivity.this);
								} else {
									Toast.makeText(PhoneContactsListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}
	
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PhoneContactsListActivity.this,"json解析异常", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(PhoneContactsListActivity.this,
								R.string.app_network_faild, Toast.LENGTH_SHORT)
								.show();
						dialog.dismiss();
					}
				});
			}
		}

		/**
		 * Takes the first character of the display name, converts it with HanziToPinyin, and keeps
		 * the first letter of the token's target, uppercased. When that letter is not a to z, the
		 * header becomes "#"; for example, a target starting with '9' gives '9' < 'a', so "#". An
		 * empty name, or a token with an empty target, would throw here.
		 */
		protected void setUserHearder(String username, UserInfo user) {
			String headerName = null;
			if (!TextUtils.isEmpty(user.getInPhoneName())) {
				headerName = user.getInPhoneName();
			} else {
				headerName = user.getName();
			}
			// 中文转拼音
			List<Token> tokens = HanziToPinyin.getInstance().get(
					headerName.substring(0, 1));
			// Only the first token matters, because only one character was converted.
			Token token = tokens.get(0);
			String spelling = token.target.substring(0, 1);
			user.setHeader(spelling.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}

		/*
		 * 过滤联系人
		 */
		private void filter() {
			// Incomplete maps are gathered first and removed after the loop, so the list is never
			// changed while it is indexed. removeAll also drops any map that equals an incomplete
			// one.
			List<Map<String,String>> incomplete = new ArrayList<Map<String,String>>();
			for (int i = 0; i < phoneContactsList.size(); i++) {
				Map<String, String> map = phoneContactsList.get(i);
				if(TextUtils.isEmpty(map.get("name")) || TextUtils.isEmpty(map.get("phone"))) {
					incomplete.add(map);
				}
			}
			phoneContactsList.removeAll(incomplete);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK) {
				switch (requestCode) {
				case TODETAIL:
					// A true isFriend extra sets status "2", otherwise "1". This assumes finalList
					// and adapter were built by a successful reply before the detail screen
					// opened.
					if(selectedPosition != -1 && data != null) {
						if(data.getBooleanExtra("isFriend", false)) {
							finalList.get(selectedPosition).setStatus("2");
						} else {
							finalList.get(selectedPosition).setStatus("1");
						}
						adapter.notifyDataSetChanged();
						selectedPosition = -1;
					}
					break;
				}
			}
		}
}
