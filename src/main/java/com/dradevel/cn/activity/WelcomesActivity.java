/*
 * Shows a splash image and then moves on to HomeActivity. onCreate calls inital, which asks the
 * server for the image path. A usable path goes to loadImage. Any other answer, or a failed
 * download, shows the bundled bg_splash instead. Every path ends in imageLoadedFinsh, which fades
 * the view and opens HomeActivity. Separately, getFriendList and getBlackList form a chain: the
 * friend list is stored through ContactsDao, then the black list is requested and stored through
 * BlacksDao, and the chain ends in goIn. A code 99 answer hands control to RemoteLoginUtil
 * instead.
 */
package com.dradevel.cn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app引导页，判断是否要执行广告呢，还是直接执行业务
 */
public class WelcomesActivity extends BaseNewActivity {

    int counter;
    /**
     * The splash view. It is looked up in inital and then drawn by the loader callbacks and the
     * fallback, and imageLoadedFinsh animates it, so it must be set before any request callback
     * fires.
     */
    ImageView image;
    String phoneFlag;
    private DoCacheUtil doCache;

    /**
     * The layout must be set before inital runs, because inital looks up R.id.image in it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        doCache = DoCacheUtil.get(this);
        inital();
    }

    /**
     * Fetches the splash image address. Only a response that passes ParserUtils.isOK and yields
     * data.path goes on to loadImage. Any other answer is handled as a network failure.
     */
    private void inital() {
        image = (ImageView) findViewById(R.id.image);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(UrlFactory.START_IMAMGE, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset.
                String res = new String(bytes);

                if (ParserUtils.isOK(res)) {
                    // A missing data object or path makes getJSONObject or getString throw. That
                    // leaves image_url null, so control falls through to the onFailure call below.
                    String image_url = null;
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONObject object = jsonObject.getJSONObject("data");
                        image_url = object.getString("path");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (image_url != null) {
                        loadImage(image_url);
                        return;
                    }
                }
                // Calling onFailure directly with a null throwable reuses the fallback path. It
                // does not read the status code or bytes passed to it.
                onFailure(statusCode, headers, bytes, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a network failure, or an answer without an image path, the bundled bg_splash
                // is shown and the same fade-and-forward step runs, so the splash does not wait on
                // the image request.
                image.setImageDrawable(getResources().getDrawable(R.drawable.bg_splash));
                imageLoadedFinsh();
            }
        });
    }

    /**
     * Queries FRIEND_LIST with uid and key as plain query values. For example, uid 12 and key ab
     * give FRIEND_LIST?id=12&key=ab.
     */
    private void getFriendList(final String uid, final String key) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlFactory.FRIEND_LIST;
        client.get(url + "?id=" + uid + "&key=" + key, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String res = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Code "0" means success, "99" means not authenticated, and any other code
                    // shows the server's msg and then calls goIn. A missing code field throws and
                    // lands in the catch.
                    if (jsonObject.getString("code").equals("0")) {
                        List<UserInfo> userList = new ArrayList<UserInfo>();
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Each entry must carry all eight keys. One missing key in any entry
                        // throws, so the whole list is dropped and nothing is saved.
                        for (int count = 0; count < array.length(); count++) {
                            UserInfo userInfo = new UserInfo();
                            JSONObject object = array.getJSONObject(count);
                            userInfo.setId(object.getString("id"));
                            userInfo.setAvatar(object.getString("avatar"));
                            userInfo.setName(object.getString("name"));
                            userInfo.setSex(object.getString("sex"));
                            userInfo.setCname(object.getString("cname"));
                            userInfo.setDeal_num(object.getString("deal_num"));
                            userInfo.setVip(object.getString("vip"));
                            userInfo.setScore(object.getString("score"));
                            userList.add(userInfo);
                        }

                        // Contacts are saved before the black list is requested. A run that
                        // finishes through getBlackList's success path therefore has both lists
                        // stored.
                        ContactsDao contactsDao = new ContactsDao(WelcomesActivity.this);
                        contactsDao.saveContactList(userList);

                        WelcomesActivity.this.getBlackList(uid, key);
                    } else if (jsonObject.getString("code").equals("99")) {// 未认证
                        // Neither goIn nor finish is called here, so this screen stays open and
                        // the next step is up to RemoteLoginUtil.
                        new RemoteLoginUtil().remoteLoginToDo(WelcomesActivity.this);

                    } else {
                        Toast.makeText(WelcomesActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        goIn();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed answer still ends in goIn, so the user is not left on the
                    // splash.
                    showToast("json解析异常");
                    goIn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast(getResources().getString(R.string.app_network_faild));
                goIn();
            }
        });
    }

    /**
     * Uses the same request, code handling and per-entry parsing as getFriendList, against
     * BLACK_LIST. Saving to BlacksDao is the last step before goIn.
     */
    private void getBlackList(final String uid, final String key) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlFactory.BLACK_LIST;
        client.get(url + "?id=" + uid + "&key=" + key, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String res = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getString("code").equals("0")) {
                        List<UserInfo> userList = new ArrayList<UserInfo>();
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int count = 0; count < array.length(); count++) {
                            UserInfo userInfo = new UserInfo();
                            JSONObject object = array.getJSONObject(count);
                            userInfo.setId(object.getString("id"));
                            userInfo.setAvatar(object.getString("avatar"));
                            userInfo.setName(object.getString("name"));
                            userInfo.setSex(object.getString("sex"));
                            userInfo.setCname(object.getString("cname"));
                            userInfo.setDeal_num(object.getString("deal_num"));
                            userInfo.setVip(object.getString("vip"));
                            userInfo.setScore(object.getString("score"));
                            userList.add(userInfo);
                        }

                        BlacksDao blacksDao = new BlacksDao(WelcomesActivity.this);
                        blacksDao.saveBlackList(userList);

                        goIn();
                    } else if (jsonObject.getString("code").equals("99")) {// 未认证
                        new RemoteLoginUtil().remoteLoginToDo(WelcomesActivity.this);
                    } else {
                        Toast.makeText(WelcomesActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        goIn();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("json解析异常");
                    goIn();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast(getResources().getString(R.string.app_network_faild));
                goIn();
            }
        });
    }

    /**
     * Sets the global currentStatus flag before opening HomeActivity. The call to finish removes
     * the splash from the back stack.
     */
    private void goIn() {
        GloableValues.currentStatus = true;
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Hands url to the shared image loader. On success the bitmap is shown. On failure bg_splash
     * is shown. Either way imageLoadedFinsh starts the fade and the timer.
     */
    public void loadImage(String url) {

        ImageLoaderUtils.getIntance().displayImage(url, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image.setImageBitmap(loadedImage);
                imageLoadedFinsh();
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageLoadedFinsh();
                // The fallback drawable is set after the fade has started. The animation runs on
                // the view, so it still applies to the swapped image.
                image.setImageDrawable(getResources().getDrawable(R.drawable.bg_splash));
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });

    }

    /**
     * Fades the image from fully opaque to transparent over 2000 ms. The Runnable opens
     * HomeActivity after 1000 ms, so the screen moves on about halfway through the fade.
     */
    public void imageLoadedFinsh() {
        AnimationSet animationset = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(2000);
        animationset.addAnimation(alphaAnimation);
        image.startAnimation(animationset);

        // The Handler binds to the calling thread's looper, so the delayed start runs on that same
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(WelcomesActivity.this, HomeActivity.class);
                WelcomesActivity.this.startActivity(mainIntent);
                WelcomesActivity.this.finish();
            }

        }, 1000);
    }
}
