/*
 * Shows the user's black list, read from the ContactsProvider cache in onCreate, in a ListView
 * whose rows each carry a hidden delete wrapper. The title bar's right text ("解除") toggles the
 * wrappers of the rows currently on screen. Each is slid in with showAnim or out with hideAnim,
 * whose end callback sets it GONE. A tap on a wrapper reads the row position from the wrapper's
 * tag and calls delBlack. delBlack asks the server first and, only on code "0", removes the user
 * from BlacksDao, from the provider cache and from the blacks list that the adapter also reads,
 * then refreshes the list.
 */
package com.dradevel.cn.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached black list. The right-hand button slides each visible row's delete wrapper in or
 * out; a tap on a wrapper takes that user off the black list.
 */
public class BlackListActivity extends BaseNewActivity implements View.OnClickListener {
	
	View backImg;
	TextView titleText;
	TextView rightText;
	private boolean isShown = false;
	TranslateAnimation showAnim;
	TranslateAnimation hideAnim;
	
	ListView blackNameList;
	BlackNameListAdapter adapter;
	List<UserInfo> blacks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_name);
		
		initalTitle();
		initalUiData();
		// Builds both animations before any click can reach showDeleteBtns, which starts them
		// without a null check.
		initAnim();
		
		blackNameList = (ListView)super.findViewById(R.id.lv_black_name);
		// blacks must be set before the adapter is attached, because getCount reads its size;
		// delBlack later removes entries from this same list.
		blacks = ContactsProvider.getBlacksList(this);
		adapter = new BlackNameListAdapter();
		blackNameList.setAdapter(adapter);
		
	}
	
	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView)super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView)super.findViewById(R.id.activity_base_right_id);
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}
	
	private void initalUiData(){
		titleText.setText("黑名单");
		rightText.setText("解除");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.activity_base_right_id:
			showDeleteBtns();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Works only on the row views attached to the ListView (getChildCount), not on every entry.
	 * getView never sets a wrapper's visibility, so a recycled row view keeps the state it had.
	 * Each wrapper flips on its own: a GONE one is shown and slid in, a VISIBLE one is slid out.
	 */
	public void showDeleteBtns(){
		
		int count = blackNameList.getChildCount();
		for(int i = 0; i < count; i++){
			View childView = blackNameList.getChildAt(i);
			if(childView != null){
				LinearLayout delBtn = (LinearLayout) childView.findViewById(R.id.black_name_delete_wrapper);
				if(delBtn.getVisibility() == View.GONE){
					delBtn.setVisibility(View.VISIBLE);
					delBtn.startAnimation(showAnim);
				}else if(delBtn.getVisibility() == View.VISIBLE){
					// the buttons are hidden once the slide-out animation ends
					delBtn.startAnimation(hideAnim);
				}
			}
		}
	}
	
	/**
	 * showAnim starts the wrapper 20% of its own width to the left and slides it into place in 200
	 * ms; a 100 px wide wrapper moves from -20 px to 0, and fillAfter keeps it there. hideAnim
	 * runs the other way without fill, so the view snaps back and the listener hides it.
	 */
	private void initAnim(){
		if(showAnim == null){
			showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-0.2f,Animation.RELATIVE_TO_SELF,0.0f,
					Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
			showAnim.setFillEnabled(true);
			showAnim.setFillAfter(true);
			showAnim.setDuration(200);
		}
		
		if(hideAnim == null){
			hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-0.2f,
					Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
			hideAnim.setFillEnabled(false);
			hideAnim.setDuration(200);
			hideAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// hideViews sets every visible wrapper GONE, so if the shared animation
					// reports its end more than once, the later calls change nothing.
					hideViews();
				}
			});
		}
	}
	
	public void hideViews(){
		int count = blackNameList.getChildCount();
		for(int i = 0; i < count; i++){
			View childView = blackNameList.getChildAt(i);
			if(childView != null){
				LinearLayout delBtn = (LinearLayout) childView.findViewById(R.id.black_name_delete_wrapper);
				if(delBtn.getVisibility() == View.VISIBLE){
					delBtn.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Asks the server to take the user off the black list, then drops the user from the table and
	 * the cache.
	 */
	private void delBlack(final UserInfo user) {
		// The request names the current user by UserUtils' id and key and the user to remove as
		// black_id; UrlFactory.formatUrl puts them into the GET URL.
		UserUtils utils = new UserUtils(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", utils.getId());
		params.put("key", utils.getKey());
		params.put("black_id", user.getId());
		new AsyncHttpClient().get(UrlFactory.formatUrl(UrlFactory.DEL_BLACK, params), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					String code = json.getString("code");
					// The local table, the cache and the list are cleared only on code "0", so a
					// refused request leaves the row in place. remove finds the entry because user
					// is the very object that was taken from blacks.
					if (code.equals("0")) {
						new BlacksDao(BlackListActivity.this).deleteBlack(user.getId());
						ContactsProvider.deleteCacheBlack(user.getId());
						blacks.remove(user);
						adapter.notifyDataSetChanged();
					} else if (code.equals("99")) {
						// Code "99" goes to RemoteLoginUtil instead of showing the server's
						// message.
						new RemoteLoginUtil().remoteLoginToDo(BlackListActivity.this);
					} else {
						showToast(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("json解析异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast(getResources().getString(R.string.app_network_faild));
			}
		});
	}

	/**
	 * Rows are built straight from blacks by position; getItem and getItemId return no data.
	 */
	public class BlackNameListAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return blacks.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(BlackListActivity.this, R.layout.item_black_name_list, null);
				
				holder.blackNameWrapper = (LinearLayout) convertView.findViewById(R.id.black_name_delete_wrapper);
				holder.imageButton = (ImageButton) convertView.findViewById(R.id.black_name_delete_btn);
				holder.avatar = (ImageView) convertView.findViewById(R.id.black_name_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.black_name_text);
				// The button passes its taps on to the wrapper.
				holder.imageButton.setClickable(false);
				
				// Attached once, when the row view is first inflated. It reads the position from
				// the wrapper's tag at click time, so it follows the row through recycling.
				holder.blackNameWrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						delBlack(blacks.get((Integer) v.getTag()));
					}
				});
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, not only on inflation, so a reused wrapper points at the entry it
			// now shows; a view built for position 2 and reused for position 9 deletes entry 9.
			holder.blackNameWrapper.setTag(position);
			holder.name.setText(blacks.get(position).getName());
			loadImage(blacks.get(position).getAvatar(), holder.avatar);
			return convertView;
		}
		
		public class ViewHolder{
			private LinearLayout blackNameWrapper;
			private ImageButton imageButton;
			private ImageView avatar;
			private TextView name;
		}
	}
}
